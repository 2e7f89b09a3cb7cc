/*
 * Reads and writes the app's navigation bar entries through BarDao. Reads are scoped to the
 * organisation code kept in MApp.setting. Type "0" is the side bar, whose groups are filled with
 * their child entries, and type "1" is the tab bar.
 */
package cn.com.lansatro.marketing.service;

import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.dao.BarDao;
import cn.com.lansatro.marketing.table.AppBarDict;

import java.util.List;

public class BarService {
    /**
     * Created on the first newInstance call and reused afterwards.
     */
    private static BarService instance = null;
    private BarDao dao;

    private BarService() {
        dao = BarDao.newInstance();
    }

    public static BarService newInstance() {
        if (instance == null)
            instance = new BarService();
        return instance;
    }

    /**
     * 获取侧边栏导航
     *
     * @return
     */
    public List<AppBarDict> getSideBarList() {
        // 获取第一级列表
        List<AppBarDict> list = dao.getGroupListByType(
                MApp.setting.getCache("orgCode"), "0");
        // 获取第二级列表
        for (AppBarDict bar : list) {
            // Each first-level entry gets its children by parent id and appends them to its own
            // list. Calling this twice on the same objects would add the children again.
            bar.getChildren().addAll(dao.getListByParentId(bar.getId()));
        }
        return list;
    }

    /**
     * 获取底部导航
     *
     * @return
     */
    public List<AppBarDict> getTabBarList() {
        return dao.getGroupListByType(MApp.setting.getCache("orgCode"), "1");
    }

    /**
     * 保存导航
     *
     * @param bars
     */
    public void saveBars(List<AppBarDict> bars) {
        for (AppBarDict bar : bars) {
            saveBar(bar);
        }
    }

    /**
     * 保存导航
     *
     * @param bar
     */
    public void saveBar(AppBarDict bar) {
        // Each entry is saved one by one, with no transaction shown around the loop in saveBars.
        dao.getDB().save(bar);
    }

    /**
     * 删除侧边栏导航
     */
    public void deleteSideBar() {
        // Deletion takes only the type, not the organisation code.
        dao.deleteByType("0");
    }

    /**
     * 删除底部导航
     */
    public void deleteTabBar() {
        dao.deleteByType("1");
    }
}
