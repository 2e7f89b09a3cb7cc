/*
 * Application object that owns the shared Setting and the logged-in user. onCreate builds the
 * Setting, and with it the database and folders, before anything else uses them. setUserInfo keeps
 * the user in memory and also caches it as JSON, so getUserInfo can rebuild the user after the
 * in-memory field has been lost.
 */
package cn.com.lansatro.marketing.base;

import cn.com.lansatro.marketing.main.entity.UserInfo;
import cn.com.dordaren.base.app.BaseApp;
import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.Utils;

public class MApp extends BaseApp {
	public static Setting setting;
	private static MApp app;
	private static UserInfo userInfo;
	public static String city;

	@Override
	protected String logFileName() {
		return Setting.LOG_FILE_NAME;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MApp.app = this;
		setting = new Setting(getApplicationContext());
	}

	public static void setUserInfo(UserInfo user) {
		userInfo = user;
		// Storing the user as JSON is what allows getUserInfo to recover it when userInfo is null.
		setting.setCache(Contents.LOGIN_USER_INFO, GsonUtils.toJson(userInfo));
	}

	public static UserInfo getUserInfo() {
		UserInfo user = null;
		if (userInfo != null) {
			user = userInfo;
		} else {
			if (setting == null) {
				// Rebuilds setting from the saved application instance if the static field is
				// empty.
				setting = new Setting(app);
			}
			String info = setting.getCache(Contents.LOGIN_USER_INFO);
			if (Utils.isNotNull(info)) {
				// The parsed user is not stored back into userInfo, so each later call parses the
				// cache again.
				user = GsonUtils.getSingleBean(info, UserInfo.class);
			} else {
				// When nothing is cached, an empty UserInfo is returned instead of null; it is
				// neither cached nor kept in memory.
				user = new UserInfo();
			}

		}
		return user;
	}
}
