/*
 * Defines a storage base class in which every method is a do-nothing default: boolean calls return
 * false, counts return 0 and most object-returning calls return null, so a subclass overrides only
 * what it supports. Key-value calls are addressed by a Scope_type plus a sign string, with
 * shorthand variants for app, component and global scope. Separate groups cover logs, log groups
 * and runtime samples.
 */
package com.wellebex.gmubase.Interface;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ILightStorageManager {
    /**
     * Writes several entries at once under one scope and sign; the default stores nothing and
     * returns false.
     */
    public boolean insertAll(Scope_type scopetype, String sign, Map<String, Object> values) {
        return false;
    }

    /**
     * The 4app, 4component and 4global variants omit the scope argument, and the app and global
     * ones also omit the sign.
     */
    public boolean insertAll4app(Map<String, Object> values) {
        return false;
    }

    public boolean insertAll4component(String sign, Map<String, Object> values) {
        return false;
    }

    public boolean insertAll4global(Map<String, Object> values) {
        return false;
    }

    public boolean insert(Scope_type scopetype, String sign, String key, String value) {
        return false;
    }

    public boolean insert4app(String key, String value) {
        return false;
    }

    public boolean insert4component(String sign, String key, String value) {
        return false;
    }

    public boolean insert(Scope_type scopetype, String sign, String key, Number value) {
        return false;
    }

    public boolean insert4app(String key, Number value) {
        return false;
    }

    public boolean insert(Scope_type scopetype, String sign, String key, JSONObject value) {
        return false;
    }

    public boolean insert4app(String key, JSONObject value) {
        return false;
    }

    public boolean insert(Scope_type scopetype, String sign, String key, Boolean value) {
        return false;
    }

    public boolean insert4app(String key, Boolean value) {
        return false;
    }

    /**
     * Overload that takes a key but no value; it also returns false by default.
     */
    public boolean insert(Scope_type scopetype, String sign, String key) {
        return false;
    }

    public boolean insert4app(String key) {
        return false;
    }

    /**
     * Java picks overloads by static type, so a value held in an Object variable lands here even
     * if it is a String or Number at run time.
     */
    public boolean insert(Scope_type scopetype, String sign, String key, Object value) {
        return false;
    }

    public boolean delete(Scope_type scopetype, String sign, String key) {
        return false;
    }

    public boolean delete4component(String sign, String key) {
        return false;
    }

    public boolean update() {
        return false;
    }

    /**
     * Returns null by default, so a caller cannot tell an absent key from an unimplemented lookup.
     */
    public Object syncQuery(Scope_type scopetype, String sign, String key) {
        return null;
    }

    public Object syncQuery4app(String key) {
        return null;
    }

    public Object syncQuery4component(String sign, String key) {
        return null;
    }

    public boolean contains(Scope_type scopetype, String sign, String key) {
        return false;
    }

    public boolean contains4app(String key) {
        return false;
    }

    public long getLength(Scope_type scopetype, String sign) {
        return 0L;
    }

    public long getLength4component(String sign) {
        return 0L;
    }

    /**
     * The default gives null rather than an empty list, so callers must check for null before
     * iterating.
     */
    public List<String> getAllkeys(Scope_type scopetype, String sign) {
        return null;
    }

    public List<String> getAllkeys4component(String sign) {
        return null;
    }

    /**
     * Log, log-group and runtime methods take no Scope_type; their defaults return false, null or
     * 0.
     */
    public boolean saveLog(String groupId, String level, String message, String origin, String createTime) {
        return false;
    }

    public Object getLogsByGroupId(String groupId) {
        return false;
    }

    public int deleteLogsByGroupId(String groupId) {
        return 0;
    }

    //清空数据
    public int deleteAllLogs() {
        return 0;
    }

    public String saveLogGroup(String url, String type, String createTime) {
        return null;
    }

    public Object getLogGroupById(String groupId) {
        return null;
    }

    public Object getAllLogGroup() {
        return null;
    }

    public int deleteLogGroup(String groupId) {
        return 0;
    }

    public int deleteAllLogGroup() {
        return 0;
    }

    public boolean saveRuntime(String groupId, int cpu, int mem, double fps, String createTime) {
        return false;
    }

    public Object getRuntimesByGroupId(String groupId) {
        return null;
    }

    public int deleteRuntimesByGroupId(String groupId) {
        return 0;
    }

    public int deleteAllRuntimes() {
        return 0;
    }

    public Object getLastRuntime() {
        return null;
    }

    /**
     * Each constant pairs a string name with an index starting at 1, which the two static lookups
     * search.
     */
    public enum Scope_type {
        App_lightgmu("app_lightgmu", 1),
        Component("component", 2),
        Component_global("component_global", 3);
        private String name;
        private int index;

        Scope_type(String n, int index) {
            name = n;
            this.index = index;
        }

        /**
         * Linear search by index; returns null when nothing matches, e.g. getName(4).
         */
        public static String getName(int index) {
            for (Scope_type c : Scope_type.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        /**
         * Returns 0 when no name matches, an index no constant has; getIndex("component") gives 2,
         * and a null name matches nothing because equals(null) is false.
         */
        public static int getIndex(String name) {
            int i = 0;
            for (Scope_type c : Scope_type.values()) {
                if (c.getName().equals(name)) {
                    i = c.getIndex();
                    break;
                }
            }
            return i;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are single shared instances, so setName and setIndex change what every
         * user and both lookups see.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    ;

    public interface DataMigrateInterface {
        boolean hasMigrated();

        void doMigrate();
    }
}
