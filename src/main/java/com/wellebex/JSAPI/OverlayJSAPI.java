/*
 * Shows a transparent, full-size WebView overlay on a hybrid page, loaded from either an HTML
 * string or a URL, and reports results through an IPluginCallback. show checks the JSON parameters
 * and resolves the page id, then posts to the main thread, where it finds the page's BaseLayout
 * and builds the view in initWebView. Main-frame load errors report code 10004 and call dismiss.
 * sendResult wraps a returned string as text or JSON, sends it, then dismisses. mWebView, mPageId
 * and mCallbackDataType are shared across these calls, and setPluginCallback must come before show
 * or failures go unreported.
 */
package com.wellebex.JSAPI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlayJSAPI {

    /**
     * Receives failure and success reports; every report is guarded by a null check, so with no
     * callback set errors are silently dropped.
     */
    private IPluginCallback mPluginCallback = null;

    /**
     * Created in initWebView and set back to null only by the runnable that dismiss posts;
     * non-null means an overlay exists or its teardown is still pending.
     */
    private WebView mWebView = null;

    /**
     * Raw "data" parameter: HTML markup when mDataType is "strh5", a URL or path when it is "url".
     */
    private String mData;

    /**
     * "text" or "json"; decides how sendResult wraps the value it sends.
     */
    private String mCallbackDataType;

    private String mDataType;

    /**
     * Page hosting the overlay; it is also stored as the WebView's tag so the error handlers can
     * tell whether the view still belongs to the current page.
     */
    private String mPageId;

    public OverlayJSAPI(){

    }

    public void setPluginCallback(IPluginCallback callback){
        mPluginCallback = callback;
    }

    public void show(JSONObject param){
        // An empty JSONObject serializes to "{}", not "", so in practice only null is caught here;
        // {} falls through to the next check and fails with 10001.
        if(param == null || TextUtils.isEmpty(param.toString())){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:Params are empty!");
            }
            return;
        }

        if(!param.has("data")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[data]");
            }
            return;
        }

        // Non-string values are stringified, so {"data":5} yields "5"; a JSON null would become
        // the text "null", which is why the check below also tests isNull.
        mData = param.optString("data");
        mDataType = param.optString("dataType", "strh5"); // url | strh5
        mCallbackDataType = param.optString("callbackDataType", "text"); // text | json

        if (TextUtils.isEmpty(mData.trim()) || param.isNull("data")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[data]");
            }
            return;
        }

        // Matching is exact and case-sensitive, so "URL" or "Strh5" fails with 10002.
        if (TextUtils.isEmpty(mDataType) || (!mDataType.equals("strh5") && !mDataType.equals("url"))) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[dataType]");
            }
            return;
        }

        if (TextUtils.isEmpty(mCallbackDataType) || (!mCallbackDataType.equals("text") && !mCallbackDataType.equals("json"))) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[callbackDataType]");
            }
            return;
        }

        // When no pageid is given, the page currently in front must be a PageBaseActivity, and its
        // id is captured now, not inside the posted runnable.
        mPageId = param.optString("pageid");
        if (TextUtils.isEmpty(mPageId)) {
            Object currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            if (!(currentActivity instanceof PageBaseActivity)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:需要继承于Light基类");
                }
                return;
            }
            PageBaseActivity activity = (PageBaseActivity) currentActivity;
            mPageId = activity.getPageId();
        }
        // Creating the WebView and changing the view tree must happen on the main thread. If the
        // page has gone by the time this runs, baseLayout stays null and 10004 is reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object pageObj = HybridCore.getInstance().getPageManager().getPage(mPageId);
                BaseLayout baseLayout = null;
                if (pageObj != null && pageObj instanceof PageBaseActivity) {
                    baseLayout = ((PageBaseActivity) pageObj).getBaseLayout();
                } else if (pageObj != null && pageObj instanceof PageBaseFragment) {
                    Activity activity = ((PageBaseFragment) pageObj).getActivity();
                    if (activity != null && activity instanceof PageBaseActivity) {
                        baseLayout = ((PageBaseActivity) activity).getBaseLayout();
                    }
                }
                if (baseLayout != null) {
                    // The application context, not the page's activity, is what the WebView is
                    // built with.
                    initWebView(baseLayout.getContext().getApplicationContext(), baseLayout, mData, mDataType);
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:需要继承于Light基类");
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initWebView(Context context, BaseLayout baseLayout, String data, String dataType) {
        try {
            mWebView = new WebView(context);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            //允许加载本地 html 文件
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setTextZoom(100);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setSavePassword(false);
            //webView背景透明效果
            mWebView.setBackgroundColor(0);
            if (mWebView.getBackground() != null) {
                mWebView.getBackground().setAlpha(0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // File pages may still load (file access is on above), but they cannot read other
                // file URLs or reach other origins.
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setAllowContentAccess(true);
            //开启数据库缓存
            settings.setDatabaseEnabled(true);
            String cachePath = GmuUtils.getSandBoxPathNoSlash() + "/webcache";
            settings.setDatabasePath(cachePath);
            settings.setAppCachePath(cachePath);
            settings.setAppCacheEnabled(true);
            //设置默认编码
            settings.setDefaultTextEncodingName("UTF-8");
            // The page sees a user agent built by UAManager from the platform default, not the
            // default itself.
            String originUA = settings.getUserAgentString();
            String oviewAgent = UAManager.getLightUA(originUA, "");
            settings.setUserAgentString(oviewAgent);

            String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
            settings.setGeolocationDatabasePath(dir);
            settings.setGeolocationEnabled(true);

            //防止Android webview漏洞或hacker恶意攻击
            if (Build.VERSION.SDK_INT < 17) {
                // Before API 17 the system WebView injects these bridge objects itself; removing
                // them keeps loaded pages from calling into them.
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
                mWebView.removeJavascriptInterface("accessibility");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //chrome --- inspect ---调试
                WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // An HTTPS overlay may load HTTP subresources, and third-party cookies are
                // accepted for this view.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(lp1);
            // If show later runs for another page, mPageId changes and no longer equals this tag.
            // The handlers below then skip the failure report for this view but still dismiss.
            mWebView.setTag(mPageId);

            //设置WebViewClient
            mWebView.setWebViewClient(new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only failures of the main document count; broken images or scripts inside
                    // the page are ignored.
                    if (request.isForMainFrame()) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                            }
                        }
                        dismiss();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.d("dfy", "onReceivedError failingUrl= " + failingUrl);
                    // On API 23 and up the request-based overload above handles errors, so this
                    // one acts only on older versions to avoid a second report and dismiss.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                            }
                        }
                        dismiss();
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // Covers HTTP status errors such as a 404 response for the main document,
                    // which the network-error callbacks do not report.
                    if (request.isForMainFrame()) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                            }
                        }
                        dismiss();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // An empty URL or about:blank means nothing real loaded; the title check below
                    // navigates to about:blank after an error page, which ends up here.
                    if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
                        dismiss();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                        }
                    }
                    // The injected script stubs LightJSBridge and hsbridge.exec as no-ops and
                    // fires a deviceready event. It does nothing if window.LightJSBridge already
                    // exists, so reloads do not fire the event twice.
                    String str = "(function(){"
                            + "if(window.LightJSBridge){return;}"
                            + "window.LightJSBridge={};"
                            + "window.LightJSBridge.call=function(){};"
                            + "window.hsbridge=function(){};"
                            + "window.hsbridge.exec=function(){};"
                            + "function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}"
                            + "sendDeviceReadyEvent()"
                            + "})();";
                    // evaluateJavascript exists only from KitKat; older versions run the script as
                    // a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript(str, null);
                    } else {
                        view.loadUrl("javascript:" + str);
                    }
                }
            });

            //设置WebChromeClient，主要处理解析，渲染网页等浏览器做的事情
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Below API 23 there is no HTTP-error callback, so the page title serves
                        // as the signal; a title such as "Error - Not Found" or "404" counts as a
                        // failed load.
                        if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                            view.loadUrl("about:blank");
                            dismiss();
                            String pageId = (String) view.getTag();
                            if (mPageId.equals(pageId)) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                                }
                            }
                        }
                    }
                }
            });
            // The JS side reaches this overlay as "gmuOverlay" through OverlayViewJSBridge and as
            // "hsbridge" through exec.
            mWebView.addJavascriptInterface(new OverlayViewJSBridge(this), "gmuOverlay");
            mWebView.addJavascriptInterface(this, "hsbridge");

            // The view is attached before loading starts, so dismiss can find and remove it
            // through the same BaseLayout.
            baseLayout.addView(mWebView);
            if (dataType != null && dataType.equals("url")) {
                String urlStr = getUrl(mData);
                mWebView.loadUrl(urlStr);
            } else {
                // loadData decodes percent escapes, so "%" is escaped first and then "#", which
                // would otherwise cut the page off as a fragment. "50% #1" becomes "50%25 %231";
                // escaping "#" first would turn "%23" into "%2523".
                mWebView.loadData(data.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
            }
        } catch (Exception e) {
            // Any setup failure reports its message under 10004 and tears down whatever view was
            // created.
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            dismiss();
        }
    }

    /**
     * Pages that call hsbridge.exec always get null back; no service call is made.
     */
    @JavascriptInterface
    public String exec(String servicename, String action, String callbackId, String arguments) {
        return null;
    }

    /**
     * Turns the "data" value into a loadable URL. Scheme URLs and existing file paths pass through
     * unchanged, and other values are resolved against the GMU file path or the sandbox.
     */
    private String getUrl(String url) {
        String newUrl;
        if (TextUtils.isEmpty(url)) {
            newUrl = "";
        } else if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("file://") || url.toLowerCase().startsWith("local:") || url.toLowerCase().startsWith("javascript:")) {
            newUrl = url;
        } else {
            File file = new File(url);
            if (file.exists()) {
                newUrl = url;
            } else {
                String absPath = GmuManager.getInstance().getGmuFilePath();
                if (url.startsWith("file://") || TextUtils.isEmpty(absPath)) {
                    newUrl = "file://" + GmuUtils.getSandBoxPathNoSlash() + "/data/" + url;
                } else {
                    String fileSeaLocation = "data/";
                    // Preview mode serves pages from "www/" instead of "data/".
                    if (GmuManager.getInstance().getPreviewStatus()) {
                        fileSeaLocation = "www/";
                    }
                    // absPath is joined with no separator, so it must already end with one. If the
                    // folder is missing, the bundled copy under the asset "www" folder is used
                    // instead.
                    if (!GmuUtils.fileIsExists(absPath + fileSeaLocation)) {
                        String uri = GmuUtils.constructAssetName("www");
                        newUrl = "file:///android_asset/" + uri + "/" + url;
                    } else {
                        newUrl = "file://" + absPath + fileSeaLocation + url;
                    }
                }
            }
        }
        return newUrl;
    }

    /**
     * Sends {"data":value} to the callback and then dismisses the overlay; with no callback set it
     * returns early and the overlay stays up.
     */
    public void sendResult(String ret) {
        if (mPluginCallback == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // In json mode ret must parse as a JSON object: "{\"a\":1}" sends {"data":{"a":1}},
            // while "abc" throws. A null ret sends an empty object, or an empty string in text
            // mode.
            if (!TextUtils.isEmpty(mCallbackDataType) && mCallbackDataType.equals("json")) {
                if (ret != null) {
                    obj.put("data", new JSONObject(ret));
                } else {
                    obj.put("data", new JSONObject());
                }
            } else {
                if (ret != null) {
                    obj.put("data", ret);
                } else {
                    obj.put("data", "");
                }
            }
            mPluginCallback.sendSuccessInfoJavascript(obj);
        } catch (Exception e) {
            // A parse failure still counts as success: an empty value of the right type is sent
            // and the message is logged.
            JSONObject obj = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mCallbackDataType) && mCallbackDataType.equals("json")) {
                    obj.put("data", new JSONObject());
                } else {
                    obj.put("data", "");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            mPluginCallback.sendSuccessInfoJavascript(obj);
            if (e.getMessage() != null){
                LogUtils.e(getClass().getSimpleName(), e.getMessage());
            }
        }
        dismiss();
    }

    /**
     * Teardown runs on the main thread. Several dismiss calls may be posted before the first runs,
     * which is why the runnable checks mWebView again.
     */
    public void dismiss() {
        if (mWebView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // an earlier posted dismiss may already have destroyed the view
                    if (mWebView == null) {
                        return;
                    }
                    // The host layout is looked up again by mPageId. If the page is gone the view
                    // is not removed from any layout, but it is still destroyed.
                    Object pageObj = HybridCore.getInstance().getPageManager().getPage(mPageId);
                    BaseLayout baseLayout = null;
                    if (pageObj != null && pageObj instanceof PageBaseActivity) {
                        baseLayout = ((PageBaseActivity) pageObj).getBaseLayout();
                    } else if (pageObj != null && pageObj instanceof PageBaseFragment) {
                        Activity activity = ((PageBaseFragment) pageObj).getActivity();
                        if (activity instanceof PageBaseActivity) {
                            baseLayout = ((PageBaseActivity) activity).getBaseLayout();
                        }
                    }
                    if (baseLayout != null) {
                        baseLayout.removeView(mWebView);
                    }
                    // History is cleared before destroy; after destroy the WebView must not be
                    // used again, so the field is set to null.
                    mWebView.clearHistory();
                    mWebView.destroy();
                    mWebView = null;
                }
            });
        }
    }
}
