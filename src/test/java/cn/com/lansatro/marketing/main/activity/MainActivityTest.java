/*
 * Tests MainActivity with two tabs and a side bar stored for org01 before each test, where s11 is
 * a child of s1. The test object registers on the default EventBus after the activity is set up,
 * so events only holds events posted later. Helpers run the main looper, reach a page's web view
 * and read the newest popup menu. The tests check tab pages and the tab click event, the side menu
 * opening a child page that back removes, kept tab pages shown one at a time, and FlowRadioGroup
 * keeping one button checked even when a button sits inside a nested layout.
 */
package cn.com.lansatro.marketing.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.base.widget.FlowRadioGroup;
import cn.com.lansatro.marketing.service.BarService;
import cn.com.lansatro.marketing.table.AppBarDict;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<EventMsg> events = new ArrayList<EventMsg>();
	private ActivityController<MainActivity> controller;

	/**
	 * EventBus of this package finds subscriber methods by the name onEvent, so the name and
	 * public access are required.
	 */
	public void onEvent(EventMsg msg) {
		events.add(msg);
	}

	private static void storeBar(String id, String type, String parentId, String name) {
		BarService.newInstance().saveBar(GsonUtils.getSingleBean("{id:'" + id + "',org_code:'org01',type:'"
				+ type + "',parent_id:'" + parentId + "',name:'" + name + "',url:'http://127.0.0.1/" + id
				+ "'}", AppBarDict.class));
	}

	@Before
	public void setUp() {
		// Bars are stored and read for the cached org code, so it is set before storing.
		MApp.setting.setCache("orgCode", "org01");
		storeBar("t1", "1", "", "首页");
		storeBar("t2", "1", "", "我的");
		storeBar("s1", "0", "", "客户管理");
		storeBar("s11", "0", "s1", "客户列表");
		storeBar("s2", "0", "", "订单查询");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Registering after setup keeps any event posted during setup out of events, so
		// events.get(0) is the first tab click.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		controller.destroy();
	}

	private static void idle() {
		// Moves the main looper clock 600 ms forward so delayed work queued by the screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static WebView webView(BaseFragment page) {
		return page.getView().findViewById(R.id.webview_fragment_webview);
	}

	/**
	 * Every menu level opens a new popup window, so this returns the level that opened last.
	 */
	private static LinearLayout latestMenu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.more_menu_layout);
	}

	private static String rowName(LinearLayout menu, int row) {
		return ((TextView) menu.getChildAt(row).findViewById(R.id.more_menu_item_name)).getText().toString();
	}

	@Test
	public void tabsShowTheirPagesAndTheSideMenuOpensAChildPage() {
		MainActivity main = controller.get();
		MainActivity.MainFragment tabs = (MainActivity.MainFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.base_sub_activity_content);
		FlowRadioGroup group = main.findViewById(R.id.main_fragment_tabs);
		assertEquals(2, group.getChildCount());
		idle();
		// The first tab's page loads its URL with a userId query appended.
		assertTrue(shadowOf(webView(tabs.getCurrentFragment())).getLastLoadedUrl().startsWith("http://127.0.0.1/t1?userId="));

		group.getChildAt(1).performClick();
		idle();
		assertEquals(1, tabs.getCurrentChecked());
		// A tab click posts one EVENT_MSG_CLICK_TAB event whose bundle carries the tab's text.
		assertEquals(Contents.EVENT_MSG_CLICK_TAB, events.get(0).getWhat());
		assertEquals("我的", events.get(0).getBundle().getString("text"));
		WebView page = webView(tabs.getCurrentFragment());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1/t2?userId="));

		// The page asks for the side menu by a URL that the web view client intercepts.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "window.marketing4js.showSlideMenu()");
		idle();
		LinearLayout menu = latestMenu();
		// Only the two top-level entries appear; s11 is listed only after its parent is clicked.
		assertEquals(2, menu.getChildCount());
		assertEquals("客户管理", rowName(menu, 0));
		menu.getChildAt(0).performClick();
		LinearLayout children = latestMenu();
		assertEquals("客户列表", rowName(children, 0));
		children.getChildAt(0).performClick();
		idle();
		BaseFragment child = (BaseFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.base_sub_activity_content);
		// Picking the child opens its page as the fragment in the content container.
		assertTrue(shadowOf(webView(child)).getLastLoadedUrl().startsWith("http://127.0.0.1/s11?userId="));

		main.onBackPressed();
		idle();
		assertFalse(child.isAdded());
		// Back removes the child page but keeps the main screen open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void switchingTabsKeepsEachTabsPageAndShowsOnlyTheChecked() {
		MainActivity main = controller.get();
		MainActivity.MainFragment tabs = (MainActivity.MainFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.base_sub_activity_content);
		RadioButton first = (RadioButton) ((ViewGroup) main.findViewById(R.id.main_fragment_tabs)).getChildAt(0);
		RadioButton second = (RadioButton) ((ViewGroup) main.findViewById(R.id.main_fragment_tabs)).getChildAt(1);
		BaseFragment firstPage = tabs.getCurrentFragment();
		second.performClick();
		idle();
		BaseFragment secondPage = tabs.getCurrentFragment();
		assertFalse(first.isChecked());
		// The first tab's page is hidden, not removed, so the same instance returns when its tab
		// is checked again.
		assertTrue(firstPage.isHidden());
		first.performClick();
		idle();
		assertFalse(second.isChecked());
		assertTrue(tabs.getCurrentFragment() == firstPage);
		assertFalse(firstPage.isHidden());
		assertTrue(secondPage.isHidden());
	}

	@Test
	public void radioGroupKeepsOneCheckedAcrossNestedLayouts() {
		FlowRadioGroup group = new FlowRadioGroup(RuntimeEnvironment.getApplication());
		LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
		RadioButton nested = new RadioButton(RuntimeEnvironment.getApplication());
		RadioButton direct = new RadioButton(RuntimeEnvironment.getApplication());
		row.addView(nested);
		group.addView(row);
		group.addView(direct);
		nested.setChecked(true);
		direct.setChecked(true);
		// Checking the direct button unchecks the nested one, and the next step checks the reverse
		// direction.
		assertFalse(nested.isChecked());
		nested.setChecked(true);
		assertFalse(direct.isChecked());
	}
}
