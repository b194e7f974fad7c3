/*
 * Maps virtual-domain page URLs onto files inside installed offline packs. A single instance keeps
 * the domain-to-pack map, loaded lazily from preferences and replaced as a whole by
 * setCurrentOfflineWidgetMap. loadUrl registers a local broadcast receiver, asks
 * OfflineUpdateManager to sync the pack for the URL's host, and once a broadcast names that host
 * it rewrites the URL with getLocalUrl and loads it.
 */
package com.wellebex.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.OfflineUpdateManager;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已登记的 H5 离线包：虚拟域名(<h5AppId>.vhost.light.com) → 离线包信息(OfflinePackBean.toJSON() 的文本)。
 * 首次取用时从偏好 "offline_widgets_map" 读入；OfflineUpdateManager 修改后设回并写回偏好。
 * 虚拟域名上的页面由 loadUrl 打开：先按离线包的更新策略更新，再打开本地离线包目录 <沙盒>/stream/<h5AppId>/<版本>/ 中的文件。
 */
public class H5OfflinePackManager {
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    public static final String VIRTUAL_DOMAIN = ".vhost.light.com";
    private static H5OfflinePackManager sInstance;
    /**
     * Lazily loaded cache guarded by the instance lock; null until first read or set.
     */
    private Map<String, String> mCurrentOfflineWidgetMap;

    public static synchronized H5OfflinePackManager getInstance() {
        if (sInstance == null) {
            sInstance = new H5OfflinePackManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getCurrentOfflineWidgetMap() {
        // Preferences are read only once; the caller gets the cached map itself, not a copy, and
        // later replacements come through setCurrentOfflineWidgetMap.
        if (mCurrentOfflineWidgetMap == null) {
            mCurrentOfflineWidgetMap = OfflineUpdateManager.transStringToMap(
                    SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP));
        }
        return mCurrentOfflineWidgetMap;
    }

    public static void setCurrentOfflineWidgetMap(Map<String, String> map) {
        H5OfflinePackManager manager = getInstance();
        // Locks the same instance as getCurrentOfflineWidgetMap, so a reader sees either the old
        // or the new map; nothing is written to preferences here.
        synchronized (manager) {
            manager.mCurrentOfflineWidgetMap = map;
        }
    }

    /**
     * 在 webView 中打开 url。离线包虚拟域名上的地址先经 OfflineUpdateManager.syncPackUpdate 更新离线包，
     * 收到其结果广播 OFFLINE_PACK_UPDATE 后打开本地离线包中的同一路径；其他地址直接打开。
     */
    public void loadUrl(final Activity activity, final WebView webView, final String url) {
        final String domain = Uri.parse(url).getHost();
        // A URL without a host, or outside the virtual domain, opens as given.
        if (domain == null || !domain.endsWith(VIRTUAL_DOMAIN)) {
            webView.loadUrl(url);
            return;
        }
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // The receiver is registered before syncPackUpdate so a result broadcast sent during that
        // call is not missed.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without this domain as an extra key are ignored, and the receiver
                // stays registered until one carries it.
                if (intent.hasExtra(domain)) {
                    broadcasts.unregisterReceiver(this);
                    // A page left before its pack is ready no longer loads into its destroyed WebView.
                    if (!activity.isDestroyed()) {
                        webView.loadUrl(getLocalUrl(url));
                    }
                }
            }
        }, new IntentFilter("OFFLINE_PACK_UPDATE"));
        OfflineUpdateManager.getInstance().syncPackUpdate(activity, domain);
    }

    /**
     * @return 离线包中与 url 同一路径的本地文件地址；登记的版本未安装时取上一版本，都未安装时为 url
     */
    public String getLocalUrl(String url) {
        Uri uri = Uri.parse(url);
        String info = getCurrentOfflineWidgetMap().get(uri.getHost());
        if (info == null) {
            return url;
        }
        try {
            JSONObject pack = new JSONObject(info);
            // The registered version is tried first, then recentVer; an empty or uninstalled
            // version is skipped.
            for (String version : new String[] {pack.optString("version"), pack.optString("recentVer")}) {
                File dir = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream/" + pack.optString("h5AppId"), version);
                if (!version.isEmpty() && dir.isDirectory()) {
                    // Keeps the URL's path, query and fragment but swaps scheme and host for a
                    // file path: path /index.html with pack directory D becomes a file URL for D
                    // followed by /index.html.
                    return uri.buildUpon().scheme("file").authority("").path(dir.getAbsolutePath() + uri.getPath()).build().toString();
                }
            }
        } catch (JSONException e) {
            return url;
        }
        return url;
    }
}
