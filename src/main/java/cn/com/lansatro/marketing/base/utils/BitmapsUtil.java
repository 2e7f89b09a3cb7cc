package cn.com.lansatro.marketing.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.dordaren.base.util.LogUtil;

import java.io.FileOutputStream;

public class BitmapsUtil {

	/**
	 * The image in the file, scaled down to fit width x height with its proportions kept; null
	 * when the file can't be read as an image.
	 */
	public static Bitmap compressBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// decode at the largest power of two reduction that still covers the bounds
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Writes the bitmap to path as JPEG.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			LogUtil.e("BitmapsUtil", "saveBitmap " + path, e);
		}
	}
}
