/*
 * Receives each JavaScript API call from a WebView page and dispatches it by reflection to the
 * class that implements it. exec checks the action and asks JSAPIManager whether the page's
 * service may use the action's first segment. It then resolves a class name through ClassUtil,
 * creates a new instance through ClassManager, and gives it a WellebexJSBridgeCallback bound to
 * the callbackId. Finally it calls the method named after the action's last dot with the JSON
 * arguments. Results reach the page asynchronously through the callback; the returned string is
 * only the called method's direct result.
 */
package com.wellebex.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS桥接，将页面的JSAPI调用分发到对应的实现类
 *
 */
public class WellebexJSBridge {
    //页面
    private WebView mWebView = null;

    /**
     * context is not kept. Only the WebView is needed, for the page id and for the callbacks that
     * write back into the page.
     */
    public WellebexJSBridge(Context context, WebView webView) {
        mWebView = webView;
    }

    /**
     * The WebView calls this on its JavaScript bridge thread, not the main thread. The callback
     * constructor depends on that, because it blocks until the main thread has read the page URL.
     */
    @JavascriptInterface
    public String exec(String service, final String action, final String callbackId, final String arguments) {
        LogUtils.d("HsJSBridge", "url:" + service + ",action:" + action + ",callbackId:" + callbackId + ",argu:" + arguments);
        //第一个是包名，第二个是方法
        //返回的是空,除非主动设置返回值.
        String ret = "";
        // An action needs at least one dot, as in "mystock.add". Without one, the page gets 10000
        // and null is returned.
        if (TextUtils.isEmpty(action) || action.indexOf(".") < 0) {//如果为空的话，直接就是失败
            WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
            cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:");
            ret = null;
        } else {
            //检查是否拦截处理jsapi
            boolean actionPermission = JSAPIManager.getInstance().requestAction(service, action.substring(0, action.indexOf(".")));
            if (actionPermission) {
                String className = ClassUtil.getClassFromName(action);
                if (className != null) {
                    Class clazz = ClassManager.getClass(className);
                    if (clazz != null) {
                        String pageid = null;
                        if (mWebView != null) {
                            // The WebView tag holds the page id, which is passed to listener
                            // callbacks and added to the arguments.
                            pageid = (String) mWebView.getTag();
                        }

                        String methodName = action.substring(action.lastIndexOf(".") + 1);
                        Object instance = ClassManager.newInstance(clazz);

                        String result;
                        // These two listener actions get a callback from HSJSCallbackManager,
                        // keyed by page, method and callbackId, so later events reach the same
                        // JavaScript handler. Every other call gets a new one-shot callback.
                        if (action.equals("push.addEventListener") || action.equals("system.addSchemeListener")) {
                            //带回调的，需要从CallbackManager中获取回调
                            result = ClassManager.invoke(instance, "setPluginCallback", new Object[]{HSJSCallbackManager.getInstance().getJSCallback(pageid, methodName, callbackId, mWebView)}, new Class[]{IPluginCallback.class});
                        } else {
                            result = ClassManager.invoke(instance, "setPluginCallback", new Object[]{new WellebexJSBridgeCallback(callbackId, mWebView)}, new Class[]{IPluginCallback.class});
                        }
                        // A null result from setPluginCallback is treated as the class not having
                        // that method, but the target method is still called afterwards.
                        if (result == null) {
                            WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                            cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action + "未实现setPluginCallback方法!");
                        }
                        try {
                            String argumentsText = "{}";
                            //非空字符串
                            if (!TextUtils.isEmpty(arguments) && !arguments.equals("null")) {
                                argumentsText = arguments;
                            }

                            JSONObject arg = new JSONObject(argumentsText);
                            if (!TextUtils.isEmpty(pageid)) {
                                arg.put("pageid", pageid);
                            }

                            // The method is looked up with a single JSONObject parameter, and a
                            // null result is reported to the page as an unsupported method.
                            result = ClassManager.invoke(instance, methodName, new Object[]{arg}, new Class[]{JSONObject.class});
                            ret = result;
                            if (result == null) {
                                WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                                cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + methodName);
                            }
                        } catch (JSONException e) {
                            WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                            cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + e.getMessage());
                        }
                    } else {
                        WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                        cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action + "," + className);
                    }
                } else {
                    WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                    cb.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                }
            } else {
                WellebexJSBridgeCallback cb = new WellebexJSBridgeCallback(callbackId, mWebView);
                cb.sendFailInfoJavascript(null, "10005", "无权限的API:[" + action + "]");
            }
        }
        return ret;
    }

}
