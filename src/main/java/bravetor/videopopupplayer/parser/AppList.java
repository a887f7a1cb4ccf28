package bravetor.videopopupplayer.parser;

/**
 * One promoted app of the app service's lists: its name, icon URL and link.
 */
public class AppList {

	/**
	 * Filled by AppListJSONParser from app_name, app_icon and app_link; a missing key gives "".
	 */
	private String appName;
	private String appIcon;
	private String appLink;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppLink() {
		return appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}
}
