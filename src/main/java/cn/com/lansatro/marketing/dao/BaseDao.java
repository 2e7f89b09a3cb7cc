package cn.com.lansatro.marketing.dao;

import cn.com.lansatro.marketing.base.Setting;

import net.tsz.afinal.FinalDb;

public class BaseDao {
	/**
	 * Read once when BaseDao is initialised, so Setting.finalDb must be set before any DAO is
	 * first used.
	 */
	private static FinalDb db = Setting.finalDb;
	
	public FinalDb getDB() {
		return db;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	protected String escape(String value) {
		// A null value becomes the text "null", not SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
}
