/*
 * Tests the launcher and the guide screen with pages stored for org01 as start pages (type 0) or
 * guide pages (type 1). The launcher shows its start pages without a skip button and opens login
 * after three seconds, goes to login at once when there are none, and when a start page with a
 * target URL is tapped passes it on so login opens it in WebActivity. The guide screen shows skip
 * on its first page and OK on its last, counts down on a single page, and ends on the main screen,
 * at once when it has no pages.
 */
package cn.com.lansatro.marketing.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.service.PageService;
import cn.com.lansatro.marketing.table.AppPagesMgr;
import cn.com.dordaren.base.util.GsonUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGuideActivityTest {

	private static void storePage(String type, String targetUrl) {
		MApp.setting.setCache("orgCode", "org01");
		// image_url is empty so no picture is loaded; only type and target URL matter here.
		PageService.newInstance().savePage(GsonUtils.getSingleBean("{org_code:'org01',type:'" + type
				+ "',image_url:'',target_url:'" + targetUrl + "'}", AppPagesMgr.class));
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherShowsTheStartPagesThenLogin() {
		storePage("0", "");
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewPager pager = launcher.findViewById(R.id.start_guide_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, pager.findViewById(R.id.star_guide_item_skip).getVisibility());
		// Nothing opens before the start page's time has run.
		assertNull(next(launcher));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 seconds of looper time the launcher moves on to login.
		assertEquals(LoginActivity.class.getName(), next(launcher).getComponent().getClassName());
	}

	@Test
	public void launcherWithoutStartPagesGoesStraightToLogin() {
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(launcher).getComponent().getClassName());
	}

	@Test
	public void startPageWithTargetUrlOpensLoginWhichShowsIt() {
		storePage("0", "http://127.0.0.1/ad");
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		launcher.findViewById(R.id.star_guide_item_page).performClick();
		// Tapping a start page with a target URL opens login, carrying that URL in its intent.
		Intent login = next(launcher);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Built from that intent, login opens the web page at once.
		Intent ad = next(activity);
		assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad", ad.getStringExtra("url"));
	}

	@Test
	public void guideSkipsFromTheFirstPageAndEndsOnTheLastToMain() {
		storePage("1", "");
		storePage("1", "");
		storePage("1", "");
		StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.start_guide_pager);
		View first = pager.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.star_guide_item_skip).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.star_guide_item_ok).getVisibility());
		// Jumps to the third page without scrolling; the idle lets the pager lay out that page.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The last child of the pager is taken as the third page.
		View last = pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(View.GONE, last.findViewById(R.id.star_guide_item_skip).getVisibility());
		last.findViewById(R.id.star_guide_item_ok).performClick();
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
	}

	@Test
	public void singleGuidePageCountsDownToMain() {
		storePage("1", "");
		StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
		android.widget.TextView timer = guide.findViewById(R.id.star_guide_item_timer);
		// A single guide page starts its countdown at 2 and lowers it by one each second.
		assertEquals("2", timer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", timer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0", timer.getText().toString());
		// At 0, after 3 seconds in all, the main screen opens.
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
	}

	@Test
	public void noGuidePagesGoStraightToMain() {
		StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
	}
}
