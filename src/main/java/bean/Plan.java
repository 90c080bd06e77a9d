/*
 * Wraps a reply whose data field holds a list of HomePlan entries.
 */
package bean;

import java.util.List;

/**
 * Reply of get_user_plans.
 */
public class Plan {
	private List<HomePlan> data;

	public List<HomePlan> getData() {
		return data;
	}
}
