/*
 * Builds the same {"info":{...},"data":...} JSON that callbacks send to the page, for returning
 * directly from a synchronous call. Success results start from success() with error_code "0", and
 * failure results take their message text from JSErrors.ERROR_MAP. Every write goes through put,
 * which turns the checked JSONException into an unchecked one.
 */
package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步调用的结果：与回调送给页面的 JSON 同形，{"info":{...},"data":...}，由 JS API 方法直接返回。
 */
public class HSJSSyncResult {

    /**
     * A null or empty object is left out, so {} gives only the info part; the JSONArray overload
     * below still attaches an empty array.
     */
    public JSONObject generateSuccessInfo(JSONObject data) {
        JSONObject result = success();
        if (data != null && data.length() > 0) {
            put(result, "data", data);
        }
        return result;
    }

    public JSONObject generateSuccessInfo(JSONArray data) {
        JSONObject result = success();
        if (data != null) {
            put(result, "data", data);
        }
        return result;
    }

    /**
     * @param errorCode 错误号(JSErrors.ERROR_MAP 的键)
     * @param errorMsg  附加的错误说明
     */
    public JSONObject generateFailInfo(JSONObject data, String errorCode, String errorMsg) {
        // error_code and error_no both carry errorCode, and error_message and error_info both
        // carry the ERROR_MAP text; an unknown code maps to null, and org.json's put with a null
        // value drops those keys.
        JSONObject info = new JSONObject();
        put(info, "error_code", errorCode);
        put(info, "error_no", errorCode);
        put(info, "error_message", JSErrors.ERROR_MAP.get(errorCode));
        put(info, "error_info", JSErrors.ERROR_MAP.get(errorCode));
        put(info, "error_extinfo", errorMsg);
        JSONObject result = new JSONObject();
        put(result, "info", info);
        if (data != null) {
            put(result, "data", data);
        }
        return result;
    }

    private JSONObject success() {
        JSONObject info = new JSONObject();
        put(info, "error_code", "0");
        put(info, "error_message", "success");
        JSONObject result = new JSONObject();
        put(result, "info", info);
        return result;
    }

    /**
     * Lets the builders above chain puts without try blocks; a failure surfaces as
     * IllegalStateException wrapping the JSONException.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // 键非空，不会发生
            throw new IllegalStateException(e);
        }
    }
}
