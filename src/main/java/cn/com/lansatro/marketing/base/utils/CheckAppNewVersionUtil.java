/*
 * Checks a server for a newer build of the running app and, when one exists, shows a dialog that
 * hands the download URL to AppUpgradeService. checkNewVersion reads the installed versionCode,
 * sends an asynchronous Volley GET for the latest version record, and compares the two in the
 * response listener. An optional CheckVersionCallback is told when the check starts, when a new
 * version is found, when the app is current and when the network fails. The ACTION_ and EXTRA_
 * constants are only declared here.
 */
package cn.com.lansatro.marketing.base.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import cn.com.lansatro.marketing.base.AppInterface;
import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.entity.BaseResponse;
import cn.com.lansatro.marketing.base.widget.CTAlertDialog;
import cn.com.lansatro.marketing.main.entity.AppVersionManage;
import cn.com.lansatro.marketing.main.service.AppUpgradeService;
import cn.com.dordaren.base.util.Utils;
import cn.com.dordaren.base.util.VolleyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

public class CheckAppNewVersionUtil {

	public static final String ACTION_DOWNLOAD_PROGRESS = "cn.com.lansatro.marketing.downloadapk";
	public static final String EXTRA_PROGRESS_TOTAL_COUNT = "extra_progress_total_count";
	public static final String EXTRA_PROGRESS_CURRENT_COUNT = "extra_progress_current_count";
	public static final String EXTRA_PROGRESS_COMPLETED = "extra_progress_completed";
	 
	public static final String EXTRA_PROGRESS_ERROR = "extra_progress_error";
	
	public static void checkNewVersion(final Activity activity) {
		checkNewVersion(activity, null);
	}
	
	/**
	 * onStart fires before the request is sent. Every callback method is invoked only while the
	 * activity is not finishing.
	 */
	public static void checkNewVersion(final Activity activity, final CheckVersionCallback callback) {
		try {
			// If the package lookup throws NameNotFoundException, the catch below only prints the
			// trace. No request is sent and onStart is not called.
			final int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			String url = AppInterface.getLatestAppVersionInfo(Contents.APP_ID, "0");
			
			if (callback != null && !activity.isFinishing()) {
				callback.onStart();
			}
			
			VolleyUtils.get(
					url,
					null,
					new TypeToken<BaseResponse<AppVersionManage>>() {}.getType(),
					new Response.Listener<BaseResponse<AppVersionManage>>() {
						@Override
						public void onResponse(BaseResponse<AppVersionManage> response) {
							// A non-success response takes the else branch, which shows the server
							// message as a toast only when a callback was given and calls no
							// callback method. A success with a null value does nothing at all.
							if(response.isSuccess() && !activity.isFinishing()){
								final AppVersionManage app = response.getValue();
								if(app != null) {
									// The server build code goes through Utils.getInt before the
									// compare. With 12 installed, a code that converts to 13 shows
									// the dialog, while 12 or lower reports the app as current.
									if (versionCode < Utils.getInt(app.getBuildCode())) {
										if (!activity.isFinishing()) {
											if (callback != null) {
												callback.onSuccess("有新版本");
											}
											
											// onSuccess runs before the dialog is built, so the
											// caller hears of the new version first.
											showNewVersionDialog(activity, app);
										}
									} else {
										if (callback != null && !activity.isFinishing()) {
											callback.notNewVersion("当前已是最新版本");
										}
									}
								}
							} else {
								if (callback != null && !activity.isFinishing()) {
									Utils.showToast(response.getMsg());
								}
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null && !activity.isFinishing()) {
								callback.onFailure(error);
							}
						}
					});
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The message is the record's content prefixed with an empty string, so a null content shows
	 * as the text null.
	 */
	public static void showNewVersionDialog(final Activity activity, final AppVersionManage app) {
		CTAlertDialog dialog = new CTAlertDialog(activity);
		dialog.setTitle("应用更新");
		dialog.setMessage("" + app.getContent());
		dialog.setBtnConfirmTitle("下载", new CTAlertDialog.OnClickListener() {

					@Override
					public void onClick(View view, DialogInterface dialog) {
						// Confirm starts AppUpgradeService with the URL under the extra key
						// downloadUrl, which the service must read by that same name. An empty URL
						// only shows a toast, and the dialog is dismissed in both cases.
						if (Utils.isNotNull(app.getAndroidUrl())) {
							Intent intent = new Intent(activity, AppUpgradeService.class);
							intent.putExtra("downloadUrl", app.getAndroidUrl());
							activity.startService(intent);
						} else {
							Utils.showToast("更新地址为空");
						}
						dialog.dismiss();
					}
				});
		dialog.setBtnCancelTitle("取消", null);

		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Callers such as BaseJavaScriptInterface use this to drive a loading indicator. onSuccess and
	 * notNewVersion receive fixed message strings, and onFailure receives the VolleyError.
	 */
	public interface CheckVersionCallback {
		void onStart();
		void onSuccess(String value);
		void onFailure(Exception e);
		void notNewVersion(String msg);
	}
}
