package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU 页面的打开与配置。
 * <ul>
 * <li>gmu://name[#pageId] 打开模板 name(template.xml)对应的页面，配置取 gmu/name.gmu；</li>
 * <li>.gmu 是 JSON {config, style, navigationBar}，可带 pages: {pageId: {config, style, navigationBar}}，
 * 打开 #pageId 时其中各键覆盖外层同名键；</li>
 * <li>GmuConfig(连同传入参数)以 "bundle_key_gmu_config" 交给页面；</li>
 * <li>主 GMU 为 "main"：其 config.tabs 列出主页面的各个标签页，config.jsapiPrefix / jsapiMap 决定 JS API 类。</li>
 * </ul>
 */
public class GmuManager {
    private static final String TAG = "GmuManager";
    private static final String GMU_SCHEME = "gmu://";
    private static final String MAIN_GMU = "main";
    private static GmuManager sInstance;
    /**
     * Callback per GMU name; a later setGMUCallback for the same name replaces the earlier one.
     */
    private final Map<String, Object> mCallbacks = new HashMap<String, Object>();

    public static synchronized GmuManager getInstance() {
        if (sInstance == null) {
            sInstance = new GmuManager();
        }
        return sInstance;
    }

    private Context getContext() {
        return HybridCore.getInstance().getContext();
    }

    public void openGmu(Context context, String url) {
        openGmu(context, url, null, null);
    }

    /**
     * @param url    gmu://name[#pageId]
     * @param params 页面参数，成为 GmuConfig 的 inputParams
     * @param extras 放入页面 Intent 的附加数据
     */
    public void openGmu(Context context, String url, JSONObject params, Bundle extras) {
        if (url == null || !url.startsWith(GMU_SCHEME)) {
            LogUtils.e(TAG, "not a gmu url: " + url);
            return;
        }
        String name = url.substring(GMU_SCHEME.length());
        String pageId = null;
        int hash = name.indexOf('#');
        if (hash >= 0) {
            pageId = name.substring(hash + 1);
            name = name.substring(0, hash);
        }
        openGmu(context, name, pageId, params, extras);
    }

    public void openGmu(Context context, String gmu, String pageId, JSONObject params, Bundle extras) {
        GmuConfig config = parseGmuConfig(gmu, pageId, params);
        // A GMU without a .gmu file still opens, with an empty config that keeps the passed
        // params.
        if (config == null) {
            LogUtils.w(TAG, "no gmu/" + gmu + ".gmu, opening " + gmu + " without config");
            config = new GmuConfig(null, null, null, params);
        }
        // The caller's extras are copied so that adding the config does not change their Bundle.
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putParcelable("bundle_key_gmu_config", config);
        LogUtils.d(TAG, "openGmu %s#%s", gmu, pageId);
        HybridCore.getInstance().openPage(gmu, params, bundle);
    }

    /**
     * @return 主 GMU(main)的配置
     */
    public GmuConfig getMainGmuConfig() {
        return parseGmuConfig(MAIN_GMU, null, null);
    }

    /**
     * @return gmu 的配置(pageId 非空时合并 pages 中该页的键)，没有 .gmu 文件时为 null
     */
    public GmuConfig parseGmuConfig(String gmu, String pageId, JSONObject inputParams) {
        JSONObject json = loadGmuConfig(gmu);
        if (json == null) {
            return null;
        }
        JSONObject pages = json.optJSONObject("pages");
        // A pageId missing from pages is ignored, and the outer config is used.
        JSONObject page = TextUtils.isEmpty(pageId) || pages == null ? null : pages.optJSONObject(pageId);
        if (page != null) {
            try {
                for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Keys are replaced whole, not merged: a page's "style" object replaces the
                    // outer style completely. Mutating json is safe because each call parses a
                    // fresh copy.
                    json.put(key, page.get(key));
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "bad page " + pageId + " in " + gmu, e);
            }
        }
        return new GmuConfig(json.optJSONObject("config"), json.optJSONObject("style"),
                json.optJSONObject("navigationBar"), inputParams);
    }

    /**
     * 读 gmu/name.gmu：GMU 文件目录(getGmuFilePath)中有时读它，否则读 assets。
     * @return .gmu 的 JSON，没有该文件或无法解析时为 null
     */
    public JSONObject loadGmuConfig(String name) {
        String file = "gmu/" + name + ".gmu";
        String root = getGmuFilePath();
        InputStream in = null;
        try {
            // A file in the local directory takes priority over the asset of the same name; "" as
            // root falls through to assets.
            if (!TextUtils.isEmpty(root) && new File(root + file).exists()) {
                in = new FileInputStream(root + file);
            } else {
                in = getContext().getAssets().open(file);
            }
            return new JSONObject(GmuUtils.readString(in));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @return GMU 文件目录(以 "/" 结尾)：本地配置包目录(AppConfig.QII_LOCAL_GMU_PATH)中有 gmu/ 时为该目录，否则为 "" 表示 assets
     */
    public String getGmuFilePath() {
        String path = AppConfig.QII_LOCAL_GMU_PATH;
        // The check is for the gmu subfolder, not the directory itself, so an empty local
        // directory still means assets.
        return new File(path, "gmu").isDirectory() ? path + "/" : "";
    }

    /**
     * @return 是否为预览模式(设置 "gmu_preview" 为 "true")，预览时页面资源取自 www/
     */
    public boolean getPreviewStatus() {
        // Only the exact string "true" counts; an unset key gives false.
        return "true".equals(AppConfig.getConfig("gmu_preview"));
    }

    public String getGMUVersion() {
        return ModuleVersion.version;
    }

    /**
     * 新的 GMU 配置包就位后重启主页面，使各页面按新配置打开。
     */
    public void restartOfflineGMU() {
        Context context = getContext();
        // The launcher Intent with NEW_TASK and CLEAR_TASK starts the main page in a fresh task,
        // dropping the old page stack.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tracked pages are cleared before the new start, so pages on the old config are not kept.
        HybridCore.getInstance().clearAllPages();
        context.startActivity(intent);
    }

    /**
     * @return 主 GMU 的 config.jsapiPrefix：JS API 类名前缀，未配置时为 ""
     */
    public String getJSAPIPrefix() {
        GmuConfig main = getMainGmuConfig();
        return main == null ? "" : main.getConfig().optString("jsapiPrefix");
    }

    /**
     * @return 主 GMU 的 config.jsapiMap：模块名到 JS API 类名
     */
    public Map getJSAPIMap() {
        // optString turns non-string values into strings, so {"a":1} maps "a" to "1"; without
        // main.gmu or jsapiMap the map is empty.
        Map<String, String> map = new HashMap<String, String>();
        GmuConfig main = getMainGmuConfig();
        JSONObject json = main == null ? null : main.getConfig().optJSONObject("jsapiMap");
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public void setGMUCallback(String gmu, Object callback) {
        mCallbacks.put(gmu, callback);
    }

    /**
     * @return 为 gmu 登记的回调，没有时为 null
     */
    public Object getGMUCallback(String gmu) {
        return mCallbacks.get(gmu);
    }
}
