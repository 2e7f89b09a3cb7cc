package cn.com.dordaren.base.event;

import android.os.Bundle;

/**
 * A message posted on the EventBus: what happened, with its data.
 */
public class EventMsg {
    private int what;
    private Bundle bundle;

    public EventMsg(int what) {
        this(what, null);
    }

    public EventMsg(int what, Bundle bundle) {
        this.what = what;
        this.bundle = bundle;
    }

    public int getWhat() {
        return what;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
