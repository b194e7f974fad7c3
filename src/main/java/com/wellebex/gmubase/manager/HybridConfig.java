/*
 * Stores framework settings in one SharedPreferences file per Scope_type, under a stored key made
 * of a sign, a newline and the caller's key. The sign is the bundleUrl for Component scope and ""
 * otherwise, so only Component values are kept apart per page bundle. Each value is wrapped in a
 * one-element JSONArray on write and unwrapped with get(0) on read, so its JSON type comes back.
 * doMigrate walks every scope file, splits each stored key back into sign and key, and copies the
 * decoded value into HybridCore's ILightStorageManager. It then sets a flag that hasMigrated
 * reads.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 框架配置存储。每个 Scope_type 一个 SharedPreferences 文件(以 scope 名命名)；
 * Component 范围的值按 bundleUrl 区分，App_lightgmu 与 Component_global 范围的值全应用共用。
 * 对象值(字符串、数字、布尔、JSONObject、JSONArray)以 JSON 保存，读出时还原为原来的类型。
 */
public class HybridConfig implements ILightStorageManager.DataMigrateInterface {
    private static final String TAG = "HybridConfig";
    private static final String MIGRATED = "hybrid_config_migrated";
    /**
     * Joins sign and key. doMigrate splits at the first occurrence, so a key may itself contain a
     * newline but a sign must not.
     */
    private static final String SIGN_SEPARATOR = "\n";
    private final Context mContext;

    public HybridConfig(Context context) {
        // Keeps the application context, so this object does not hold a caller's Activity.
        mContext = context.getApplicationContext();
    }

    /** 页面进入动画，0 表示系统默认 */
    public int getAnimIn() {
        return 0;
    }

    /** 页面退出动画，0 表示系统默认 */
    public int getAnimOut() {
        return 0;
    }

    /**
     * @return 相对路径的页面所基于的地址(应用 assets)
     */
    public String getDocBase() {
        return "file:///android_asset/";
    }

    private SharedPreferences preferences(Scope_type scope) {
        return mContext.getSharedPreferences(scope.getName(), Context.MODE_PRIVATE);
    }

    private static String sign(Scope_type scope, String bundleUrl) {
        // Example: key "theme" with bundleUrl "a.html" is stored as "a.html\ntheme" in Component
        // scope, but as "\ntheme" in App_lightgmu, where bundleUrl is ignored.
        return scope == Scope_type.Component && bundleUrl != null ? bundleUrl : "";
    }

    private static String storedKey(String key, Scope_type scope, String bundleUrl) {
        return sign(scope, bundleUrl) + SIGN_SEPARATOR + key;
    }

    /**
     * @return App_lightgmu 范围内是否有 key
     */
    public boolean containKey(String key) {
        // Looks only in App_lightgmu, with an empty sign.
        return preferences(Scope_type.App_lightgmu).contains(storedKey(key, Scope_type.App_lightgmu, null));
    }

    public String getStringConfig(String key, Scope_type scope, String bundleUrl) {
        Object value = getObjectConfig(key, scope, bundleUrl);
        return value == null ? null : value.toString();
    }

    public void setStringConfig(String key, String value, Scope_type scope, String bundleUrl) {
        setObjectConfig(key, value, scope, bundleUrl);
    }

    /**
     * @return 保存的值，没有时为 null
     */
    public Object getObjectConfig(String key, Scope_type scope, String bundleUrl) {
        String stored = preferences(scope).getString(storedKey(key, scope, bundleUrl), null);
        try {
            // Expects the one-element array written by setObjectConfig. A stored string in any
            // other form is logged and read as null, the same as a missing key.
            return stored == null ? null : new JSONArray(stored).get(0);
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad stored value for " + key, e);
            return null;
        }
    }

    /**
     * 写入 null 即删除该键。
     */
    public void setObjectConfig(String key, Object value, Scope_type scope, String bundleUrl) {
        if (value == null) {
            deleteConfig(key, scope, bundleUrl);
            return;
        }
        // Wrapping in an array lets JSONArray write any JSON value, including a bare string or
        // number, as valid JSON text. apply() saves in the background.
        preferences(scope).edit().putString(storedKey(key, scope, bundleUrl), new JSONArray().put(value).toString()).apply();
    }

    public void deleteConfig(String key, Scope_type scope, String bundleUrl) {
        preferences(scope).edit().remove(storedKey(key, scope, bundleUrl)).apply();
    }

    @Override
    public boolean hasMigrated() {
        // The flag key has no newline, so doMigrate's split check skips it.
        return preferences(Scope_type.App_lightgmu).getBoolean(MIGRATED, false);
    }

    /**
     * 把各范围保存的值复制到存储模块。
     */
    @Override
    public void doMigrate() {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        for (Scope_type scope : Scope_type.values()) {
            for (Map.Entry<String, ?> entry : preferences(scope).getAll().entrySet()) {
                int split = entry.getKey().indexOf(SIGN_SEPARATOR);
                // Entries without the separator, such as the migration flag, are not settings and
                // are not copied.
                if (split < 0) {
                    continue;
                }
                String sign = entry.getKey().substring(0, split);
                String key = entry.getKey().substring(split + SIGN_SEPARATOR.length());
                // An empty sign is turned back into null, the reverse of sign(). The value is
                // re-read through getObjectConfig so it arrives decoded rather than as stored JSON
                // text.
                storage.insert(scope, sign.isEmpty() ? null : sign, key,
                        getObjectConfig(key, scope, sign.isEmpty() ? null : sign));
            }
        }
        // Set only after every scope has been copied. If insert throws first, the flag stays false
        // and the next doMigrate copies everything again.
        preferences(Scope_type.App_lightgmu).edit().putBoolean(MIGRATED, true).apply();
    }
}
