/*
 * Process-wide registry of Weex JS callbacks keyed by page id and method. The four-argument
 * getJSCallback wraps a Weex callback in a LightJSAPICallback and stores it. The two-argument form
 * looks it up later so an event can be delivered to the same page. Every map access is
 * synchronized on the map.
 */
package com.wellebex.jsnative.extend.module;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex 页面常驻的 JS 回调(如 push.addEventListener)：按页面 id 与方法名保存，事件到来时取出再次回调页面。
 */
public class LightJSCallbackManager {
    private static LightJSCallbackManager sInstance;
    private final Map<String, IPluginCallback> mCallbacks = new HashMap<String, IPluginCallback>();

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized LightJSCallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new LightJSCallbackManager();
        }
        return sInstance;
    }

    private static String key(String pageId, String method) {
        // For example, page p1 and method push.addEventListener give the key
        // p1#push.addEventListener.
        return pageId + "#" + method;
    }

    /**
     * 为页面 pageId 的方法 method 建回调并保存，替换之前保存的。
     */
    public IPluginCallback getJSCallback(String pageId, String method, JSCallback callback, WXSDKInstance instance) {
        IPluginCallback pluginCallback = new LightJSAPICallback(callback, instance);
        synchronized (mCallbacks) {
            // A later registration for the same page and method replaces the earlier callback.
            mCallbacks.put(key(pageId, method), pluginCallback);
        }
        return pluginCallback;
    }

    /**
     * @return 页面 pageId 的方法 method 保存的回调，没有时为 null
     */
    public IPluginCallback getJSCallback(String pageId, String method) {
        synchronized (mCallbacks) {
            return mCallbacks.get(key(pageId, method));
        }
    }
}
