/*
 * A process-wide registry of JS bridge callbacks, keyed by page id and method name. The
 * four-argument getJSCallback creates and stores a callback when a page registers, and the
 * two-argument one looks it up later when an event arrives; only the latest callback per key is
 * kept.
 */
package com.wellebex.plugin;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 常驻的 JS 回调(如 push.addEventListener)：按页面 id 与方法名保存，事件到来时取出再次回调页面。
 */
public class HSJSCallbackManager {
    private static HSJSCallbackManager sInstance;
    /**
     * Guarded by synchronizing on the map itself, so both overloads of getJSCallback may be called
     * from any thread.
     */
    private final Map<String, WellebexJSBridgeCallback> mCallbacks = new HashMap<String, WellebexJSBridgeCallback>();

    public static synchronized HSJSCallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new HSJSCallbackManager();
        }
        return sInstance;
    }

    private static String key(String pageId, String method) {
        // "page1" and "push" give "page1#push"; a null argument becomes the text "null".
        return pageId + "#" + method;
    }

    /**
     * 为页面 pageId 的方法 method 建回调并保存，替换之前保存的。
     */
    public WellebexJSBridgeCallback getJSCallback(String pageId, String method, String callbackId, WebView webView) {
        WellebexJSBridgeCallback callback = new WellebexJSBridgeCallback(callbackId, webView);
        synchronized (mCallbacks) {
            mCallbacks.put(key(pageId, method), callback);
        }
        return callback;
    }

    /**
     * @return 页面 pageId 的方法 method 保存的回调，没有时为 null
     */
    public WellebexJSBridgeCallback getJSCallback(String pageId, String method) {
        synchronized (mCallbacks) {
            return mCallbacks.get(key(pageId, method));
        }
    }
}
