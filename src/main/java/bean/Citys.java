package bean;

/**
 * A city: code, name and the code of its province.
 */
public class Citys {
	private int cd;
	private String nm;
	private int parent;

	public int getCd() {
		return cd;
	}

	public String getNm() {
		return nm;
	}

	public int getParent() {
		return parent;
	}
}
