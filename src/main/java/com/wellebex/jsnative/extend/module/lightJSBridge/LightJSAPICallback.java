/*
 * Adapts the bridge callback base class to Weex. Results reach it as messages on the inherited
 * doInUIThread handler, which this class replaces with one that handles each message at once. send
 * converts the org.json result to a fastjson value and passes it to the Weex JSCallback.
 */
package com.wellebex.jsnative.extend.module.lightJSBridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.wellebex.plugin.WellebexJSBridgeCallback;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONObject;

/**
 * Weex 页面的 JS API 回调：结果由 WebView 页面的回调(WellebexJSBridgeCallback)生成，
 * {"info":{...},"data":...}，不送 WebView，而是在调用线程上转成 Weex 的 JSON 后经 JSCallback 送回；
 * keepalive 时用 invokeAndKeepAlive，页面保留该回调。
 */
public class LightJSAPICallback extends WellebexJSBridgeCallback {
    private final JSCallback mCallback;
    private final WXSDKInstance mInstance;

    public LightJSAPICallback(JSCallback callback, WXSDKInstance instance) {
        super("weex", null);
        mCallback = callback;
        mInstance = instance;
        // Handler's sendMessage variants all pass through sendMessageAtTime. Overriding it runs
        // send on the posting thread instead of queuing to the main looper, and msg.obj must be a
        // JSONObject.
        doInUIThread = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // A what of 6001 selects keep-alive delivery.
                send((JSONObject) msg.obj, msg.what == 6001);
                return true;
            }
        };
    }

    @Override
    public String getBundleUrl() {
        // Null when there is no Weex instance.
        return mInstance == null ? null : mInstance.getBundleUrl();
    }

    private void send(JSONObject result, boolean keepalive) {
        if (mCallback == null) {
            return;
        }
        // Round-trips through text so Weex receives fastjson maps and lists rather than org.json
        // objects.
        Object data = JSON.parse(result.toString());
        if (keepalive) {
            // invokeAndKeepAlive leaves the JS callback usable for later results, while invoke
            // delivers once.
            mCallback.invokeAndKeepAlive(data);
        } else {
            mCallback.invoke(data);
        }
    }
}
