/*
 * Holds the single application object in a static field, set in onCreate, and the list of
 * activities that registered themselves, so exitApp can finish them all at once; the subclass
 * supplies the log file path.
 */
package cn.com.dordaren.base.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the running activities, so that exitApp can close them all, and names the log file.
 */
public abstract class BaseApp extends Application {
    private static BaseApp instance;
    private List<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * 日志文件的完整路径
     */
    protected abstract String logFileName();

    public String getLogFileName() {
        return logFileName();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public void exitApp() {
        // Iterating a copy keeps the loop valid even if removeActivity changes the list while it
        // runs.
        for (Activity activity : new LinkedList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
