package cn.com.lansatro.marketing.main.entity;

/**
 * The latest published version of the app.
 */
public class AppVersionManage {
	private String buildCode;
	private String content;
	private String androidUrl;

	public String getBuildCode() {
		return buildCode;
	}

	public String getContent() {
		return content;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}
}
