/*
 * Logs a user in with the typed code and password, then brings four kinds of locally stored
 * content up to date with the server: start pages, guide pages, the side bar and the bottom tab
 * bar. The steps run in a fixed chain: login() stores the returned user, getDataVersions()
 * compares the server version of each kind with the stored one, and getData() re-downloads the
 * changed kinds on a worker thread. That thread reports back through handler with MSG_LOGIN or
 * MSG_ERROR. The loading indicator started in login() stays up along the success path and is ended
 * by whichever step finishes or fails.
 */
package cn.com.lansatro.marketing.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.AppInterface;
import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.base.activity.BaseMActivity;
import cn.com.lansatro.marketing.base.entity.BaseResponse;
import cn.com.lansatro.marketing.base.utils.CheckAppNewVersionUtil;
import cn.com.lansatro.marketing.base.widget.CTAlertDialog;
import cn.com.lansatro.marketing.base.widget.CTButton;
import cn.com.lansatro.marketing.main.entity.UserInfo;
import cn.com.lansatro.marketing.service.BarService;
import cn.com.lansatro.marketing.service.DataVersionService;
import cn.com.lansatro.marketing.service.PageService;
import cn.com.lansatro.marketing.table.AppBarDict;
import cn.com.lansatro.marketing.table.AppDataVersionManager;
import cn.com.lansatro.marketing.table.AppPagesMgr;
import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.Utils;
import cn.com.dordaren.base.util.VolleyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * @类名：LoginActivity.java
 *
 * 登录账户
 */
public class LoginActivity extends BaseMActivity {

	/**
	 * Message codes sent from the sync thread in getData to handler. MSG_LOGIN means the sync
	 * finished, and MSG_ERROR carries a readable error text in msg.obj.
	 */
	private final static int MSG_LOGIN = 11001;
	private final static int MSG_ERROR = 11002;
	
