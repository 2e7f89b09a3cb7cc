/*
 * Tests the login screen against a stub PlatformServer started before every test, whose data and
 * request log each test can edit or read. Logging in stores the org code and user, syncs start
 * pages, guide pages and bars whose versions changed, then opens the guide on a first sync or the
 * main screen otherwise. Other tests cover a password with URL-special characters, a failed sync,
 * leaving mid-login, wrong credentials, an unreachable server, button enabling, the exit dialog,
 * and the version, page and database rules of the local store.
 */
package cn.com.lansatro.marketing.main.activity;

import static cn.com.lansatro.marketing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.base.widget.CTAlertDialog;
import cn.com.lansatro.marketing.base.widget.CTButton;
import cn.com.lansatro.marketing.service.BarService;
import cn.com.lansatro.marketing.service.DataVersionService;
import cn.com.lansatro.marketing.service.PageService;
import cn.com.lansatro.marketing.stub.PlatformServer;
import cn.com.lansatro.marketing.table.AppDataVersionManager;
import cn.com.lansatro.marketing.table.AppPagesMgr;
import cn.com.dordaren.base.util.GsonUtils;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Kept so tests can change the stub's data before a login and inspect the requests it
	 * received.
	 */
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
	}

	/**
	 * Returns right after the click; the login answer arrives later, so callers wait on finishing
	 * or on a toast.
	 */
	private LoginActivity login(String user, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_edtCustCode)).setText(user);
		((EditText) activity.findViewById(R.id.login_edtPwd)).setText(password);
		activity.findViewById(R.id.login_btnLogin).performClick();
		return activity;
	}

	private static String nextScreen(LoginActivity activity) {
		// Only valid once the activity has started another one; otherwise getNextStartedActivity
		// gives null and this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginSyncsChangedDataThenShowsGuideFirstAndMainAfter() throws Exception {
		LoginActivity first = login("demo", "123456");
		waitFor(first::isFinishing);
		// A first login on an empty store syncs guide pages, so it leads to the guide screen
		// rather than the main one.
		assertEquals(StartGuideActivity.class.getName(), nextScreen(first));
		assertEquals("org01", MApp.setting.getCache("orgCode"));
		assertEquals("u001", MApp.getUserInfo().getUserId());
		// These counts come from the stub's data: 1 start page, 3 guide pages, 2 top side-bar
		// entries with 2 children under the first, and 2 tabs.
		assertEquals(1, PageService.newInstance().getStartPageList().size());
		assertEquals(3, PageService.newInstance().getGuidePageList().size());
		assertEquals(2, BarService.newInstance().getSideBarList().size());
		assertEquals(2, BarService.newInstance().getSideBarList().get(0).getChildren().size());
		assertEquals(2, BarService.newInstance().getTabBarList().size());
		// The guide images are fetched during the sync, not later when shown.
		assertTrue(server.requests.contains("/files/guide3.png"));

		server.requests.clear();
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The user code typed in the first login is filled in again on the next screen.
		assertEquals("demo", ((EditText) second.findViewById(R.id.login_edtCustCode)).getText().toString());
		((EditText) second.findViewById(R.id.login_edtPwd)).setText("123456");
		second.findViewById(R.id.login_btnLogin).performClick();
		waitFor(second::isFinishing);
		assertEquals(MainActivity.class.getName(), nextScreen(second));
		// The stored versions now match the server's, so neither pages nor bars are requested
		// again and login goes straight to the main screen.
		assertFalse(server.requests.toString().contains("getAppPages"));
		assertFalse(server.requests.toString().contains("getSidebarOrBottombarDatas"));
	}

	@Test
	public void aPasswordWithSlashesAndSpacesReachesTheServerWhole() throws Exception {
		// The stub only accepts the login if it receives this password unchanged, so finishing
		// proves the characters were encoded and not cut.
		server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("passWord", "a/b c#?");
		LoginActivity activity = login("demo", "a/b c#?");
		waitFor(activity::isFinishing);
	}

	@Test
	public void aFailedSyncKeepsNoNewVersionSoTheNextLoginFetchesAgain() throws Exception {
		// Without pages the sync fails; the toast appears and the login screen stays.
		JsonElement pages = server.data.remove("pages");
		LoginActivity failed = login("demo", "123456");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(failed.isFinishing());
		server.data.add("pages", pages);
		LoginActivity next = login("demo", "123456");
		waitFor(next::isFinishing);
		// Restoring the data makes the next login fetch pages again, which shows the failed
		// attempt did not store the new version.
		assertEquals(3, PageService.newInstance().getGuidePageList().size());
	}

	@Test
	public void leavingDuringLoginEndsTheLoadingSoTheNextLoginShowsIt() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		View loading = activity.findViewById(R.id.base_fragment_loadingView);
		((EditText) activity.findViewById(R.id.login_edtCustCode)).setText("demo");
		((EditText) activity.findViewById(R.id.login_edtPwd)).setText("123456");
		activity.findViewById(R.id.login_btnLogin).performClick();
		// Leaving while the request runs must hide the loading view, or it would still be shown on
		// return.
		controller.pause().stop();
		assertEquals(View.GONE, loading.getVisibility());
		controller.restart().resume();
		activity.findViewById(R.id.login_btnLogin).performClick();
		// After coming back, a new click shows the loading view again and the login still
		// completes.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(activity::isFinishing);
	}

	@Test
	public void wrongPasswordToastsAndStays() throws Exception {
		LoginActivity activity = login("demo", "wrong");
		// The wrong-credentials toast text must match exactly.
		waitFor(() -> "账号或者密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.base_fragment_loadingView).getVisibility());
	}

	@Test
	public void unreachableServerToastsTheReason() throws Exception {
		// With the stub stopped the request cannot connect, which must end in the network failure
		// toast and a hidden loading view.
		PlatformServer.stop();
		LoginActivity activity = login("demo", "123456");
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, activity.findViewById(R.id.base_fragment_loadingView).getVisibility());
	}

	@Test
	public void loginButtonIsEnabledOnlyWhileBothFieldsHoldText() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = activity.findViewById(R.id.login_edtCustCode);
		EditText password = activity.findViewById(R.id.login_edtPwd);
		CTButton button = activity.findViewById(R.id.login_btnLogin);
		user.setText("demo");
		assertFalse(button.isEnabled());
		password.setText("123456");
		assertTrue(button.isEnabled());
		// Spaces alone count as empty, so the button turns off again.
		user.setText("  ");
		assertFalse(button.isEnabled());
	}

	@Test
	public void backAsksAndExitFinishesEveryActivity() {
		// An unrelated screen is opened first to show that confirming exit finishes it too, not
		// only the login screen.
		WebActivity page = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/")).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onBackPressed();
		CTAlertDialog dialog = (CTAlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ct_alert_dialog_confirm).performClick();
		assertTrue(login.isFinishing());
		assertTrue(page.isFinishing());
	}

	@Test
	public void versionsCompareEachTypeOnItsOwnForTheUsersOrg() {
		// An org code holding a quote checks that stored lookups by org do not break on it.
		MApp.setting.setCache("orgCode", "o'rg");
		DataVersionService versions = DataVersionService.newInstance();
		versions.saveDataVersion(GsonUtils.getSingleBean(
				"{org_code:\"o'rg\",type:\"0\",version_no:\"1\"}", AppDataVersionManager.class));
		versions.saveDataVersion(GsonUtils.getSingleBean(
				"{org_code:\"other\",type:\"2\",version_no:\"1\"}", AppDataVersionManager.class));
		// Only the type 0 row of the user's org matches, and only its exact version number.
		assertTrue(versions.isMatchStartPageVersion("1"));
		assertFalse(versions.isMatchStartPageVersion("2"));
		assertFalse(versions.isMatchGuidePageVersion("1"));
		// The type 2 row belongs to another org, so the user's org has no side-bar version.
		assertFalse(versions.isMatchSideBarVersion("1"));
		versions.deleteDataVersion("0");
		// Deleting type 0 removes the only match, so even the old number no longer matches.
		assertFalse(versions.isMatchStartPageVersion("1"));
	}

	@Test
	public void pagesOfAnOrgWithQuotesAreFound() {
		MApp.setting.setCache("orgCode", "o'rg");
		PageService.newInstance().savePage(GsonUtils.getSingleBean(
				"{id:\"p1\",org_code:\"o'rg\",type:\"1\",image_url:\"\"}", AppPagesMgr.class));
		// The saved page has type 1, so it counts as a guide page and not as a start page.
		assertEquals(0, PageService.newInstance().getStartPageList().size());
		assertEquals(1, PageService.newInstance().getGuidePageList().size());
	}

	@Test
	public void anOlderDatabaseLosesItsTables() {
		// A database at version 2 with an older table layout and one start page row is written
		// where the app opens its own.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("microMarketing.db"), null);
		old.execSQL("CREATE TABLE AppPagesMgr (id PRIMARY KEY, org_code, type)");
		old.execSQL("INSERT INTO AppPagesMgr VALUES ('p1', '', '0')");
		old.setVersion(2);
		old.close();
		// Opening the store through PageService finds no start page, so the older table and its
		// row did not survive.
		assertEquals(0, PageService.newInstance().getStartPageList().size());
	}
}
