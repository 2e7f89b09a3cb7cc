/*
 * Builds the address strings the app requests from the platform, each one the wx-platform/ context
 * with path segments appended. The base comes from the system property marketing.app_url when it
 * is set, and otherwise from the fixed default. Only the login method encodes its arguments; the
 * other methods insert their values into the path exactly as given.
 */
package cn.com.lansatro.marketing.base;

import android.net.Uri;

public class AppInterface {
	// the platform's address; the setting marketing.app_url points it elsewhere (the stub server in tests and runs)
	private static String APP_URL = System.getProperty("marketing.app_url", "http://www.service-host.example/");
	/**
	 * Joined once, when the class loads, so changing the property after that point does not move
	 * any of the addresses.
	 */
	private static String CONTEXT_WX_PLATFORM = APP_URL + "wx-platform/";

	/**
	 * 登录
	 * 
	 * @param userCode
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public static String getMobileCheckIn(String userCode, String pwd) {
		// 路径段需编码, 否则 / # ? 空格等字符会截断或改变地址
		return CONTEXT_WX_PLATFORM + "ws/rs/wxcms/checkLogin/userCode/"
				+ Uri.encode(userCode) + "/passWord/" + Uri.encode(pwd);
	}

	/**
	 * 获取模块版本
	 */
	public static String getDataVersions(String orgCode, String appId) {
		return CONTEXT_WX_PLATFORM + "ws/rs/wxcms/getDataVersions/orgCode/"
				+ orgCode + "/appId/" + appId;
	}

	/**
	 * 根据分类获取页面列表
	 * 
	 * @param type
	 *            分类
	 */
	public static String getAppPages(String orgCode, String appId,
			String versionNo, String type) {
		return CONTEXT_WX_PLATFORM + "ws/rs/wxcms/getAppPages/orgCode/"
				+ orgCode + "/appId/" + appId + "/versionNo/" + versionNo
				+ "/type/" + type;
	}

	/**
	 * 获取侧边栏或 底边栏数据
	 */
	public static String getSidebarOrBottombarDatas(String orgCode,
			String appId, String versionNo, String type) {
		// The segment order here is type then dataVersionNo, while getAppPages puts versionNo
		// before type.
		return CONTEXT_WX_PLATFORM
				+ "ws/rs/wxcms/getSidebarOrBottombarDatas/orgCode/" + orgCode
				+ "/appId/" + appId + "/type/" + type + "/dataVersionNo/"
				+ versionNo;
	}

	/**
	 * Unlike the other methods, this one points at FtpAction directly under the context, not under
	 * ws/rs/wxcms.
	 */
	public static String ftpAction() {
		return CONTEXT_WX_PLATFORM + "FtpAction";
	}

	/**
	 * 获取消息数
	 */
	public static String getMsgCount(String userId) {
		return CONTEXT_WX_PLATFORM + "ws/rs/wxcms/getMsgCount/userId/" + userId;
	}

	/**
	 * 获取最新版本检查更新
	 */
	public static String getLatestAppVersionInfo(String appId, String appType) {
		return CONTEXT_WX_PLATFORM
				+ "ws/rs/wxcms/getLatestAppVersionInfo/appType/" + appType
				+ "/appId/" + appId;
	}

}
