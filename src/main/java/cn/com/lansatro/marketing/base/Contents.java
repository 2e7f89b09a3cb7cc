/*
 * Shared constants: integer codes for event-bus messages, key names for cached values, Chinese
 * module labels, and a fixed application id.
 */
package cn.com.lansatro.marketing.base;

public class Contents {
	/**
	 * These codes travel in EventMsg objects posted on EventBus; for example, BaseMTabFragment
	 * posts EVENT_MSG_CLICK_TAB with the tab's text.
	 */
	public static final int EVENT_MSG_LOGIN = 1000;
	public static final int EVENT_MSG_LOCATION = 1001;
	public static final int EVENT_MSG_SHOW_SLIDING_MENU = 2001;
	public static final int EVENT_MSG_HIDE_SLIDING_MENU = 2002;
	public static final int EVENT_MSG_SLIDING_MENU_DISABLE = 2003;
	public static final int EVENT_MSG_SLIDING_MENU_ENABLE = 2004;
	public static final int EVENT_MSG_SCAN_RESULT = 2005;
	public static final int EVENT_MSG_UPDATE = 2009;

	/** 点击底部导航条 */
	public static final int EVENT_MSG_CLICK_TAB = 2008;
	public static final String LOGIN_USERNAME = "LOGIN_USERNAME";

	/**
	 * MApp passes this key to Setting.setCache, so the stored preference name is
	 * CACHE_LOGIN_USER_INFO.
	 */
	public static final String LOGIN_USER_INFO = "LOGIN_USER_INFO";
	public static final String UPDATE_MODEL = "检查更新";
	public static final String MESSAGE_MODEL = "消息";
	public static final String SCAN_MODEL = "条码扫描";

	public static final String APP_ID = "YX.WYX.001.XSBN";

}
