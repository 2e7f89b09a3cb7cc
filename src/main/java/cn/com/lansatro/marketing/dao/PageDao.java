/*
 * Lazily created singleton that lists AppPagesMgr rows for an org code and type, and deletes rows
 * by type alone across all org codes, with values passed through escape.
 */
package cn.com.lansatro.marketing.dao;

import cn.com.lansatro.marketing.table.AppPagesMgr;

import java.util.List;

public class PageDao extends BaseDao {
	
	private static PageDao instance = null;
	private static Class<AppPagesMgr> clazz = AppPagesMgr.class;
	
	private PageDao() {}
	
	public static PageDao newInstance() {
		if (instance == null) {
			instance = new PageDao();
		}
		return instance;
	}
	
	public List<AppPagesMgr> getListByType(String orgCode, String type) {
		List<AppPagesMgr> list = getDB().findAllByWhere(clazz, "org_code = '" + escape(orgCode) + "' and type = '" + escape(type) + "'");
		return list;
	}
	
	public void deleteByType(String type) {
		getDB().deleteByWhere(clazz, "type = '" + escape(type) + "'");
	}
}
