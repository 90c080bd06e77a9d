package bean;

import java.util.List;

/**
 * Reply holding the periodic test questions of a plan.
 */
public class PlanTest {
	private List<Test> data;

	public List<Test> getData() {
		return data;
	}
}
