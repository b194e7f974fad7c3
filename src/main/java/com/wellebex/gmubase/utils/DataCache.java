/*
 * Holds process-wide data in static maps: one flat map of app data, and a map of named data sets
 * that are maps of their own. Every method synchronizes on the class, so all reads and writes
 * share one lock.
 */
package com.wellebex.gmubase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的数据缓存：一组应用级的键值，以及按名字分组的数据集。进程结束即丢失。
 */
public class DataCache {
    private static final Map<String, Object> sAppData = new HashMap<String, Object>();
    private static final Map<String, Map<String, Object>> sDataSets = new HashMap<String, Map<String, Object>>();

    public static synchronized Object readAppDataForKey(String key) {
        return sAppData.get(key);
    }

    public static synchronized void writeAppDataForKey(String key, Object value) {
        // Storing null makes a later read return null, the same as a key never written.
        sAppData.put(key, value);
    }

    public static synchronized Object readDataSetWithSet(String set, String key) {
        Map<String, Object> data = sDataSets.get(set);
        return data == null ? null : data.get(key);
    }

    public static synchronized void writeDataSet(String set, String key, Object value) {
        Map<String, Object> data = sDataSets.get(set);
        // A set is created on its first write. Reading a missing set or key returns null, and
        // removeDataSet drops the whole set.
        if (data == null) {
            data = new HashMap<String, Object>();
            sDataSets.put(set, data);
        }
        data.put(key, value);
    }

    public static synchronized void removeDataSet(String set) {
        sDataSets.remove(set);
    }
}
