/*
 * Compares server version strings against the locally cached data versions, scoped to the
 * organisation code kept in MApp.setting. Each check reads one stored version through
 * DataVersionDao by a type code: "0" for start pages, "1" for guide pages, "2" for the side bar
 * and "3" for the tab bar. A mismatch tells the caller that the cached data of that type is stale.
 * Save and delete go straight to the DAO.
 */
package cn.com.lansatro.marketing.service;

import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.dao.DataVersionDao;
import cn.com.lansatro.marketing.table.AppDataVersionManager;

import java.util.List;

/**
 * 缓存数据版本号服务
 */
public class DataVersionService {
    /**
     * Created on the first newInstance call and reused afterwards.
     */
    private static DataVersionService instance = null;
    private DataVersionDao dao;

    private DataVersionService() {
        dao = DataVersionDao.newInstance();
    }

    public static DataVersionService newInstance() {
        if (instance == null)
            instance = new DataVersionService();
        return instance;
    }

    /**
     * 保存版本信息
     *
     * @param versions
     */
    public void saveDataVersions(List<AppDataVersionManager> versions) {
        // Each version is saved in order through saveDataVersion.
        for (AppDataVersionManager version : versions) {
            saveDataVersion(version);
        }
    }

    /**
     * 保存版本信息
     *
     * @param version
     */
    public void saveDataVersion(AppDataVersionManager version) {
        dao.getDB().save(version);
    }

    /**
     * 删除指定类型的数据版本
     *
     * @param dataType
     */
    public void deleteDataVersion(String dataType) {
        // Deletion takes only the type, not the organisation code.
        dao.deleteByType(dataType);
    }

    /**
     * 判断启动页版本是否一致
     *
     * @param version
     * @return
     */
    public boolean isMatchStartPageVersion(String version) {
        String v = dao.getVersionByType(MApp.setting.getCache("orgCode"),
                "0");
        // A null argument throws a NullPointerException; when the stored value is null the result
        // is false, so the data counts as stale.
        return version.equals(v);
    }

    /**
     * 判断引导页版本是否一致
     *
     * @param version
     * @return
     */
    public boolean isMatchGuidePageVersion(String version) {
        // Type "1" is compared here in the same way as the start page check.
        String v = dao.getVersionByType(MApp.setting.getCache("orgCode"),
                "1");
        return version.equals(v);
    }

    /**
     * 判断侧边栏导航版本是否一致
     *
     * @param version
     * @return
     */
    public boolean isMatchSideBarVersion(String version) {
        // Type "2" is the side bar version.
        String v = dao.getVersionByType(MApp.setting.getCache("orgCode"),
                "2");
        return version.equals(v);
    }

    /**
     * 判断底部导航版本是否一致
     *
     * @param version
     * @return
     */
    public boolean isMatchTabBarVersion(String version) {
        // Type "3" is the tab bar version.
        String v = dao.getVersionByType(MApp.setting.getCache("orgCode"),
                "3");
        return version.equals(v);
    }
}
