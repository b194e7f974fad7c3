/*
 * Static access to app identity (package name, label, version name, OS release) and to a string
 * settings store in the private "app_config" preferences. Every call reaches Android through
 * HybridCore's context, so HybridCore must hold a context before any method or static field is
 * used. The path and server fields are computed once when the class loads, QII_SERVER_ROOT falling
 * back to "" when unset.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * 应用信息与应用设置。设置(getConfig/setConfig)保存在 SharedPreferences "app_config" 中，跨进程重启保留；
 * 服务地址等由各模块以约定的键写入。路径字段在类首次使用时(框架初始化之后)由沙盒目录得出。
 */
public class AppConfig {
    private static final String TAG = "AppConfig";
    private static final String PREFERENCES_NAME = "app_config";

    /** 沙盒根目录，以 "/" 结尾 */
    public static String QII__LOCAL_FILEPATH_TRANSFER = GmuUtils.getSandBoxPathNoSlash() + "/";
    /** 本地 GMU 配置包目录：其中有 gmu/ 时，GMU 配置从这里读取 */
    public static String QII_LOCAL_GMU_PATH = GmuUtils.getSandBoxPathNoSlash() + "/gmulocal";
    /** 应用服务根地址，取设置 "QII_SERVER_ROOT" */
    public static String QII_SERVER_ROOT = getConfig("QII_SERVER_ROOT") == null ? "" : getConfig("QII_SERVER_ROOT");

    /**
     * Each accessor fetches the context afresh, so none of them keeps a Context of its own.
     */
    private static Context context() {
        return HybridCore.getInstance().getContext();
    }

    /**
     * @return 应用标识，即包名
     */
    public static String getAppId() {
        return context().getPackageName();
    }

    public static String getAppName() {
        Context context = context();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionNumber() {
        return getAppVersionNumber(context());
    }

    /**
     * A missing package gives "" rather than null, after logging the error.
     */
    public static String getAppVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "no package info", e);
            return "";
        }
    }

    /**
     * @return 系统版本，如 "15"
     */
    public static String getSysVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 设置值，未设置时为 null
     */
    public static String getConfig(String key) {
        // The preferences are read on every call; keys written with setConfig in this process are
        // visible at once.
        return context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * apply updates memory at once and writes to disk in the background; QII_SERVER_ROOT was
     * copied at class load, so setting that key here leaves the field unchanged.
     */
    public static void setConfig(String key, String value) {
        context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
