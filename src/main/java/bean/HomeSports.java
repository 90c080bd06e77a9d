package bean;

/**
 * One entry of the home sports list; icon is a drawable id, color a colour value.
 */
public class HomeSports {
	private String title;
	private String count;
	private int icon;
	private int color;

	public HomeSports(String title, String count, int icon, int color) {
		this.title = title;
		this.count = count;
		this.icon = icon;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public String getCount() {
		return count;
	}

	public int getIcon() {
		return icon;
	}
}
