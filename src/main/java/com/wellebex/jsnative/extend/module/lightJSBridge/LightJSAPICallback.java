package com.wellebex.jsnative.extend.module.lightJSBridge;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.HSJSSyncResult;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.utils.LogUtils;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weex 页面的 JS API 回调：结果与 WebView 页面的回调(WellebexJSBridgeCallback)同形，
 * {"info":{...},"data":...}，转成 Weex 的 JSON 后经 JSCallback 送回；keepalive 时用 invokeAndKeepAlive，页面保留该回调。
 */
public class LightJSAPICallback implements IPluginCallback {
    private final JSCallback mCallback;
    private final WXSDKInstance mInstance;

    public LightJSAPICallback(JSCallback callback, WXSDKInstance instance) {
        mCallback = callback;
        mInstance = instance;
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json) {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json) {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json, boolean keepalive) {
        send(new HSJSSyncResult().generateSuccessInfo(json), keepalive);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json, boolean keepalive) {
        send(new HSJSSyncResult().generateSuccessInfo(json), keepalive);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg) {
        sendFailInfoJavascript(resultData, errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive) {
        send(new HSJSSyncResult().generateFailInfo(null, errorCode, errorMsg), keepalive);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg) {
        sendFailInfoJavascript(resultData, errorCode, errorNo, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive) {
        sendFail(errorCode, errorNo, resultData, errorMsg, keepalive);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg) {
        sendFailInfoJavascript(errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive) {
        sendFail(errorCode, errorCode, errorMsg, errorMsg, keepalive);
    }

    @Override
    public String getBundleUrl() {
        return mInstance == null ? null : mInstance.getBundleUrl();
    }

    private void sendFail(String errorCode, String errorNo, String errorInfo, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorNo);
            info.put("error_info", errorInfo);
            info.put("error_message", errorInfo);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);
        } catch (JSONException e) {
            LogUtils.e("LightJSAPICallback", "can't build the answer", e);
            return;
        }
        send(result, keepalive);
    }

    private void send(JSONObject result, boolean keepalive) {
        if (mCallback == null) {
            return;
        }
        Object data = JSON.parse(result.toString());
        if (keepalive) {
            mCallback.invokeAndKeepAlive(data);
        } else {
            mCallback.invoke(data);
        }
    }
}