	private TextView mNavTitle, mBtnBack;
	private CTButton mLogin;
	private Button mForgetPwd;
	private TextView mProtocol;
	private EditText mUserCode, mPassword;
	private FinalBitmap fb;
	private UserInfo mUserInfo;

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * which is the main thread. The worker thread in getData posts here so that toasts and screen
	 * changes run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOGIN:
					endLoading();
					// "firstIn" is "1" once the guide has been shown. getDataVersions clears it
					// when the guide version changes, which routes the next successful login to
					// StartGuideActivity again.
					if(MApp.setting.getCache("firstIn").equals("1")){
						//非第一次
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						//第一次启动APP，进入到引导首页面
						MApp.setting.setCache("firstIn", "1");
						Intent intent = new Intent(LoginActivity.this, StartGuideActivity.class);
						startActivity(intent);
					}
					// Login is closed so that going back from the next screen does not return
					// here.
					finish();
					break;
				case MSG_ERROR:
					endLoading();
					Utils.showToast(msg.obj.toString());
					break;
			}
		}
	};
	
	@Override
	public int getContentViewResource() {
		return R.layout.login_activity;
	}

	@Override
	public void initComponent() {
		mLogin = (CTButton) this.findViewById(R.id.login_btnLogin);
		mUserCode = (EditText) this.findViewById(R.id.login_edtCustCode);
		mPassword = (EditText) this.findViewById(R.id.login_edtPwd);
		
		mProtocol = (TextView) this.findViewById(R.id.login_activity_protocol);
		mForgetPwd = (Button) this.findViewById(R.id.login_activity_forgetPwd);
	}

	@Override
	public void initData() {
		// Any cached login user info is dropped each time this screen starts. The last username is
		// kept under a separate key and filled in below.
		MApp.setting.clearCache(Contents.LOGIN_USER_INFO);
		fb = FinalBitmap.create(this);
		mLogin.addEditText(mUserCode, mPassword);
		mLogin.setEnabled(true);

		String username = MApp.setting.getCache(Contents.LOGIN_USERNAME);
		mUserCode.setText(username);

		mProtocol.setText(Html.fromHtml("用七彩云商账户登录表示您同意<font color='#04a873'>最终用户协议</font>"));
		initNavBar();

		// 启动的时候判断app是否软件更新
		checkNewVersion();

		// 启动时带有url参数则显示广告页面
		startAdView();
	}

	/**
	 * 启动广告页面
	 */
	private void startAdView() {
		// When the launching intent carries a "url" extra, a WebActivity is opened on top, and the
		// login screen stays underneath it.
		String url = getIntent().getStringExtra("url");
		if (Utils.isNotNull(url)) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("allowShowNav", true);
			startActivity(intent);
		}
	}

	@Override
	public void setListener() {
		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		
		mProtocol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//协议
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("url", "http://www.baidu.com");
				intent.putExtra("allowShowNav", true);
				startActivity(intent);
			}
		});
		
		mForgetPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//忘记密码
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("url", "http://www.baidu.com");
				intent.putExtra("allowShowNav", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * 
	 *	初始化顶部导航
	 */
	private void initNavBar() {
		mNavTitle = (TextView) findViewById(R.id.base_nav_title);
		mNavTitle.setText("登录");

		mBtnBack = (TextView) findViewById(R.id.base_nav_btn_back);
		// The back button is hidden because back presses on this screen go to the exit dialog in
		// onBackPressed.
		mBtnBack.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// 退出时提示
		final CTAlertDialog alert = new CTAlertDialog(this);
		alert.setMessage("您确定要退出" + Utils.getResourceString(R.string.app_name) + "吗？");
		alert.setBtnCancelTitle("取消", null);
		alert.setBtnConfirmTitle("确定", new CTAlertDialog.OnClickListener() {
			@Override
			public void onClick(View view, DialogInterface dialog) {
				dialog.dismiss();
				finish();
				MApp.getInstance().exitApp();
			}
		});
		alert.show();
	}

	private void login() {
		// Each failure branch in login, getDataVersions and handler calls endLoading. On success
		// the indicator stays up through the data sync.
		startLoading();

		// The user code and password are handed to AppInterface.getMobileCheckIn to build a GET
		// request, and the reply is parsed as BaseResponse<UserInfo>. The request is kept in
		// mQueryRequest.
		mQueryRequest = VolleyUtils.get(AppInterface.getMobileCheckIn(mUserCode.getText().toString(), mPassword.getText().toString()), null, new TypeToken<BaseResponse<UserInfo>>() {}.getType(),
				new Response.Listener<BaseResponse<UserInfo>>() {
					@Override
					public void onResponse(BaseResponse<UserInfo> response) {
						if (response.isSuccess()) {
							mUserInfo = response.getValue();
							// The org code, username and user info are stored before the userId
							// check, so they stay cached even when that check rejects the login.
							MApp.setting.setCache("orgCode", mUserInfo.getOrgCode());
							MApp.setting.setCache(Contents.LOGIN_USERNAME, mUserCode.getText().toString());
							MApp.setUserInfo(mUserInfo);

							// A successful response with an empty userId is still treated as a
							// wrong account or password.
							if (mUserInfo.getUserId().equals("")) {
								Utils.showToast("账号或者密码错误!");
								endLoading();
							} else {
								/**
								 * 更新动作: 0-启动页; 1-新手指引页; 2-首页侧边栏; 3-底部tabBar
								 */
								getDataVersions();
							}
						} else {
							Utils.showToast("账号或者密码错误!");
							endLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						endLoading();
						Utils.showToast(AppException.getInstance().dealException(error));
					}
				});
	}

	// 请求数据版本信息
	private void getDataVersions() {
		// Reads the org code from MApp.getUserInfo(), which is set only by a successful login(),
		// so this must run after it.
		mQueryRequest = VolleyUtils.get(AppInterface.getDataVersions(MApp.getUserInfo().getOrgCode(), Contents.APP_ID), null,
				new TypeToken<BaseResponse<List<AppDataVersionManager>>>() {}.getType(), new Response.Listener<BaseResponse<List<AppDataVersionManager>>>() {
					@Override
					public void onResponse(BaseResponse<List<AppDataVersionManager>> response) {
						if (response.isSuccess()) {
							DataVersionService dataVersionService = DataVersionService.newInstance();
							List<AppDataVersionManager> versions = response.getValue();

							// Index k stands for type string "k". types[k] becomes true when that
							// kind's server version differs from the stored one, and versionNos[k]
							// keeps the new number. Kinds missing from the response stay false and
							// are not synced. For example, if the server sends type "1" version
							// "5" while "4" is stored, record 1 is replaced, firstIn is cleared,
							// types[1] is true and versionNos[1] is "5".
							boolean types[] = new boolean[4];
							String versionNos[] = new String[4];

							for (int i = 0; i < versions.size(); i++) {
								AppDataVersionManager version = versions.get(i);
								/**
								 * 0-启动页; 1-新手指引页; 2-首页侧边栏; 3-底部tabBar
								 */
								if (version.getType().equalsIgnoreCase("0")) {
									// 启动页需要更新
									if (!dataVersionService.isMatchStartPageVersion(version.getVersion_no())) {
										// 更新启动页数据
										dataVersionService.deleteDataVersion("0");
										// The new version is saved before its data is downloaded.
										// If the download fails, the catch in getData deletes it
										// again, so the next login sees a mismatch and retries.
										dataVersionService.saveDataVersion(version);
										types[0] = true;
										versionNos[0] = version.getVersion_no();
									} else {
										types[0] = false;
									}
								} else if (version.getType().equalsIgnoreCase("1")) {
									// 新手指引页需要更新
									if (!dataVersionService.isMatchGuidePageVersion(version.getVersion_no())) {
										// 更新新手指引页数据
										dataVersionService.deleteDataVersion("1");
										dataVersionService.saveDataVersion(version);
										// Forces the handler to show the guide again after this
										// login.
										MApp.setting.clearCache("firstIn");
										types[1] = true;
										versionNos[1] = version.getVersion_no();
									} else {
										types[1] = false;
									}
								} else if (version.getType().equalsIgnoreCase("2")) {
									// 首页侧边栏需要更新
									if (!dataVersionService.isMatchSideBarVersion(version.getVersion_no())) {
										// 更新首页侧边栏数据
										dataVersionService.deleteDataVersion("2");
										dataVersionService.saveDataVersion(version);
										types[2] = true;
										versionNos[2] = version.getVersion_no();
									} else {
										types[2] = false;
									}
								} else if (version.getType().equalsIgnoreCase("3")) {
									// tabBar需要更新
									if (!dataVersionService.isMatchTabBarVersion(version.getVersion_no())) {
										// 更新tabBar数据
										dataVersionService.deleteDataVersion("3");
										dataVersionService.saveDataVersion(version);
										types[3] = true;
										versionNos[3] = version.getVersion_no();
									} else {
										types[3] = false;
									}
								}
							}
							// Called even when no flag is set. In that case the thread does no
							// network work and simply sends MSG_LOGIN.
							getData(types, versionNos);
						} else {
							Utils.showToast(response.getMsg());
							endLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						endLoading();
						Utils.showToast(AppException.getInstance().dealException(error));
					}
				});
	}

	/**
	 * 删除对应的版本信息，重新获取相关数据
	 */
	private void getData(final boolean[] types, final String[] versionNos) {
		// The loading text changes only when at least one kind will actually be downloaded.
		if (types[0] || types[1] || types[2] || types[3]) {
			setLoadingMessage("正在同步数据...");
		}
		// getSync and deCodeBitmapSync block, so all downloads run here off the main thread.
		// Results return only through handler.
		new Thread(new Runnable() {
			public void run() {
				// The message is taken before the try, so the finally block can always send
				// exactly one outcome.
				Message msg = handler.obtainMessage();
				try {
					FinalHttp fh = new FinalHttp();
					PageService pageService = PageService.newInstance();
					String result;
					List<AppPagesMgr> pages;
					AppPagesMgr page;
					int i;
					if (types[0]) {
						// 删除启动页信息,更新启动页信息
						pageService.deleteStartPages();
						result = fh.getSync(AppInterface.getAppPages(MApp.getUserInfo().getOrgCode(), Contents.APP_ID, versionNos[0], "0")).toString();
						BaseResponse<List<AppPagesMgr>> bs = GsonUtils.getMutileBean(result, new TypeToken<BaseResponse<List<AppPagesMgr>>>() {}.getType());
						// Any code other than "1" skips saving without raising an error. That kind
						// then ends up empty, yet MSG_LOGIN is still sent.
						if (bs.getCode().equalsIgnoreCase("1")) {
							// 获取到启动页信息
							pages = bs.getValue();
							for (i = 0; i < pages.size(); i++) {
								page = pages.get(i);
								// 预先下载并缓存图片
								fb.deCodeBitmapSync(page.getImage_url(), null);
								pageService.savePage(page);
							}
						}
					}
					if (types[1]) {
						// 删除新手指引页面信息
						pageService.deleteGuidePages();
						result = fh.getSync(AppInterface.getAppPages(MApp.getUserInfo().getOrgCode(), Contents.APP_ID, versionNos[1], "1")).toString();
						BaseResponse<List<AppPagesMgr>> bs = GsonUtils.getMutileBean(result, new TypeToken<BaseResponse<List<AppPagesMgr>>>() {}.getType());
						if (bs.getCode().equalsIgnoreCase("1")) {
							// 获取到新手指引页信息
							pages = bs.getValue();
							for (i = 0; i < pages.size(); i++) {
								page = pages.get(i);
								// 预先下载并缓存图片
								fb.deCodeBitmapSync(page.getImage_url(), null);
								pageService.savePage(page);
							}
						}
					}

					BarService barService = BarService.newInstance();
					List<AppBarDict> bars;
					AppBarDict app;
					if (types[2]) {
						// 删除首页侧边栏
						barService.deleteSideBar();
						// The last argument chooses the bar kind for this endpoint: "0" for the
						// side bar and "1" for the tab bar. This differs from the version types 2
						// and 3.
						result = fh.getSync(AppInterface.getSidebarOrBottombarDatas(MApp.getUserInfo().getOrgCode(), Contents.APP_ID, versionNos[2], "0")).toString();
						BaseResponse<List<AppBarDict>> appbarBr = GsonUtils.getMutileBean(result, new TypeToken<BaseResponse<List<AppBarDict>>>() {}.getType());
						if (appbarBr.getCode().equalsIgnoreCase("1")) {
							bars = appbarBr.getValue();
							for (i = 0; i < bars.size(); i++) {
								app = bars.get(i);
								barService.saveBar(app);
							}
						}
					}
					if (types[3]) {
						// 删除底部tabBar
						barService.deleteTabBar();
						result = fh.getSync(AppInterface.getSidebarOrBottombarDatas(MApp.getUserInfo().getOrgCode(), Contents.APP_ID, versionNos[3], "1")).toString();
						barService = BarService.newInstance();
						BaseResponse<List<AppBarDict>> appbarBr = GsonUtils.getMutileBean(result, new TypeToken<BaseResponse<List<AppBarDict>>>() {}.getType());
						if (appbarBr.getCode().equalsIgnoreCase("1")) {
							bars = appbarBr.getValue();
							for (i = 0; i < bars.size(); i++) {
								app = bars.get(i);
								barService.saveBar(app);
							}
						}
					}
					msg.what = MSG_LOGIN;
				} catch (Exception e) {
					// 同步失败: 删除刚保存的版本信息, 下次登录重新获取
					DataVersionService dataVersionService = DataVersionService.newInstance();
					// Only the kinds flagged in this run are rolled back. Because the index equals
					// the type, String.valueOf(type) gives the same "0"–"3" keys used in
					// getDataVersions.
					for (int type = 0; type < types.length; type++) {
						if (types[type]) {
							dataVersionService.deleteDataVersion(String.valueOf(type));
						}
					}
					msg.what = MSG_ERROR;
					msg.obj = AppException.getInstance().dealException(e);
				} finally {
					// Sending from finally guarantees that handler always receives MSG_LOGIN or
					// MSG_ERROR, and both of those end the loading indicator.
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 检测手机的app是否需要软件更新
	 */
	public void checkNewVersion() {
		// Runs from initData on every start of this screen, before any login attempt.
		CheckAppNewVersionUtil.checkNewVersion(this);
	}
}
