/*
 * Serializable pair of an int id and a partnm string, each with its own getter and setter.
 */
package bean;

import java.io.Serializable;

public class BodyPart implements Serializable {
	private int id;
	private String partnm;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPartnm() {
		return partnm;
	}

	public void setPartnm(String partnm) {
		this.partnm = partnm;
	}
}
