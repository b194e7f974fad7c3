package com.wellebex.gmubase.manager;

import android.net.Uri;

import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS API 权限。离线包更新时把每个包的 jsapi_permission 记在 offlineVersionJsApiMap 中，
 * 键为 "虚拟域名_版本"(并保存在偏好 "light_jsapiPermission_map")。页面地址的主机名即离线包的虚拟域名：
 * 该域名最新版本有权限表时，只允许表中列出的模块；没有权限表的页面不受限制。
 */
public class JSAPIManager {
    private static final String TAG = "JSAPIManager";
    private static final String PERMISSION_MAP_KEY = "light_jsapiPermission_map";
    public static HashMap<String, List> offlineVersionJsApiMap;
    private static JSAPIManager sInstance;

    public static synchronized JSAPIManager getInstance() {
        if (sInstance == null) {
            sInstance = new JSAPIManager();
        }
        return sInstance;
    }

    /**
     * @param pageUrl 调用 JS API 的页面地址
     * @param module  JS API 模块名(action 第一个点之前的部分)
     * @return 是否允许调用
     */
    public boolean requestAction(String pageUrl, String module) {
        String domain = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        if (domain == null) {
            return true;
        }
        if (offlineVersionJsApiMap == null) {
            try {
                offlineVersionJsApiMap = new SharedPreferencesManager(HybridCore.getInstance().getContext())
                        .getListMapDataFromSharePreference(PERMISSION_MAP_KEY);
            } catch (Exception e) {
                LogUtils.e(TAG, "can't read " + PERMISSION_MAP_KEY, e);
                return true;
            }
        }
        String version = null;
        List permissions = null;
        for (Map.Entry<String, List> entry : offlineVersionJsApiMap.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(domain + "_")) {
                String v = key.substring(domain.length() + 1);
                if (BaseTool.compareVersion(v, version) > 0) {
                    version = v;
                    permissions = entry.getValue();
                }
            }
        }
        return permissions == null || permissions.contains(module);
    }
}
