package bean;

/**
 * One notice: title, id, date and the page URL it opens.
 */
public class Notify {
	private String title;
	private int id;
	private String time;
	private String src;

	public Notify(String title, int id, String time, String src) {
		this.title = title;
		this.id = id;
		this.time = time;
		this.src = src;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getSrc() {
		return src;
	}
}
