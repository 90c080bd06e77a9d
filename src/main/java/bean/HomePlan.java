/*
 * Serializable mutable record for a plan entry, with a getter and setter for each of its thirteen
 * fields and only the implicit no-arg constructor. Every int starts at 0 and every String at null
 * until its setter runs. Nothing checks ranges or ties one field to another.
 */
package bean;

import java.io.Serializable;

public class HomePlan implements Serializable {

	private int apm_class_id;
	private int id;
	private int classcnt;
	private int eachdaycnt;
	private int totaldays;
	private int finisheddays;
	private int planid;
	/**
	 * Held as a String here while Fitness keeps planstatus as an int, so values do not carry
	 * across between the two classes without conversion.
	 */
	private String planstatus;
	private String classnm;
	private int intertimer;// 动作之间时间间隔
	private int partid;// 部位id
	/**
	 * Also a String here, while Fitness stores status as an int.
	 */
	private String status;
	/**
	 * Stored as text; other code may hold the same value as an int.
	 */
	private String plantyp;
	

	public int getIntertimer() {
		return intertimer;
	}

	public void setIntertimer(int intertimer) {
		this.intertimer = intertimer;
	}

	public int getPartid() {
		return partid;
	}

	public void setPartid(int partid) {
		this.partid = partid;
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

	public int getPlanid() {
		return planid;
	}

	public void setPlanid(int planid) {
		this.planid = planid;
	}

	public String getPlanstatus() {
		return planstatus;
	}

	public void setPlanstatus(String planstatus) {
		this.planstatus = planstatus;
	}

	public String getClassnm() {
		return classnm;
	}

	public void setClassnm(String classnm) {
		this.classnm = classnm;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlantyp() {
		return plantyp;
	}

	public void setPlantyp(String plantyp) {
		this.plantyp = plantyp;
	}

}
