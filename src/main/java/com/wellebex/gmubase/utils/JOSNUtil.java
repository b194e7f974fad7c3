package com.wellebex.gmubase.utils;

import org.json.JSONObject;

/**
 * JSONObject 取值工具。
 */
public class JOSNUtil {

    /**
     * @return key 的值的文本；没有该键或值为 null 时返回 null
     */
    public static String toString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key).toString();
    }

    /**
     * @return key 的值的文本；没有该键或值为 null 时返回 ""
     */
    public static String optString(JSONObject json, String key) {
        String value = toString(json, key);
        return value == null ? "" : value;
    }
}
