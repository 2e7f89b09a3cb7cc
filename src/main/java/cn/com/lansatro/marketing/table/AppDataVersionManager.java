package cn.com.lansatro.marketing.table;

/**
 * Data version of one kind of data: type 0 start page, 1 guide page, 2 side bar, 3 tab bar.
 */
public class AppDataVersionManager {
	private String id;
	private String org_code;
	private String type;
	private String version_no;

	public String getType() {
		return type;
	}

	public String getVersion_no() {
		return version_no;
	}
}
