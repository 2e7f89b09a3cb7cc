/*
 * Base activity for the app that uses the beforInit hook to set status-bar text colour mode 1 on
 * every subclass.
 */
package cn.com.lansatro.marketing.base.activity;

import cn.com.dordaren.base.activity.BaseActivity;
import cn.com.dordaren.base.util.Utils;

public abstract class BaseMActivity extends BaseActivity {

	@Override
	public void beforInit() {
		Utils.setStatusBarTextColor(this, 1);
	}

}
