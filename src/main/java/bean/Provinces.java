package bean;

/**
 * A province: code and name.
 */
public class Provinces {
	private int cd;
	private String nm;

	public int getCd() {
		return cd;
	}

	public String getNm() {
		return nm;
	}
}
