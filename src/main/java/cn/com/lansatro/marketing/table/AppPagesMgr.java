package cn.com.lansatro.marketing.table;

/**
 * A start page (type 0) or guide page (type 1).
 */
public class AppPagesMgr {
	private String id;
	private String org_code;
	private String type;
	private String image_url;
	private String target_url;

	public String getImage_url() {
		return image_url;
	}

	public String getTarget_url() {
		return target_url;
	}
}
