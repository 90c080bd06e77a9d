package bean;

/**
 * One class row of get_classes.
 */
public class PlanClass {
	private int id;
	private String classnm;

	public int getId() {
		return id;
	}

	public String getClassnm() {
		return classnm;
	}
}
