/*
 * Mutable record with eleven fields, each exposed through its own getter and setter. It relies on
 * the implicit no-arg constructor, so every String starts as null and both ints as 0 until they
 * are set. It is not Serializable, unlike HomePlan and Test. There is no validation or conversion
 * anywhere, so callers must check values themselves.
 */
package bean;

public class MyPlan {
	private int id;
	private String sportnm;
	private String sportdesc;
	private String sportanimate;
	private String sporttyp;
	/**
	 * countdown is the only int besides id; no range is enforced, so zero or negative values are
	 * stored exactly as given.
	 */
	private int countdown;
	private String musicnm;
	private String typcd;
	private String recsts;
	/**
	 * Both timestamps are plain strings; nothing here parses, compares or orders them.
	 */
	private String created_at;
	private String updated_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSportnm() {
		return sportnm;
	}

	public void setSportnm(String sportnm) {
		this.sportnm = sportnm;
	}

	public String getSportdesc() {
		return sportdesc;
	}

	public void setSportdesc(String sportdesc) {
		this.sportdesc = sportdesc;
	}

	public String getSportanimate() {
		return sportanimate;
	}

	public void setSportanimate(String sportanimate) {
		this.sportanimate = sportanimate;
	}

	public String getSporttyp() {
		return sporttyp;
	}

	public void setSporttyp(String sporttyp) {
		this.sporttyp = sporttyp;
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public String getMusicnm() {
		return musicnm;
	}

	public void setMusicnm(String musicnm) {
		this.musicnm = musicnm;
	}

	public String getTypcd() {
		return typcd;
	}

	public void setTypcd(String typcd) {
		this.typcd = typcd;
	}

	public String getRecsts() {
		return recsts;
	}

	public void setRecsts(String recsts) {
		this.recsts = recsts;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

}
