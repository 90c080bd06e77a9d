/*
 * Pairs an int status with a LocationData payload. An instance can be built empty and filled
 * through the setters, or built from both values at once.
 */
package bean;

public class LocationInfo {
	private int status;
	private LocationData data;

	public LocationInfo(int status, LocationData data) {
		super();
		this.status = status;
		this.data = data;
	}

	public LocationInfo() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public LocationData getData() {
		return data;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Embeds data through string concatenation, so the text shows "null" when data is unset.
		return "LocationInfo [status=" + status + ", data=" + data + "]";
	}

}
