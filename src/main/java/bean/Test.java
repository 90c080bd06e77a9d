/*
 * Serializable record of a cont string, an int score and two int ids, with a getter and setter for
 * each field.
 */
package bean;

import java.io.Serializable;

public class Test implements Serializable {
	private int apm_questiontyp_id;
	private int id;
	private String cont;
	private int score;

	/**
	 * This is the only constructor: it sets cont and score, while id and apm_questiontyp_id stay 0
	 * until their setters run.
	 */
	public Test(String cont, int score) {
		super();
		this.cont = cont;
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getApm_questiontyp_id() {
		return apm_questiontyp_id;
	}

	public void setApm_questiontyp_id(int apm_questiontyp_id) {
		this.apm_questiontyp_id = apm_questiontyp_id;
	}

}
