package bean;

/**
 * Address codes as sent to the server, e.g. {"province":"1","city":"101","area":""}.
 */
public class Address {
	private String province;
	private String city;
	private String area;

	public Address(String province, String city, String area) {
		this.province = province;
		this.city = city;
		this.area = area;
	}
}
