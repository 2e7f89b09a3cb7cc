package cn.com.dordaren.base.util;

import android.app.Activity;

/**
 * The base library's name for the system bar tint manager.
 */
public class SystemBarTintManager extends
        com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
