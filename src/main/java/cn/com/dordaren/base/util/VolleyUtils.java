/*
 * Sends GET requests through one lazily built Volley queue and delivers the body, read as UTF-8
 * JSON, as an object of the given Gson type. get appends the params to the URL's query, wraps it
 * in a GsonRequest and returns the queued request, so a caller can keep and cancel it, as
 * BaseActivity does with mQueryRequest. Parsing happens in parseNetworkResponse, and a failure
 * there reaches the error listener as a ParseError.
 */
package cn.com.dordaren.base.util;

import android.net.Uri;

import cn.com.dordaren.base.app.BaseApp;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON requests through one Volley queue; the answer is parsed with Gson into the given type.
 */
public class VolleyUtils {
    private static RequestQueue queue;

    /**
     * Synchronized so two first calls cannot build two queues; it needs the BaseApp instance to
     * exist.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(BaseApp.getInstance());
        }
        return queue;
    }

    /**
     * GET url, with params (may be null) added to its query.
     */
    public static <T> Request<T> get(String url, Map<String, String> params,
            Type type, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        if (params != null) {
            // Uri.Builder encodes each key and value, so a value "a b" is sent as "a%20b".
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            // A null params map leaves the url unchanged.
            url = builder.build().toString();
        }
        return getQueue().add(new GsonRequest<T>(url, type, listener, errorListener));
    }

    private static class GsonRequest<T> extends Request<T> {
        private final Type type;
        private final Response.Listener<T> listener;

        GsonRequest(String url, Type type, Response.Listener<T> listener,
                Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.type = type;
            this.listener = listener;
            // Answers are never cached, so each call reaches the server.
            setShouldCache(false);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Any exception, bad JSON included, becomes a ParseError, which AppException maps
                // to its parse-error message.
                T result = GsonUtils.getMutileBean(new String(response.data,
                        "UTF-8"), type);
                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this on the main thread, and only for a request that was not cancelled.
            listener.onResponse(response);
        }
    }
}
