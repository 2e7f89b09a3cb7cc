/*
 * Stub: a small stand-in for the afinal library's FinalHttp, which no package registry serves.
 * Written from this app's calls only: a blocking GET, a multipart POST and a resumable download
 * over HttpURLConnection, the last two on their own thread with callbacks on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private static final int TIMEOUT = 15000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * GET url on the calling thread; the body as text.
	 */
	public Object getSync(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public HttpHandler<String> post(final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		new Thread() {
			@Override
			public void run() {
				try {
					String boundary = "----afinal" + System.currentTimeMillis();
					HttpURLConnection conn = open(url);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					params.writeMultipart(out, boundary);
					out.close();
					String body = new String(readAll(conn.getInputStream()), "UTF-8");
					conn.disconnect();
					success(handler, callBack, callBack.onSuccessInBackground(body));
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		}.start();
		return handler;
	}

	/**
	 * Downloads url into the file target; with isResume a partial file is continued where the
	 * server allows it.
	 */
	public HttpHandler<File> download(final String url, final String target,
			final boolean isResume, final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					long current = isResume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = open(url);
					if (current > 0) {
						conn.setRequestProperty("Range", "bytes=" + current + "-");
					}
					InputStream in = conn.getInputStream();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						current = 0;
					}
					final long count = current + conn.getContentLength();
					OutputStream out = new FileOutputStream(file, current > 0);
					byte[] buffer = new byte[8192];
					int n;
					try {
						while ((n = in.read(buffer)) != -1) {
							if (handler.isStopped()) {
								throw new IOException("download stopped");
							}
							out.write(buffer, 0, n);
							current += n;
							final long loaded = current;
							// Progress reaches onLoading after every buffer here; afinal's own
							// handler reports it only when the callback asked for progress, at
							// most once per its rate.
							mainHandler.post(new Runnable() {
								public void run() {
									if (!handler.isStopped()) {
										callBack.onLoading(count, loaded);
									}
								}
							});
						}
					} finally {
						out.close();
						conn.disconnect();
					}
					success(handler, callBack, file);
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		}.start();
		return handler;
	}

	private void success(final HttpHandler<?> handler, final AjaxCallBack<?> callBack,
			final Object result) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (handler.isStopped()) {
					callBack.onFailure(new IOException("request stopped"));
				} else {
					callBack.onSuccess(result);
				}
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Exception e) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(e);
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
