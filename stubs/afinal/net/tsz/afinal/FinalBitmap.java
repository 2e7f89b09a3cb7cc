/*
 * Stub: a small stand-in for the afinal library's FinalBitmap, which no package registry serves.
 * Written from this app's calls only: fetches an image over HTTP once, keeps it in a disk cache
 * and a memory cache, and shows it on a view.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FinalBitmap {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
	private final Context context;
	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "afinal_bitmap");
		cacheDir.mkdirs();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * Shows the image of uri on view, once it is loaded: as its image on an ImageView, else as
	 * its background.
	 */
	public void display(final View view, final String uri) {
		Bitmap bitmap = memoryCache.get(String.valueOf(uri));
		if (bitmap != null) {
			show(view, bitmap);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = deCodeBitmapSync(uri, null);
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							show(view, bitmap);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The image of uri, fetched into the disk cache when not there yet; null when it can't be had.
	 */
	public Bitmap deCodeBitmapSync(String uri, BitmapFactory.Options options) {
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(uri);
		if (bitmap != null) {
			return bitmap;
		}
		File file = new File(cacheDir, Integer.toHexString(uri.hashCode()));
		try {
			if (!file.exists()) {
				File part = new File(file.getPath() + ".part");
				InputStream in = new URL(uri).openStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				part.renameTo(file);
			}
		} catch (Exception e) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			memoryCache.put(uri, bitmap);
		}
		return bitmap;
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
