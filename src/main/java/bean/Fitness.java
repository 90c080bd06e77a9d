/*
 * Mutable value object holding twelve fields: ids, a classnm name, the ints classcnt, eachdaycnt,
 * totaldays and finisheddays, and an updated_at string. All of them are set together through the
 * single all-argument constructor and afterwards read or replaced one at a time. No method relates
 * one field to another, so nothing here keeps a rule such as finisheddays not exceeding totaldays.
 * Unlike HomePlan, status and planstatus are ints here and the class is not Serializable.
 */
package bean;

public class Fitness {

	private int apm_class_id;
	private int id;
	private int status;
	private int planyp;
	private int planid;
	private int planstatus;
	private String classnm;
	private int classcnt;
	private int eachdaycnt;
	private int totaldays;
	private int finisheddays;
	/**
	 * Kept as a plain string; nothing in this class parses it or checks its format.
	 */
	private String updated_at;

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public int getApm_class_id() {
		return apm_class_id;
	}

	public void setApm_class_id(int apm_class_id) {
		this.apm_class_id = apm_class_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPlanyp() {
		return planyp;
	}

	public void setPlanyp(int planyp) {
		this.planyp = planyp;
	}

	public int getPlanid() {
		return planid;
	}

	public void setPlanid(int planid) {
		this.planid = planid;
	}

	public int getPlanstatus() {
		return planstatus;
	}

	public void setPlanstatus(int planstatus) {
		this.planstatus = planstatus;
	}

	public String getClassnm() {
		return classnm;
	}

	public void setClassnm(String classnm) {
		this.classnm = classnm;
	}

	public int getClasscnt() {
		return classcnt;
	}

	public void setClasscnt(int classcnt) {
		this.classcnt = classcnt;
	}

	public int getEachdaycnt() {
		return eachdaycnt;
	}

	public void setEachdaycnt(int eachdaycnt) {
		this.eachdaycnt = eachdaycnt;
	}

	public int getTotaldays() {
		return totaldays;
	}

	public void setTotaldays(int totaldays) {
		this.totaldays = totaldays;
	}

	public int getFinisheddays() {
		return finisheddays;
	}

	public void setFinisheddays(int finisheddays) {
		this.finisheddays = finisheddays;
	}

	@Override
	public String toString() {
		// Builds a bracketed name=value text of eleven fields in declaration order; updated_at is
		// left out, so two objects that differ only in updated_at print the same.
		return "Fitness [apm_class_id=" + apm_class_id + ", id=" + id
				+ ", status=" + status + ", planyp=" + planyp + ", planid="
				+ planid + ", planstatus=" + planstatus + ", classnm="
				+ classnm + ", classcnt=" + classcnt + ", eachdaycnt="
				+ eachdaycnt + ", totaldays=" + totaldays + ", finisheddays="
				+ finisheddays + "]";
	}

	/**
	 * This is the only constructor, so callers must pass all twelve values in this order; many int
	 * parameters sit side by side, so two swapped arguments still compile. The explicit super()
	 * call does no more than Object's constructor.
	 */
	public Fitness(int apm_class_id, int id, int status, int planyp,
			int planid, int planstatus, String classnm, int classcnt,
			int eachdaycnt, int totaldays, int finisheddays, String updated_at) {
		super();
		this.apm_class_id = apm_class_id;
		this.id = id;
		this.status = status;
		this.planyp = planyp;
		this.planid = planid;
		this.planstatus = planstatus;
		this.classnm = classnm;
		this.classcnt = classcnt;
		this.eachdaycnt = eachdaycnt;
		this.totaldays = totaldays;
		this.finisheddays = finisheddays;
		this.updated_at = updated_at;
	}

}
