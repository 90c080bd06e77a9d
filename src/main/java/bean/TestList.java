package bean;

import java.util.List;

/**
 * A titled group of test questions.
 */
public class TestList {
	private String title;
	private List<Test> data;

	public String getTitle() {
		return title;
	}

	public List<Test> getData() {
		return data;
	}
}
