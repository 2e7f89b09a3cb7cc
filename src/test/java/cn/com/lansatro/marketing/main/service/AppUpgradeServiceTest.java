/*
 * Checks the app-upgrade flow against the stub PlatformServer. The checkNewVersion bridge call
 * asks the server for the latest build. A newer one opens a dialog whose confirm starts
 * AppUpgradeService with the download url, and the service's notification and toasts report the
 * outcome. Before each test, setUp starts or resets the server and opens WebActivity on a page,
 * and the tests wait with waitFor for the asynchronous network answers.
 */
package cn.com.lansatro.marketing.main.service;

import static cn.com.lansatro.marketing.TestSupport.waitFor;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.call;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.open;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Setting;
import cn.com.lansatro.marketing.main.activity.WebActivity;
import cn.com.lansatro.marketing.stub.PlatformServer;
import cn.com.dordaren.base.activity.BaseFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
	private PlatformServer server;
	private WebActivity page;
	private BaseFragment fragment;

	@Before
	public void setUp() throws Exception {
		// start() reloads data.json each time, so edits a test makes to server.data do not carry
		// into the next test.
		server = PlatformServer.start();
		page = open("http://127.0.0.1/page");
		fragment = top(page);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private View loading() {
		return fragment.getView().findViewById(R.id.base_fragment_loadingView);
	}

	/** Offers the server's newer build and starts its download, as 下载 does. */
	private Intent download() throws Exception {
		call(fragment, "checkNewVersion()");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("应用更新", text(dialog, R.id.ct_alert_dialog_title));
		assertEquals("1. 新增扫码功能\n2. 修复已知问题", text(dialog, R.id.ct_alert_dialog_message));
		// The loading view must be hidden again once the server's answer has arrived.
		assertEquals(View.GONE, loading().getVisibility());
		dialog.findViewById(R.id.ct_alert_dialog_confirm).performClick();
		// Under Robolectric the click only records the service intent, so the service is built and
		// given one start command by hand below.
		Intent intent = shadowOf(page).getNextStartedService();
		assertEquals("http://127.0.0.1:18089/files/marketing.apk", intent.getStringExtra("downloadUrl"));
		// Flags 0 and start id 1 stand for a single ordinary start request.
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void newerBuildIsDownloadedAndAnUnsignedFileRefused() throws Exception {
		download();
		assertNotNull(shadowOf(notifications()).getNotification(AppUpgradeService.mNotificationId));
		// The served file is refused, so the service must leave no apk in the download folder and
		// cancel its notification.
		waitFor(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Setting.DIR_DOWNLOAD + "marketing.apk").exists());
		assertNull(shadowOf(notifications()).getNotification(AppUpgradeService.mNotificationId));
	}

	@Test
	public void tappingTheNotificationStopsTheDownload() throws Exception {
		download();
		// The receiver is called directly with an empty intent, standing in for the notification
		// tap.
		new AppUpgradeService.NotificationBroadcastReceiver().onReceive(page, new Intent());
		waitFor(() -> "停止更新".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(notifications()).getNotification(AppUpgradeService.mNotificationId));
	}

	@Test
	public void sameOrUnreadableBuildCodeIsReportedAsLatest() throws Exception {
		for (String buildCode : new String[] { "1", "v2" }) {
			// Each pass edits the first appVersions entry the server answers from.
			server.data.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("buildCode", buildCode);
			// Clears the previous pass's toast so waitFor cannot match it.
			ShadowToast.reset();
			call(fragment, "checkNewVersion()");
			waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, loading().getVisibility());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverDownIsReported() throws Exception {
		// stop() closes the listener, so the request fails to connect; the next setUp's start()
		// builds a fresh server because none is running.
		PlatformServer.stop();
		call(fragment, "checkNewVersion()");
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, loading().getVisibility());
	}
}
