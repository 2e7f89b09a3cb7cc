/*
 * Reads and writes the start and guide page records through PageDao. Reads are scoped to the
 * organisation code kept in MApp.setting, with type "0" for start pages and type "1" for guide
 * pages. Saves, updates and deletes go straight to the DAO or its database.
 */
package cn.com.lansatro.marketing.service;

import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.dao.PageDao;
import cn.com.lansatro.marketing.table.AppPagesMgr;

import java.util.List;

public class PageService {
    /**
     * Created on the first newInstance call and reused afterwards.
     */
    private static PageService instance = null;
    private PageDao dao;

    private PageService() {
        dao = PageDao.newInstance();
    }

    public static PageService newInstance() {
        if (instance == null)
            instance = new PageService();
        return instance;
    }

    /**
     * 获取启动页
     *
     * @return
     */
    public List<AppPagesMgr> getStartPageList() {
        // Only the current organisation's start pages of type "0" are returned.
        return dao.getListByType(MApp.setting.getCache("orgCode"), "0");
    }

    /**
     * 获取引导页
     *
     * @return
     */
    public List<AppPagesMgr> getGuidePageList() {
        return dao.getListByType(MApp.setting.getCache("orgCode"), "1");
    }

    /**
     * 保存页面
     *
     * @param datas
     */
    public void savePages(List<AppPagesMgr> datas) {
        // Each page is saved in order through savePage.
        for (AppPagesMgr page : datas) {
            savePage(page);
        }
    }

    /**
     * 保存页面
     *
     * @param data
     */
    public void savePage(AppPagesMgr data) {
        dao.getDB().save(data);
    }

    /**
     * 删除启动页
     */
    public void deleteStartPages() {
        // Deletion takes only the type, not the organisation code.
        dao.deleteByType("0");
    }

    /**
     * 删除引导页
     */
    public void deleteGuidePages() {
        dao.deleteByType("1");
    }

    /**
     * 更新一条记录
     *
     * @param data
     */
    public void update(AppPagesMgr data) {
        // The record is updated through the DAO's database object, not the DAO's own methods.
        dao.getDB().update(data);
    }
}
