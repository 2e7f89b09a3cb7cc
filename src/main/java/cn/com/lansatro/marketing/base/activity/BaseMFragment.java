/*
 * Base fragment for the app that uses the beforInit hook to set status-bar text colour mode 1 on
 * its host activity.
 */
package cn.com.lansatro.marketing.base.activity;

import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.util.Utils;

public abstract class BaseMFragment extends BaseFragment {

	@Override
	public void beforInit() {
		Utils.setStatusBarTextColor(getActivity(), 1);
	}
}
