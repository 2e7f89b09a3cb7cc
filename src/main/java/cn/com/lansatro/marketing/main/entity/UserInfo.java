package cn.com.lansatro.marketing.main.entity;

/**
 * The logged in user, as the platform answers it.
 */
public class UserInfo {
	private String userId = "";
	private String orgCode = "";

	public String getUserId() {
		return userId;
	}

	public String getOrgCode() {
		return orgCode;
	}
}
