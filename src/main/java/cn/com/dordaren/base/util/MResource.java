package cn.com.dordaren.base.util;

import android.content.Context;

/**
 * Looks a resource up by its name, so that the base library does not depend on the app's R.
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className,
                context.getPackageName());
    }
}
