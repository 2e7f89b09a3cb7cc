/*
 * Writes debug and error lines to logcat. Error lines, with the stack trace when one is given, are
 * also appended to the file BaseApp names, stamped with the local time.
 */
package cn.com.dordaren.base.util;

import android.util.Log;

import cn.com.dordaren.base.app.BaseApp;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat; errors are also appended to the app's log file.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // Prefixing an empty string turns a null msg into the text "null".
        Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, "" + msg, tr);
        // Before BaseApp.onCreate has run there is no file name, so only logcat gets the line.
        if (BaseApp.getInstance() == null) {
            return;
        }
        // The file opens in append mode on each call; any failure writing it goes to logcat and is
        // not thrown to the caller.
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(BaseApp
                    .getInstance().getLogFileName(), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA).format(new Date()) + " " + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(writer);
            }
            writer.close();
        } catch (Exception e) {
            Log.e("LogUtil", "write log file", e);
        }
    }
}
