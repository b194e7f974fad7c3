package com.wellebex.update;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.OfflineUpdateManager;

import java.util.Map;

/**
 * 已登记的 H5 离线包：虚拟域名 → 离线包信息(OfflinePackBean.toJSON() 的文本)。
 * 首次取用时从偏好 "offline_widgets_map" 读入；OfflineUpdateManager 修改后设回并写回偏好。
 */
public class H5OfflinePackManager {
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static H5OfflinePackManager sInstance;
    private Map<String, String> mCurrentOfflineWidgetMap;

    public static synchronized H5OfflinePackManager getInstance() {
        if (sInstance == null) {
            sInstance = new H5OfflinePackManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getCurrentOfflineWidgetMap() {
        if (mCurrentOfflineWidgetMap == null) {
            mCurrentOfflineWidgetMap = OfflineUpdateManager.transStringToMap(
                    SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP));
        }
        return mCurrentOfflineWidgetMap;
    }

    public static void setCurrentOfflineWidgetMap(Map<String, String> map) {
        H5OfflinePackManager manager = getInstance();
        synchronized (manager) {
            manager.mCurrentOfflineWidgetMap = map;
        }
    }
}
