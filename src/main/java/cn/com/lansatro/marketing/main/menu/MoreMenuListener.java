/*
 * Callback that receives the AppBarDict entry picked from the more-menu popup.
 */
package cn.com.lansatro.marketing.main.menu;

import cn.com.lansatro.marketing.table.AppBarDict;

public interface MoreMenuListener {
	public void onItemSelected(AppBarDict bar);
}
