package cn.com.lansatro.marketing.main.activity;

import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.activity.BaseFragmentActivity;

/**
 * A web page on its own screen: extras "url" and "allowShowNav" (keep the navigation bar).
 */
public class WebActivity extends BaseFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		return WebViewFragment.newInstance(getIntent().getStringExtra("url"),
				getIntent().getBooleanExtra("allowShowNav", false));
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
