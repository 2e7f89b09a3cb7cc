/*
 * Lazily created singleton that reads and deletes AppDataVersionManager rows in the shared
 * FinalDb, keyed by organization code and type.
 */
package cn.com.lansatro.marketing.dao;

import cn.com.lansatro.marketing.table.AppDataVersionManager;

import java.util.List;

public class DataVersionDao extends BaseDao {
	
	private static DataVersionDao instance = null;
	private static Class<AppDataVersionManager> clazz = AppDataVersionManager.class;
	
	private DataVersionDao() {}
	
	public static DataVersionDao newInstance() {
		if (instance == null) {
			instance = new DataVersionDao();
		}
		return instance;
	}
	
	
	/**
	 * Returns the version_no of the first matching row, or null when no row matches. With
	 * duplicate rows, the list order decides which row wins.
	 */
	public String getVersionByType(String orgCode, String type) {
		String version_no = null;
		List<AppDataVersionManager> list = getDB().findAllByWhere(clazz, "org_code = '" + escape(orgCode) + "' and type = '" + escape(type) + "'");
		if (!list.isEmpty()) {
			AppDataVersionManager data = list.get(0);
			version_no = data.getVersion_no();
		}
		return version_no;
	}
	
	/**
	 * Deletes by type alone, across every org_code.
	 */
	public void deleteByType(String type) {
		getDB().deleteByWhere(clazz, "type = '" + escape(type) + "'");
	}
}
