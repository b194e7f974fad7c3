/*
 * Sends results from a native API back to the JavaScript page that asked for them. Each send path
 * builds a JSON envelope with an "info" block of error code and message fields, plus "data" on
 * success. Only when a callbackId is present does it post that envelope to a main-thread Handler.
 * The handler calls LightJSBridge.callbackFromNative in the WebView with the callbackId, the
 * envelope and the caller's keepalive flag. The constructor also reads the page URL on the main
 * thread, so getBundleUrl can return it later.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSBridge中的callback,用于处理js回调
 *
 */
public class WellebexJSBridgeCallback implements IPluginCallback {
    //cbid
    private String callbackId;
    //页面地址
    private String bundleUrl = null;
    // 等待获取页面地址用的锁
    private Object sLockObject = new Object();
    //当前插件的页面
    private WebView mWebView = null;

    public WellebexJSBridgeCallback(String cbid, WebView webview) {
        this.callbackId = cbid;
        this.mWebView = webview;
        // Blocks the calling thread until the main thread has read the WebView URL, because
        // WebView methods run on the main thread. For that reason it must not be constructed on
        // the main thread, which would end up waiting on itself. If the WebView is null or the
        // wait is interrupted, bundleUrl stays null.
        if (this.mWebView != null) {
            try {
                // The task is posted while this lock is held, and it needs the same lock to call
                // notify. It therefore cannot run until wait() releases the lock, so the notify
                // cannot be missed.
                synchronized (sLockObject) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (sLockObject) {
                                bundleUrl = mWebView.getUrl();
                                sLockObject.notify();
                            }
                        }
                    });
                    sLockObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The overloads without a keepalive argument all pass false, so the page's callback receives
     * false as its last argument.
     */
    @Override
    public void sendSuccessInfoJavascript(JSONObject json) {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json) {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg) {
        sendFailInfoJavascript(resultData, errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String error_no, String errorMsg){
        sendFailInfoJavascript(resultData, errorCode, error_no, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg) {
        sendFailInfoJavascript(errorCode, errorMsg, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            // An empty object, whose text is "{}", is handled like null and no "data" key is sent.
            // The JSONArray overload below sends even an empty array.
            if (json != null && !json.toString().equals("{}")) {
                result.put("data", json);
            }

            // Without a callbackId nothing is posted, and the reply is dropped.
            if (!TextUtils.isEmpty(this.callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    // 6001 marks a keepalive reply and 6002 a final one. handleMessage turns them
                    // into true and false as the last argument of callbackFromNative.
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }

        } catch (Exception e) {
            // Exceptions are only printed, so if building the envelope fails, nothing reaches the
            // page.
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            if (json != null) {
                result.put("data", json);
            }

            if (!TextUtils.isEmpty(this.callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            // error_code and error_no both hold errorCode. error_message and error_info take the
            // text ERROR_MAP holds for that code, and errorMsg goes to error_extinfo. resultData
            // is not added to the envelope.
            info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_extinfo", errorMsg);
            result.put("info", info);
            if (!TextUtils.isEmpty(this.callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive){
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // In this overload error_info and error_message both take resultData, and error_no is
            // passed separately instead of repeating errorCode.
            info.put("error_code", errorCode);
            info.put("error_no", errorNo);
            info.put("error_info", resultData);
            info.put("error_message", resultData);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if (!TextUtils.isEmpty(this.callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // With only a code and a message, the message fills error_info, error_message and
            // error_extinfo.
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_info", errorMsg);
            info.put("error_message", errorMsg);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if (!TextUtils.isEmpty(this.callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    msg.what = 6001;
                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBundleUrl() {
        // Set by the constructor; null when no WebView was given or the wait was interrupted.
        return this.bundleUrl;
    }

    /**
     * Bound to the main looper, so evaluateJavascript and loadUrl run on the main thread as
     * WebView requires.
     */
    protected Handler doInUIThread = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 6001) {
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        // KITKAT and later use evaluateJavascript, and older releases use a
                        // javascript: URL. The call text is built by concatenation: callbackId
                        // "cb1" with a success reply gives
                        // LightJSBridge.callbackFromNative('cb1',{"info":{...}},true).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 避免版本问题
                            if (mWebView != null) {
                                mWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" +
                                        callbackId + "'," + result.toString() + ",true)", null);
                            }
                        } else {
                            // 避免版本问题
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" +
                                        callbackId + "'," + result.toString() + ",true)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6002) {
                    // Same as the 6001 branch, but passes false as the last argument.
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 避免版本问题
                            if (mWebView != null) {
                                mWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" +
                                        callbackId + "'," + result.toString() + ",false)", null);
                            }
                        } else {
                            // 避免版本问题
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" +
                                        callbackId + "'," + result.toString() + ",false)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Replacing the WebView changes where replies still in the queue are delivered, because
     * handleMessage reads mWebView when each message runs. bundleUrl is not refreshed.
     */
    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }
}
