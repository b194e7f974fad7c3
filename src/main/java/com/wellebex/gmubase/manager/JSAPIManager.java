/*
 * Decides whether a page may call a JS API module. It maps the page address through
 * H5OfflinePackManager to a local file, and applies a rule only when that file lies under the
 * sandbox stream directory. The app id and version are read from the first two path parts and
 * joined into the key of offlineVersionJsApiMap. That map is loaded from preferences the first
 * time it is needed while still null.
 */
package com.wellebex.gmubase.manager;

import android.net.Uri;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import java.util.HashMap;
import java.util.List;

/**
 * JS API 权限。离线包更新时把每个包的 jsapi_permission 记在 offlineVersionJsApiMap 中，
 * 键为 "虚拟域名_版本"(并保存在偏好 "light_jsapiPermission_map")。离线包的页面(虚拟域名上的地址，或离线包目录
 * <沙盒>/stream/<h5AppId>/<版本>/ 中的文件)按所安装版本的权限表，只允许表中列出的模块；
 * 不属于离线包的页面、离线包没有给出权限表(空表)时不受限制。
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
        if (pageUrl == null) {
            return true;
        }
        // 虚拟域名上的地址换成它在所安装版本的离线包目录中的文件
        Uri uri = Uri.parse(H5OfflinePackManager.getInstance().getLocalUrl(pageUrl));
        // Example: a sandbox prefix of "/data/files/" gives "/data/files/stream/" as the offline
        // package root.
        String stream = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream/";
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith(stream)) {
            return true;
        }
        // Example: "<stream>/app1/1.0.2/index.html" splits into ["app1","1.0.2","index.html"], and
        // the lookup key becomes "app1" + VIRTUAL_DOMAIN + "_1.0.2". Fewer than three parts means
        // the path is not a file inside a version directory.
        String[] dirs = path.substring(stream.length()).split("/");
        if (offlineVersionJsApiMap == null) {
            try {
                offlineVersionJsApiMap = new SharedPreferencesManager(HybridCore.getInstance().getContext())
                        .getListMapDataFromSharePreference(PERMISSION_MAP_KEY);
            } catch (Exception e) {
                LogUtils.e(TAG, "can't read " + PERMISSION_MAP_KEY, e);
                // A failed load allows the call and leaves the map null, so the next call tries to
                // load it again.
                return true;
            }
        }
        List permissions = dirs.length < 3 ? null : offlineVersionJsApiMap.get(dirs[0] + H5OfflinePackManager.VIRTUAL_DOMAIN + "_" + dirs[1]);
        // A missing or empty list means no restriction, so any module is allowed.
        return permissions == null || permissions.isEmpty() || permissions.contains(module);
    }
}
