/*
 * Logs an exception through LogUtil and maps it to one of several user-facing messages, matching
 * Volley and java.net failures by type; one shared instance does the work.
 */
package cn.com.dordaren.base.util;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns an exception into the message shown to the user.
 */
public class AppException {
    private static AppException instance = new AppException();

    public static AppException getInstance() {
        return instance;
    }

    public String dealException(Exception e) {
        LogUtil.e("AppException", String.valueOf(e), e);
        // The checks run in order and the first match wins. Because a SocketTimeoutException is
        // also an IOException, it gets the timeout message rather than the general network one.
        // Connection and unknown-host failures are likewise caught before the IOException check.
        if (e instanceof TimeoutError || e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof NoConnectionError || e instanceof ConnectException
                || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof ServerError) {
            return "服务器异常，请稍后重试";
        }
        if (e instanceof ParseError || e instanceof JsonParseException) {
            return "数据解析错误";
        }
        if (e instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        // Anything not matched above, runtime exceptions included, falls back to the unknown-error
        // message.
        return "未知错误";
    }
}
