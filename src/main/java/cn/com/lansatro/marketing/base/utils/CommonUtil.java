/*
 * Static helpers used across the app: a blank check over several strings, a password format check,
 * Bitmap to JPEG stream conversion, detection of non-ASCII text, and copying an asset file to a
 * path on disk.
 */
package cn.com.lansatro.marketing.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.dordaren.base.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

		/**
		 * Tests every element with Utils.isNull without stopping early. An empty argument list
		 * returns true.
		 */
		public static boolean StringArrayIsNotNull(String... str) {

			boolean flag = true;
			for (int i = 0; i < str.length; i++) {
				if (Utils.isNull(str[i])) {
					flag = false;
				}
			}
			return flag;
		}

	public static boolean checkPassword(String password){
		// Accepts 6 to 12 characters, each a letter, digit or underscore. "abc_12" passes, while
		// "abc12" (five characters) and "abc-123" fail.
		String strPattern = "^[A-Za-z0-9_]{6,12}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(password);
		return  m.matches();
	}

	public static InputStream Bitmap2InputStream(Bitmap bm) {
		InputStream is = null;
		if (bm == null) {
			is = null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compresses as JPEG at quality 100, holding the whole image in memory. JPEG keeps no
			// alpha channel.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			is = new ByteArrayInputStream(baos.toByteArray());
		}

		return is;
	}

	public  static boolean isCN(String str){
		boolean temp = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			// Any character outside ASCII takes two or more UTF-8 bytes, so "a中" gives 2 chars and
			// 4 bytes and returns true. Accented Latin letters count as well.
			if(bytes.length != str.length()){
				temp = true;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static void copyAssetsToSD(Context context,String strinFileName,String stringOutFileNameFile) throws IOException{
		// The output path is plain concatenation, so the directory string must end with a
		// separator. The output is opened before the asset, so a missing asset still leaves an
		// empty file, which finally closes.
		OutputStream myOutput = new FileOutputStream(stringOutFileNameFile+strinFileName);
		InputStream myInput = null;
		try {
			myInput = context.getAssets().open(strinFileName);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while(length > 0){
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		} finally {
			if (myInput != null) {
				myInput.close();
			}
			myOutput.close();
		}
	}
}
