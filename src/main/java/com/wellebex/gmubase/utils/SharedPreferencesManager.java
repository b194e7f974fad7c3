/*
 * Reads and writes the private "preferences" file and can copy it into the light storage module.
 * Static methods reach the file through HybridCore's context, so they need HybridCore set up
 * first; instance methods use the file opened in the constructor. Arrays are stored as JSON text
 * and maps as Base64 of Java serialization. hasMigrated and doMigrate track a one-time copy with a
 * flag kept in the same file.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用的通用偏好存储，文件名 "preferences"。
 */
public class SharedPreferencesManager implements ILightStorageManager.DataMigrateInterface {
    private static final String TAG = "SharedPreferencesManager";
    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEY_MIGRATED = "light_storage_migrated";
    private final SharedPreferences mPreferences;

    public SharedPreferencesManager(Context context) {
        // The application context is used so this object does not hold on to an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return HybridCore.getInstance().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的字符串，没有时为 ""
     */
    public static String getStringPreferenceSaveValue(String key) {
        return preferences().getString(key, "");
    }

    /**
     * @return 保存的长整数，没有时为 0
     */
    public static long getLongPreferenceSaveValue(String key) {
        return preferences().getLong(key, 0L);
    }

    public static void setPreferenceValue(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    public static void setPreferenceValue(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /**
     * @return 保存的字符串数组，没有时为空数组
     */
    public String[] getSharedPreferStringArray(String key) {
        try {
            // A missing key reads as "[]", giving an empty array; a saved {"a","b"} is stored as
            // ["a","b"] and reads back the same.
            JSONArray array = new JSONArray(mPreferences.getString(key, "[]"));
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getString(i);
            }
            return values;
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad string array " + key, e);
            return new String[0];
        }
    }

    public void saveSharePreferStringArray(String key, String[] values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        mPreferences.edit().putString(key, array.toString()).apply();
    }

    /**
     * @return 保存的 Map(值为可序列化的 List)，没有时为空 Map
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, List> getListMapDataFromSharePreference(String key) throws IOException, ClassNotFoundException {
        String data = mPreferences.getString(key, null);
        if (data == null) {
            return new HashMap<String, List>();
        }
        // Must use the same NO_WRAP flag as the save method. Read and class errors go to the
        // caller, and a stored object that is not a HashMap fails the cast with
        // ClassCastException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
        try {
            return (HashMap<String, List>) in.readObject();
        } finally {
            in.close();
        }
    }

    public void saveListMapDataToSharePreference(String key, Map<String, List> map) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into a HashMap because the reader casts to HashMap. A list that is not
            // Serializable throws NotSerializableException, which is logged, and nothing is saved.
            out.writeObject(new HashMap<String, List>(map));
            out.close();
            mPreferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            LogUtils.e(TAG, "can't save " + key, e);
        }
    }

    @Override
    public boolean hasMigrated() {
        return mPreferences.getBoolean(KEY_MIGRATED, false);
    }

    /**
     * 把已保存的偏好复制到存储模块的应用级存储。
     */
    @Override
    public void doMigrate() {
        Map<String, Object> values = new HashMap<String, Object>(mPreferences.getAll());
        // The flag itself is not copied into the other store.
        values.remove(KEY_MIGRATED);
        // The flag is set only when the insert reports success, so a failed copy is tried again on
        // the next call.
        if (HybridCore.getLightStorageManager().insertAll4app(values)) {
            mPreferences.edit().putBoolean(KEY_MIGRATED, true).apply();
        }
    }
}
