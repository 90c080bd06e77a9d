package bean;

import java.util.List;

/**
 * Reply of get_bodypart_testques: question groups.
 */
public class QuestionObj {
	private List<TestList> data;

	public List<TestList> getData() {
		return data;
	}
}
