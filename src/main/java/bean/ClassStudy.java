package bean;

import java.util.List;

/**
 * Reply holding the sports of a plan or scene.
 */
public class ClassStudy {
	private List<MyPlan> data;

	public List<MyPlan> getData() {
		return data;
	}
}
