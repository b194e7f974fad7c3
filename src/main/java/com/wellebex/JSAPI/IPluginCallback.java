/*
 * Contract for handing a JS API result back to the calling page, on success or on failure, with a
 * keepalive variant of each. getBundleUrl tells an implementation which page made the call.
 */
package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS API 的回调：把结果送回调用它的页面 JS。keepalive 为 true 时页面保留该回调，可再次收到结果(如事件监听)。
 */
public interface IPluginCallback {

    void sendSuccessInfoJavascript(JSONObject json);

    void sendSuccessInfoJavascript(JSONArray json);

    void sendSuccessInfoJavascript(JSONObject json, boolean keepalive);

    void sendSuccessInfoJavascript(JSONArray json, boolean keepalive);

    /**
     * @param errorCode 错误号(JSErrors.ERROR_MAP 的键)，错误信息取 ERROR_MAP 中的文字
     * @param errorMsg  附加的错误说明
     */
    void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg);

    void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive);

    /**
     * @param resultData 错误信息
     */
    void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg);

    /**
     * Unlike the JSONObject forms, the String forms take the error number separately from the
     * error code.
     */
    void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive);

    void sendFailInfoJavascript(String errorCode, String errorMsg);

    void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive);

    /**
     * @return 调用方页面的地址
     */
    String getBundleUrl();
}
