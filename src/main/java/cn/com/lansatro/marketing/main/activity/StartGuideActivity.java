/*
 * Shows a list of pages in a ViewPager, then opens the next activity and finishes. Subclasses pick
 * the pages, the mode and the next screen through the three protected methods. With no pages it
 * moves on at once; start pages, or a single guide page, move on after a delay posted to the
 * handler.
 */
package cn.com.lansatro.marketing.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Window;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.main.adapter.StarGuideAdapter;
import cn.com.lansatro.marketing.service.PageService;
import cn.com.lansatro.marketing.table.AppPagesMgr;

import java.util.List;

/**
 * 新手指引页: the stored guide pages, then the main screen.
 */
public class StartGuideActivity extends Activity {
	/** how long the countdown runs, as StarGuideAdapter counts it */
	private static final int COUNTDOWN_MILLIS = 2000;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// Skips the start if the activity is already finishing, so a second run does nothing.
			if (!isFinishing()) {
				startActivity(new Intent(StartGuideActivity.this, getNextActivity()));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		List<AppPagesMgr> pages = getPages();
		if (pages.isEmpty()) {
			// Runs before any layout is set, so an empty list opens the next screen straight away.
			next.run();
			return;
		}
		setContentView(R.layout.start_guide_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.start_guide_pager);
		pager.setAdapter(new StarGuideAdapter(this, pages, isStarPage()));
		// start pages and a single guide page have no buttons: they move on after the countdown
		if (isStarPage() || pages.size() == 1) {
			// Fires 2000 ms after creation; with several guide pages no timer is posted.
			handler.postDelayed(next, COUNTDOWN_MILLIS);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops a pending run from starting the next screen after this one
		// is destroyed.
		handler.removeCallbacks(next);
		super.onDestroy();
	}

	protected List<AppPagesMgr> getPages() {
		return PageService.newInstance().getGuidePageList();
	}

	protected boolean isStarPage() {
		return false;
	}

	protected Class<?> getNextActivity() {
		return MainActivity.class;
	}
}
