package cn.com.lansatro.marketing;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
