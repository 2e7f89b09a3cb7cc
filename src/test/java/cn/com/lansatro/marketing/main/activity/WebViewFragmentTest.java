/*
 * Drives WebActivity under Robolectric to check its JavaScript bridge, its link routing, its title
 * and reload handling, and its fragment stack. Static helpers open the activity with a url extra,
 * let posted main-looper work run, find the top BaseFragment and its WebView, and fire bridge
 * calls by handing a javascript:window.marketing4js. url to the fragment's WebViewClient. Each
 * test acts through these helpers and then reads Robolectric shadows: the last loaded url, the
 * latest toast, the next started activity. AppUpgradeServiceTest reuses open, top and call.
 */
package cn.com.lansatro.marketing.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.javascript.BaseJavaScriptInterface;
import cn.com.dordaren.base.activity.BaseFragment;

import java.time.Duration;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
	private static final String PAGE = "http://127.0.0.1/page";

	/**
	 * Advances the simulated main-looper clock by 600 ms and runs every task due in that window;
	 * work posted with a longer delay is still pending afterwards.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * setup() takes the activity through create, start and resume; the idle after it lets fragment
	 * transactions and posted loads finish before the caller asserts.
	 */
	public static WebActivity open(String url) {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		idle();
		return activity;
	}

	/**
	 * The cast throws ClassCastException if the container holds another fragment type, and the
	 * result is null when the container is empty.
	 */
	public static BaseFragment top(android.support.v4.app.FragmentActivity activity) {
		return (BaseFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.base_sub_activity_content);
	}

	public static WebView webView(BaseFragment page) {
		return page.getView().findViewById(R.id.webview_fragment_webview);
	}

	/** Calls the bridge as a page's link does, through the fragment's WebViewClient. */
	public static void call(BaseFragment page, String call) {
		WebView web = webView(page);
		// The bridge call travels as javascript: url text, as a page's link would send it; the
		// effects the tests assert appear only if the client routes such urls to the interface.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "javascript:window.marketing4js." + call);
		idle();
	}

	@Test
	public void bridgeCallsThroughTheUrlFormReachTheirJobs() {
		WebActivity activity = open(PAGE);
		BaseFragment opener = top(activity);
		WebView web = webView(opener);
		assertTrue(shadowOf(web).getJavascriptInterface("marketing4js") instanceof BaseJavaScriptInterface);
		// A userId query parameter is appended to the page address; PAGE has no query of its own,
		// so it begins with ?userId=.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE + "?userId="));

		call(opener, "showToast('你好')");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		call(opener, "openWebView('http://127.0.0.1/next?a=1', true)");
		BaseFragment next = top(activity);
		// This address already has a query (a=1), so userId is joined with & instead of ?.
		assertTrue(shadowOf(webView(next)).getLastLoadedUrl().startsWith("http://127.0.0.1/next?a=1&userId="));
		// Blanking the opener first shows that back() makes it load PAGE again rather than just
		// revealing its old content.
		web.loadUrl("about:blank");
		call(next, "back()");
		assertFalse(next.isAdded());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));

		web.loadUrl("about:blank");
		call(opener, "refresh()");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));

		// Run last because it finishes the activity that the earlier calls need.
		call(opener, "logOut()");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksToAnotherSiteOpenOutsideTheBridgedView() {
		WebActivity activity = open(PAGE);
		WebView web = webView(top(activity));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other");
		assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
		// A same-host link loads in the WebView; a link to another host leaves the last loaded url
		// unchanged and goes out as an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(web, "http://foreign.example/page");
		assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://foreign.example/page", view.getDataString());
	}

	@Test
	public void aRecreatedActivityHoldsOnlyItsFirstPage() {
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", PAGE)).setup();
		idle();
		call(top(controller.get()), "openWebView('http://127.0.0.1/next')");
		// recreate() rebuilds the activity from saved state; the count of 1 means the page opened
		// by openWebView is not restored beside the first.
		controller.recreate();
		idle();
		// The filter drops null entries the support fragment list can contain.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
				.filter(Objects::nonNull).count());
	}

	@Test
	public void titleComesFromThePageAndALoadErrorOffersReload() {
		BaseFragment page = top(open(PAGE));
		WebView web = webView(page);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "平台页面");
		assertEquals("平台页面", ((TextView) page.getView().findViewById(R.id.base_nav_title)).getText());

		// Progress 100 hides base_nav_view; the load error below shows it again together with the
		// reload view.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertEquals(View.GONE, page.getView().findViewById(R.id.base_nav_view).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", PAGE);
		View reload = page.getView().findViewById(R.id.webview_fragment_reloadView);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.base_nav_view).getVisibility());
		web.loadUrl("about:blank");
		// The blank load before the click makes the reload of PAGE visible in the last loaded url.
		reload.performClick();
		idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));
	}

	/**
	 * Minimal fragment for the stack test: records the request code of the last result it gets,
	 * shows more_menu_view under its class name, and leaves every init hook empty.
	 */
	public static class Page extends BaseFragment {
		/**
		 * Stays -1 until onFragmentResult runs.
		 */
		int resultRequest = -1;

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			resultRequest = requestCode;
		}

		@Override
		public String getNavTitle() {
			return getClass().getSimpleName();
		}

		@Override
		public int getContentViewResource() {
			return R.layout.more_menu_view;
		}

		@Override
		public void beforInit() {
		}

		@Override
		public void initComponent() {
		}

		@Override
		public void initData() {
		}

		@Override
		public void setListener() {
		}
	}

	/**
	 * Distinct subclasses so that finish can pick stack entries by class.
	 */
	public static class A extends Page {
	}

	public static class B extends Page {
	}

	public static class C extends Page {
	}

	public static class D extends Page {
	}

	@Test
	public void fragmentStackPushesPopsWithResultsAndFinishesRanges() {
		WebActivity host = open(PAGE);
		A a = new A();
		B b = new B();
		C c = new C();
		D d = new D();
		// The stack becomes: the bridged page, A, B (request code 7), C, D.
		host.startFragmentForResult(a, -1);
		idle();
		host.startFragmentForResult(b, 7);
		idle();
		host.startFragmentForResult(c, -1);
		idle();
		host.startFragmentForResult(d, -1);
		idle();
		// Removes D and C and leaves B shown on top; it returns true because both classes are on
		// the stack.
		assertTrue(host.finish(D.class, B.class, false));
		idle();
		assertFalse(c.isAdded());
		assertFalse(d.isAdded());
		assertFalse(b.isHidden());
		// False because C is no longer on the stack.
		assertFalse(host.finish(C.class, B.class, false));

		// Finishing B, which was started with request code 7, hands that code to A, now on top
		// again.
		host.finishFragment(Activity.RESULT_OK, null, false);
		idle();
		assertEquals(7, a.resultRequest);
		assertFalse(a.isHidden());

		// The activity result for request 3 is forwarded to the top fragment, A.
		host.startActivityForResult(new Intent(host, ScanActivity.class), 3);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(3, a.resultRequest);

		// The first back pops A; the second, with only the bridged page left, finishes the
		// activity.
		host.onBackPressed();
		idle();
		assertFalse(host.isFinishing());
		host.onBackPressed();
		assertTrue(host.isFinishing());
	}
}
