package bean;

import java.util.List;

/**
 * The areas list: provinces and their cities.
 */
public class LocationData {
	private List<Provinces> provinces;
	private List<Citys> citys;

	public List<Provinces> getProvinces() {
		return provinces;
	}

	public List<Citys> getCitys() {
		return citys;
	}
}
