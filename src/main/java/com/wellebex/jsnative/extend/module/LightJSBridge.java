/*
 * Exposes a single JS-callable method, call, that routes an action string such as
 * "head.refreshHeader" to a native plugin class and method chosen at runtime. The path is: a
 * permission check on the app id, then resolving and instantiating the class through ClassManager,
 * then attaching a callback and invoking the method named after the last dot with a JSONObject of
 * arguments. Every failure after the permission check is sent back to JS as a fail message, code
 * 10005 for a denied action and 10000 for an unsupported one. Apart from the log tag, the module
 * keeps no state of its own and uses the inherited mWXSDKInstance.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;
import com.wellebex.plugin.ClassManager;
import com.wellebex.plugin.ClassUtil;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;
import org.json.JSONObject;

/**
 *  轻量级JS调用 Android
 */
public class LightJSBridge extends WXModule {

    private String TAG = "LightJSBridge";

    /**
     * 统一的路由入口
     *
     * @param action   接口名如：head.refreshHeader
     * @param args     参数json
     * @param callback JS callback
     */
    @JSMethod(uiThread = false)
    public void call(String action, String args, JSCallback callback) {
        WXLogUtils.d(TAG, "call action = " + action + ",args=" + args);

        // An empty or null action is only logged, and the JS callback receives no reply.
        if (TextUtils.isEmpty(action)) {
            WXLogUtils.e(TAG, "param action is null");
        } else {
            // An action with no dot is used whole as the app id; otherwise the prefix before
            // the first dot is the app id checked for permission.
            int dotIndex = action.indexOf(".");
            // For example, "push.addEventListener" gives the app id "push".
            String appId = dotIndex < 0 ? action : action.substring(0, dotIndex);
            // The check uses the page's bundle URL and the app id, and it runs before any class
            // lookup, so a denied action never creates a plugin instance.
            boolean isSuccess = JSAPIManager.getInstance().requestAction(mWXSDKInstance.getBundleUrl(), appId);
            if (!isSuccess) {
                LightJSAPICallback jsnCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                jsnCallback.sendFailInfoJavascript(null, "10005", "无权限的API:[" + action + "]");
                return;
            }

            String className = null;
            // Actions with the "head." prefix always map to HeadModule and skip the ClassUtil
            // lookup.
            if (action.startsWith("head.")) {
                className = "com.wellebex.jsnative.extend.module.HeadModule";
            } else {
                className = ClassUtil.getClassFromName(action);
            }
            // When no class name is resolved, the API is reported as unsupported.
            if (className != null) {
                Class<?> clazz = ClassManager.getClass(className);
                if (clazz != null) {
                    // The page id read here serves as the listener key for the callback manager
                    // and is also added to the arguments.
                    String pageid = AppConfig.getConfig("jsnPageId");
                    // A new plugin instance is created on each call, so state carries over between
                    // calls only through the callback objects.
                    Object object = ClassManager.newInstance(clazz);
                    // The method name is the text after the last dot, so "a.b.c" gives "c". An
                    // action with no dot gives the whole string.
                    String methodName = action.substring(action.lastIndexOf(".") + 1);
                    // For these two actions, the callback comes from LightJSCallbackManager, keyed
                    // by page id and method name. Every other action gets a new
                    // LightJSAPICallback.
                    if (action.equals("system.addSchemeListener") || action.equals("push.addEventListener")) {
                        //调用addEventListener方法，说明当前接口需要长期监听前端的操作回调， 可以重复被回调例如--scheme
                        ClassManager.invoke(object, "setPluginCallback", new Object[]{LightJSCallbackManager.getInstance().getJSCallback(pageid, methodName, callback, mWXSDKInstance)}, new Class[]{IPluginCallback.class});
                    } else {
                        ClassManager.invoke(object, "setPluginCallback", new Object[]{new LightJSAPICallback(callback, mWXSDKInstance)}, new Class[]{IPluginCallback.class});
                    }
                    // The try block covers both argument parsing and the call, so args that are
                    // not valid JSON are also reported as an unsupported API with code 10000.
                    try {
                        if (TextUtils.isEmpty(args) || args.equals("null")) {
                            // 有些方法因为没有参数，前端按照规定传null,这里添加默认值。
                            args = "{}";
                        }
                        JSONObject json = new JSONObject(args);
                        if (!TextUtils.isEmpty(pageid)) {
                            // put replaces any "pageid" key sent from JS with the configured
                            // value.
                            json.put("pageid", pageid);
                        }
                        // The target method must accept exactly one JSONObject parameter, as the
                        // parameter type array specifies.
                        Object returnObject = ClassManager.invoke(object, methodName, new Object[]{json}, new Class[]{JSONObject.class});
                        // null: the method is missing or failed (a void method gives ""), reported as an unsupported API.
                        if (returnObject == null) {
                            LightJSAPICallback jsnCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                            jsnCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LightJSAPICallback jsnCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                        jsnCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                    }

                } else {
                    // This branch handles a class name that was resolved but whose class could not
                    // be loaded.
                    LightJSAPICallback jsnCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                    jsnCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                }
            } else {
                LightJSAPICallback jsnCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                jsnCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
            }
        }
    }
}
