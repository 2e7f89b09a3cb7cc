/*
 * Lazily created singleton that queries and deletes AppBarDict rows through the shared FinalDb.
 * Each value placed in a WHERE clause passes through escape, which doubles its single quotes.
 */
package cn.com.lansatro.marketing.dao;

import cn.com.lansatro.marketing.table.AppBarDict;

import java.util.List;

public class BarDao extends BaseDao {
	
	private static BarDao instance = null;
	private static Class<AppBarDict> clazz = AppBarDict.class;
	
	private BarDao() {}
	
	public static BarDao newInstance() {
		if (instance == null) {
			instance = new BarDao();
		}
		return instance;
	}
	
	/**
	 * Returns top-level entries only: a null or empty parent_id marks a group. Child entries come
	 * from getListByParentId.
	 */
	public List<AppBarDict> getGroupListByType(String orgCode, String type) {
		List<AppBarDict> list = getDB().findAllByWhere(clazz, "org_code = '" + escape(orgCode) + "' and type = '" + escape(type) + "' and (parent_id is null or parent_id = '')");
		return list;
	}
	
	public List<AppBarDict> getListByParentId(String parentId) {
		List<AppBarDict> list = getDB().findAllByWhere(clazz, "parent_id = '" + escape(parentId) + "'");
		return list;
	}
	
	public void deleteByType(String type) {
		getDB().deleteByWhere(clazz, "type = '" + escape(type) + "'");
	}
}
