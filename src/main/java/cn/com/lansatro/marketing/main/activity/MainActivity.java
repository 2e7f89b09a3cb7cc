/*
 * Main screen: MainFragment builds one tab per tab bar entry, each showing a web page, and the
 * activity listens on the EventBus for the event that opens the side menu. The menu is a popup
 * list of side bar entries. Picking an entry with children opens a new popup with those children,
 * and picking a leaf starts a web page fragment for its url.
 */
package cn.com.lansatro.marketing.main.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.activity.BaseMTabFragment;
import cn.com.lansatro.marketing.base.widget.FlowRadioGroup;
import cn.com.lansatro.marketing.main.menu.MoreMenuListener;
import cn.com.lansatro.marketing.main.menu.MoreMenuView;
import cn.com.lansatro.marketing.service.BarService;
import cn.com.lansatro.marketing.table.AppBarDict;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.activity.BaseFragmentActivity;
import cn.com.dordaren.base.event.EventMsg;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 首页: one tab per tab bar entry; a page's showSlideMenu opens the side bar.
 */
public class MainActivity extends BaseFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		return new MainFragment();
	}

	@Override
	public void initComponent() {
	}

	@Override
	public void initData() {
		// Registered in initData and unregistered in onDestroy, so the bus keeps no reference to a
		// destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setListener() {
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for every EventMsg posted while registered; other
	 * what values are ignored.
	 */
	public void onEventMainThread(EventMsg msg) {
		if (msg.getWhat() == Contents.EVENT_MSG_SHOW_SLIDING_MENU) {
			showMenu(BarService.newInstance().getSideBarList());
		}
	}

	/**
	 * An entry with children shows them the same way; a leaf opens its page.
	 */
	private void showMenu(List<AppBarDict> bars) {
		new MoreMenuView(this, bars, new MoreMenuListener() {
			@Override
			public void onItemSelected(AppBarDict bar) {
				if (bar.getChildren().isEmpty()) {
					startFragmentForResult(WebViewFragment.newInstance(bar.getUrl()), -1);
				} else {
					// Each level of children opens one more popup, shown at the window's top left
					// like the first.
					showMenu(bar.getChildren());
				}
			}
		}).showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	public static class MainFragment extends BaseMTabFragment {
		private FlowRadioGroup mTabs;
		private RadioButton[] mRadioButtons;
		private BaseFragment[] mFragments;

		@Override
		public int getContentViewResource() {
			return R.layout.main_fragment;
		}

		@Override
		public void initComponent() {
			mTabs = (FlowRadioGroup) getView().findViewById(R.id.main_fragment_tabs);
			List<AppBarDict> bars = BarService.newInstance().getTabBarList();
			// Both arrays have one slot per tab bar entry, so the button at index i belongs with
			// the fragment at index i; with no entries both are empty.
			mRadioButtons = new RadioButton[bars.size()];
			mFragments = new BaseFragment[bars.size()];
			for (int i = 0; i < bars.size(); i++) {
				mRadioButtons[i] = new RadioButton(getActivity());
				mRadioButtons[i].setText(bars.get(i).getName());
				// Only the first button starts checked, so adding it to FlowRadioGroup makes it
				// the group's current tab.
				mRadioButtons[i].setChecked(i == 0);
				// Width 0 with weight 1 shares the bar equally among the buttons.
				mTabs.addView(mRadioButtons[i], new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				// Each tab gets its own WebViewFragment for its entry's url, all created up front.
				mFragments[i] = WebViewFragment.newInstance(bars.get(i).getUrl());
			}
		}

		@Override
		public void setListener() {
		}

		@Override
		public FlowRadioGroup getRadioGroup() {
			return mTabs;
		}

		@Override
		public RadioButton[] getRadioButtons() {
			return mRadioButtons;
		}

		@Override
		public BaseFragment[] getFragments() {
			return mFragments;
		}

		@Override
		public int getFrameLayoutResource() {
			return R.id.main_fragment_content;
		}
	}
}
