package bean;

import java.util.List;

/**
 * A reply whose "data" is a list of T.
 */
public class BaseReturnData<T> {
	private List<T> data;

	public BaseReturnData() {
	}

	public List<T> getData() {
		return data;
	}
}
