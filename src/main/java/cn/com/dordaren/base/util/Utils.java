/*
 * Small shared helpers for strings, toasts, the keyboard, double taps, the status bar text color
 * and files. The ones that need a Context use the BaseApp instance, so they work only after it has
 * been created.
 */
package cn.com.dordaren.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.com.dordaren.base.app.BaseApp;

import java.io.File;

public class Utils {
    /**
     * Uptime of the last call to quickDoubleClick, shared by all callers; 0 means no tap yet.
     */
    private static long lastClickTime;

    public static boolean isNull(String str) {
        // Whitespace-only text counts as empty, so "  " is null here and isNotNull returns false
        // for it.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * The number in str, or 0 when it holds none.
     */
    public static int getInt(String str) {
        try {
            // Trims first, so " 42 " gives 42. A null str throws inside the try and yields 0, as
            // does an overflow such as "3000000000".
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getResourceString(int id) {
        return BaseApp.getInstance().getResources().getString(id);
    }

    public static void showToast(String msg) {
        Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True for a second tap within 500 ms of the one before.
     */
    public static boolean quickDoubleClick() {
        long time = SystemClock.uptimeMillis();
        // Taps at 1000 and 1400 ms: the second returns true. A third at 2000 returns false, since
        // 600 is not under 500. Every call moves the mark, even a quick one.
        boolean quick = lastClickTime > 0 && time >= lastClickTime
                && time - lastClickTime < 500;
        lastClickTime = time;
        return quick;
    }

    /**
     * type 1: dark status bar text on a light bar; otherwise light text.
     */
    public static void setStatusBarTextColor(Activity activity, int type) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older systems keep their default.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit changes; other visibility flags already set are kept.
        int flags = decor.getSystemUiVisibility();
        if (type == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Size of the file in KB, 0 when it does not exist.
     */
    public static long getFileSizeKb(String path) {
        // Integer division drops the remainder, so a 1500-byte file counts as 1 KB.
        return new File(path).length() / 1024;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
