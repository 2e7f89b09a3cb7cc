/*
 * Stub: a small stand-in for the afinal library's FinalDb, which no package registry serves.
 * Written from this app's calls only. It stores plain objects in SQLite: one table per class
 * (the class's simple name), one column per String field, "id" the primary key.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();
	private SQLiteOpenHelper helper;
	private boolean debug;

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private FinalDb() {
	}

	/**
	 * One FinalDb per database name; a later create opens it through the given context.
	 */
	public static synchronized FinalDb create(Context context, String dbName,
			boolean isDebug, int dbVersion, final DbUpdateListener listener) {
		FinalDb db = instances.get(dbName);
		if (db == null) {
			db = new FinalDb();
			instances.put(dbName, db);
		}
		if (db.helper != null) {
			db.helper.close();
		}
		db.debug = isDebug;
		db.helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName,
				null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		return db;
	}

	public void save(Object entity) {
		table(entity.getClass()).insert(entity.getClass().getSimpleName(), null,
				values(entity));
	}

	public void update(Object entity) {
		ContentValues values = values(entity);
		table(entity.getClass()).update(entity.getClass().getSimpleName(), values,
				"id = ?", new String[] { values.getAsString("id") });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		exec(table(clazz), "DELETE FROM " + clazz.getSimpleName() + " WHERE "
				+ strWhere);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		String sql = "SELECT * FROM " + clazz.getSimpleName() + " WHERE " + strWhere;
		debug(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = table(clazz).rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : columns(clazz)) {
					String value = cursor.getString(cursor.getColumnIndex(field.getName()));
					field.set(entity, value);
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The open database, with the class's table created when missing.
	 */
	private SQLiteDatabase table(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(clazz.getSimpleName()).append(" (");
		for (Field field : columns(clazz)) {
			sql.append(field.getName()).append("id".equals(field.getName())
					? " PRIMARY KEY, " : ", ");
		}
		sql.setLength(sql.length() - 2);
		SQLiteDatabase db = helper.getWritableDatabase();
		exec(db, sql.append(")").toString());
		return db;
	}

	private void exec(SQLiteDatabase db, String sql) {
		debug(sql);
		db.execSQL(sql);
	}

	private void debug(String sql) {
		if (debug) {
			Log.d("FinalDb", sql);
		}
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Only String fields become columns in this stub; afinal's FinalDb also maps number
			// and date fields, with an int id as an autoincrement key.
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
					&& field.getType() == String.class) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				values.put(field.getName(), (String) field.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}
