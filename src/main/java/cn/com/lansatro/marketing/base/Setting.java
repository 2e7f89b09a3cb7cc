/*
 * Holds the app's private preferences, its folders on external storage and the shared FinalDb
 * database. The constructor opens the preferences named microMarketing, then creates the folders
 * and trims the log, then opens the database and assigns the static finalDb. finalDb is therefore
 * only usable once some Setting has been built. Cached strings are stored under keys prefixed
 * CACHE_, while the two version numbers use their own plain keys.
 */
package cn.com.lansatro.marketing.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.com.lansatro.marketing.R;
import cn.com.dordaren.base.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import net.tsz.afinal.FinalDb;

/**
 * @ClassName: Setting
 * @Description: 常量设置以及常用方法操作
 */
public class Setting {
	private Context context;
	private SharedPreferences sp;

	private static String SETTINGS_NAME = "microMarketing";
	/**
	 * Raising this number makes FinalDb call onUpgrade, which throws away all existing tables.
	 */
	public static final int dbVersion = 3;

	/**
	 * Fixed when the class loads, from the external storage root; each directory path ends in a
	 * slash so file names can be appended directly.
	 */
	public static final String DIR_MAIN = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ SETTINGS_NAME + "/";
	public static final String DIR_DOWNLOAD = DIR_MAIN + "download/";
	public static final String DIR_DB = DIR_MAIN + "db/";
	public static final String DIR_IMAGE = DIR_MAIN + "image/";
	public static final String DIR_LOG = DIR_MAIN + "logs/";
	public static final String LOG_FILE_NAME = DIR_LOG + SETTINGS_NAME
			+ ".log";

	/**
	 * Static, and replaced by every new Setting, so the most recently constructed instance decides
	 * which database is used.
	 */
	public static FinalDb finalDb;

	public Setting(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		createFiles();
		createDB();
	}

	private void createDB() {
		finalDb = FinalDb.create(context, SETTINGS_NAME + ".db", false,
				dbVersion, new FinalDb.DbUpdateListener() {

					// No migration is done: every table except SQLite's own sqlite_sequence is
					// listed and dropped, so all stored rows are lost on a version change.
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						// drop all tables
						Cursor cursor = db
								.rawQuery(
										"SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
										null);
						if (null != cursor) {
							while (cursor.moveToNext()) {
								db.execSQL("DROP TABLE " + cursor.getString(0));
							}

						}
						if (null != cursor) {
							cursor.close();
						}
					}
				});
	}

	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	/**
	 * create app file
	 */
	public void createFiles() {
		 try {
			// create index directory
			 File mainFile = new File(DIR_MAIN);
			 mainFile.mkdirs();
			// write readme
			try {
				// The readme is rewritten on every construction; if that fails, the error is only
				// printed and the directories below are still created.
				FileOutputStream fos = new FileOutputStream(DIR_MAIN + "/说明.txt");
				fos.write(new String("本文件夹为《" + Utils.getResourceString(R.string.app_name) + "》系统文件夹，请勿删除！").getBytes("UTF-8"));
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// create download directory
			File updateDir = new File(DIR_DOWNLOAD);
			updateDir.mkdirs();
			// create image directory
			File imageDir = new File(DIR_IMAGE);
			imageDir.mkdirs();
			// create log directory
			File logDir = new File(DIR_LOG);
			logDir.mkdirs();
			// delete the log file once it grows past 1 MB (the size is in KB)
			if(Utils.getFileSizeKb(LOG_FILE_NAME) > 1*1024)
				Utils.deleteFile(LOG_FILE_NAME);
			
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * write database version
	 * 
	 * @param value
	 */
	public void writeDatabaseVersion(int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("database_version", value);
		// commit writes synchronously and returns only after the value has been stored.
		editor.commit();
	}

	/**
	 * read database version
	 * 
	 * @return default result 0
	 */
	public int readDatabaseVersion() {
		return sp.getInt("database_version", 0);
	}

	/**
	 * write current app version
	 * @param value
	 */
	public void writeVersionCode(int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("versionCode", value);
		editor.commit();
	}
	/**
	 * read previous app version
	 * @return default result 0
	 */
	public int readVersionCode() {
		return sp.getInt("versionCode", 0);
	}
	
	/**
	 * use json
	 * 
	 * @param k
	 * @param v
	 */
	public void setCache(String k, String v) {
		SharedPreferences.Editor edi = sp.edit();
		// The CACHE_ prefix keeps cached entries apart from the version keys, so clearCache cannot
		// remove a version number.
		edi.putString("CACHE_" + k, v);
		edi.commit();
	}

	/**
	 * use json
	 * 
	 * @param k
	 */
	public String getCache(String k) {

		// A missing key gives an empty string, never null.
		return sp.getString("CACHE_" + k, "");
	}

	/**
	 * Unlike clearCache, this removes every preference, including database_version and
	 * versionCode, not just the CACHE_ entries.
	 */
	public void clearAllCache() {
		SharedPreferences.Editor edi = sp.edit();
		edi.clear();
		edi.commit();
	}

	public void clearCache(String key) {
		SharedPreferences.Editor edi = sp.edit();
		edi.remove("CACHE_" + key);
		edi.commit();
	}

}
