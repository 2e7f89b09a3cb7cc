/*
 * Downloads an APK from the "downloadUrl" extra into Setting.DIR_DOWNLOAD and reports progress in
 * a notification with id 100. On success, it installs the file only if its package name and
 * signing certificates match the running app. The static handler guards against overlap:
 * onStartCommand starts a download only while it is null, and onSuccess and onFailure stop and
 * clear it. Tapping the progress notification reaches NotificationBroadcastReceiver, which sets
 * the static stop flag and stops the handler. onFailure then checks stop to tell a user stop apart
 * from a failed download.
 */
package cn.com.lansatro.marketing.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Setting;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class AppUpgradeService extends Service {
	private String mDownloadUrl = "";
	/**
	 * Static so the static receiver class can stop it; non-null means a download is in progress.
	 */
	private static HttpHandler<File> handler;
	private File descFile;
	private String targetFileName;

	private Notification mNotification = null;
	/**
	 * Percentage last used to gate notification refreshes; it rises by 5 per refresh and is set to
	 * 100 on success.
	 */
	private int downloadCount = 0;
	public static final int mNotificationId = 100;
	private String appName;

	private static NotificationManager mNotificationManager = null;
	// APP不是最新版本
	public static final int APP_VERSION_OLDER = 1;
	// 已经是最新版本
	public static final int APP_VERSION_LATEST = 0;
	/**
	 * Static so the receiver can set it; cleared at each start so an earlier stop does not carry
	 * over.
	 */
	private static boolean stop = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		stop = false;

		appName = getApplication().getResources().getText(R.string.app_name)
				.toString();

		if (intent != null) {
			mDownloadUrl = intent.getStringExtra("downloadUrl");
		}
		// Keeps the text after the last '/'; for example, "a/b/app.apk" gives "app.apk".
		targetFileName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
		
		LogUtil.d("mDownloadUrl", mDownloadUrl);
		downloadCount = 0;

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();

		Intent completingIntent = new Intent();
		completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		completingIntent.setClass(getApplication().getApplicationContext(),
				AppUpgradeService.class);

		// 设置通知栏显示内容
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.tickerText = "正在下载更新";
		mNotification
				.setLatestEventInfo(getApplicationContext(), "正在下载更新",
						appName + "正在下载" + downloadCount + "%", null);
		// 发出通知
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);

		// 如果文件已经下载
		if (downloadCount == 100) {
			File t = new File(Setting.DIR_DOWNLOAD + targetFileName);
			descFile = t;

			mNotification.defaults = Notification.DEFAULT_SOUND;
			Uri uri = Uri.fromFile(t);
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setDataAndType(uri, "application/vnd.android.package-archive");
			PendingIntent updatePendingIntent = PendingIntent.getActivity(AppUpgradeService.this,
					0, intent2, 0);
			// 设置下载完成后，点击安装
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.setLatestEventInfo(this.getApplicationContext(), appName, "下载完成，" + "点击安装", updatePendingIntent);
			mNotificationManager.notify(mNotificationId, mNotification);
			install(t);

		}

		// 如果下载地址不为空，并且未开始下载
		if (Utils.isNotNull(mDownloadUrl)) {
			// A second start while a download is held only refreshes the notification; it does not
			// begin another download.
			if (handler == null) {
				// 启动下载
				FinalHttp fh = new FinalHttp();
				handler = fh.download(mDownloadUrl, Setting.DIR_DOWNLOAD
						+ targetFileName, true, downloadListener);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private final AjaxCallBack<File> downloadListener = new AjaxCallBack<File>() {

		@Override
		public void onLoading(long count, long current, Object... objs) {

			// 如果通知条当前的进度百分比加5%大于downloadCount时刷新通知条
			// 注：此处加5%是防止通知条频率刷新过快，控制刷新频率
			if (downloadCount == 0 || (int) (current * 100 / count) - 5 > downloadCount) {
				downloadCount += 5;
				Intent i = new Intent(getApplicationContext(),
						NotificationBroadcastReceiver.class);
				// While downloading, tapping the notification broadcasts to
				// NotificationBroadcastReceiver, which stops the update.
				PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
						AppUpgradeService.this, 0, i, 0);
				mNotification.setLatestEventInfo(
						getApplicationContext(),
						"点击停止更新",
						appName + "正在下载" + (int) ((current * 100) / count) + "%",
						updatePendingIntent);
				
				LogUtil.d("正在下载更新", appName + "正在下载" + (int) ((current * 100) / count) + "%");
				
				mNotificationManager.notify(mNotificationId, mNotification);
			}
		}

		@Override
		public void onSuccess(Object t, Object... objs) {
			descFile = (File) t;
			// A file whose package name or signatures differ from this app is deleted and reported
			// as a failed download.
			if (!isSignedLikeThisApp(descFile)) {
				descFile.delete();
				Utils.showToast("下载失败!");
				mNotificationManager.cancel(mNotificationId);
				handler.stop();
				handler = null;
				return;
			}
			mNotification.defaults = Notification.DEFAULT_SOUND;
			Uri uri = Uri.fromFile(descFile);
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setDataAndType(uri, "application/vnd.android.package-archive");
			PendingIntent updatePendingIntent = PendingIntent.getActivity(AppUpgradeService.this, 0, intent2,
					0);
			// 设置下载完成后，点击安装
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.setLatestEventInfo(getApplicationContext(), appName, "下载完成，" + "点击安装", updatePendingIntent);
			mNotificationManager.notify(mNotificationId, mNotification);
			downloadCount = 100;
			install(descFile);
			// Clearing the handler lets a later onStartCommand begin a new download.
			handler.stop();
			handler = null;
		}

		@Override
		public void onFailure(Exception e, Object... objs) {
			// Both branches cancel the notification and clear the handler; only the toast differs,
			// depending on whether the receiver set stop.
			if (stop) {
				Utils.showToast("停止更新");
				mNotificationManager.cancel(mNotificationId);
				handler.stop();
				handler = null;
			} else {
				Utils.showToast("下载失败!");
				mNotificationManager.cancel(mNotificationId);
				handler.stop();
				handler = null;
			}
		}
	};

	/**
	 * 说明: 接收来自Notification的Intent，停止下载并取消通知
	 */
	public static class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消通知
			stop = true;
			// Sets stop before stopping the handler, so the failure callback sees the user's
			// request.
			mNotificationManager.cancel(mNotificationId);
			handler.stop();
		}
	}

	/**
	 * 
	 * 检查下载的apk文件是否可用
	 * 
	 */
	public boolean checkApkFile(String apkFilePath) {
		// True only when PackageManager can parse the file as a package archive; a null result or
		// any exception gives false.
		boolean result = false;
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_ACTIVITIES);
			if (pInfo == null) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Requires a parsable archive with signatures, the same package name as this app, and equal
	 * sets of signatures. Order is ignored and duplicates collapse. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo archive = pManager.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pManager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void install(File apkFile) {
		LogUtil.d("安装文件", apkFile.getPath());
		// Checks again here, so any caller of install gets the same signature guard.
		if (!isSignedLikeThisApp(apkFile)) {
			return;
		}

		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the installer activity is started from a Service context, not
		// an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
