/*
 * Runs the guide flow with the start page list, in start page mode so the pages move on by the
 * timer, and LoginActivity as the next screen.
 */
package cn.com.lansatro.marketing.main.activity;

import cn.com.lansatro.marketing.service.PageService;
import cn.com.lansatro.marketing.table.AppPagesMgr;

import java.util.List;

/**
 * The launcher: the stored start pages, then the login screen.
 */
public class StartActivity extends StartGuideActivity {

	@Override
	protected List<AppPagesMgr> getPages() {
		return PageService.newInstance().getStartPageList();
	}

	@Override
	protected boolean isStarPage() {
		return true;
	}

	@Override
	protected Class<?> getNextActivity() {
		return LoginActivity.class;
	}
}
