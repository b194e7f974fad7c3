/*
 * Extends the Weex web component so its WebView adds device details to the user agent, routes
 * navigations by URL scheme, passes page events (title, start, finish, content height) to
 * JavaScript listeners, and switches the current page to a landscape fullscreen view when web
 * content shows a custom view. initComponentHostView wires this up: it builds the host view,
 * installs the chrome client and the URL and page listeners, and records the header and status bar
 * visibility that onHideCustomView later restores. isFinished, set by a page finish, gates height
 * events, and isJumpGmu, from the openInNewPage property, makes other URLs open through GmuManager
 * instead of loading in place.
 */
package com.wellebex.jsnative.extend.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.component.WXWeb;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;
import org.apache.weex.utils.WXUtils;
import org.json.JSONObject;

public class WXWebEx extends WXWeb {
    private View mView;
    private int statusBar;
    /**
     * Header visibility captured when the view is built; onHideCustomView reapplies it to both the
     * header and the fill view.
     */
    private int titlebarStatus;
    private boolean isJumpGmu = false;
    /**
     * Stays false until the first page finish, so no changeheight events are sent while the first
     * load is in progress.
     */
    private boolean isFinished = false;

    public WXWebEx(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The parent builds the host view and mWebView; the lines below rely on both, and
        // setPictureListener expects a FrameLayout whose first child is the WebView.
        mView = super.initComponentHostView(context);
        HybridCore.getInstance().getPageManager().getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WebView webView = ((WXWebView) mWebView).getCurrentWebView();

        // Appends space-separated tokens to the default agent, e.g. ending in " sys/android
        // sysv/<release> ... rt/1080*1920", where rt is the current activity's display
        // width*height in pixels.
        StringBuffer ua = new StringBuffer(webView.getSettings().getUserAgentString());
        ua.append(" dev/" + android.os.Build.MODEL);
        ua.append(" sys/android");
        ua.append(" sysv/"+android.os.Build.VERSION.RELEASE);
        ua.append(" did/"+ LightRequestHelper.getDeviceUUID());
        ua.append(" fwv/"+"1.0.0");
        ua.append(" rt/"+HybridCore.getInstance().getPageManager().getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth()
                +"*"
                +HybridCore.getInstance().getPageManager().getCurrentActivity().getWindowManager().getDefaultDisplay().getHeight());
        ua.append(" (LightOS/Web)");
        webView.setWebChromeClient(new comnonChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(ua.toString());
        ((WXWebView) mWebView).setOnShouldOverrideUrlListener(new IWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public void onOverrideUrlLoading(WebView view, String url) {
                // When JavaScript listens for shouldstartload, the URL is only reported and the
                // decision is left to the script, which can call shouldOverrideUrl itself;
                // otherwise native routing runs straight away.
                if (getEvents().contains("shouldstartload")){
                    Map<String, Object> params = new HashMap<>();
                    params.put("url",url);
                    params.put("ref",getRef());
                    fireEvent("shouldstartload",params);
                }else
                    shouldOverrideUrl(url, true);
            }
        });

        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (getEvents().contains("receivedtitle")){
                    Map<String, Object> params = new HashMap<>();
                    params.put("title",title);
                    fireEvent("receivedtitle",params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (getEvents().contains("pagestart")){
                    Map<String, Object> params = new HashMap<>();
                    params.put("url",url);
                    fireEvent("pagestart",params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                if (getEvents().contains("pagefinish")){
                    Map<String, Object> params = new HashMap<>();
                    params.put("url",url);
                    params.put("canGoBack",canGoBack);
                    params.put("canGoForward",canGoForward);
                    fireEvent("pagefinish",params);
                }
                // Set after any listener has run, so the first changeheight can only follow the
                // first pagefinish event.
                isFinished = true;
            }
        });
        // Must run after mView is assigned, since it reads the WebView from mView.
        setPictureListener();
        // Captured once here, at build time; changes made to the status bar later are not seen by
        // onHideCustomView.
        statusBar = ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getStatusbarContent().getVisibility();
        titlebarStatus = ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().getVisibility();
        return mView;
    }


    public  boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT; an empty result
        // means startActivity would find no handler.
        return resolveInfo.size() > 0;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        boolean propertySetted = true;
        // The key is lower-cased, so openInNewPage and openinnewpage both match; every other key
        // goes to the parent, whose result is returned.
        switch (key.toLowerCase()) {
            case "openinnewpage":
                // A missing or unparsable value becomes false.
                isJumpGmu = WXUtils.getBoolean(param, false);
                break;
            default:
                propertySetted = super.setProperty(key, param);
        }
        return propertySetted;
    }

    private void changeHeight(int height){
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height);
        mView.setLayoutParams(pLayoutParams);
    }

    private void setPictureListener() {
        WebView mWebview = (WebView) ((FrameLayout) mView).getChildAt(0);
        mWebview.setPictureListener(new WebView.PictureListener() {
            // Starts at 0, so the first picture with a non-zero content height always passes the
            // check below.
            int previousHeight;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                int height = view.getContentHeight();
                // Pictures arrive often; events are sent only when the content height changes.
                if (previousHeight == height) {
                    return;
                }
                previousHeight = height;
                WindowManager windowManager = ((Activity)getContext()).getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                // Content height is in CSS pixels; e.g. height 500, density 2.0, display width
                // 1080 gives 500*2=1000, then 1000*750/1080 = 694 after integer division.
                int h = ((int) (height * getContext().getResources().getDisplayMetrics().density)) * 750 / display.getWidth();

                Log.d("WXWebEx", "onNewPicture jsNative height=" + h);
                // Heights seen before the first page finish update previousHeight but send no
                // event.
                if (isFinished){
                    Map<String, Object> params = new HashMap<>();
                    params.put("height",h);
                    fireEvent("changeheight",params);
                }
            }
        });
    }

    @JSMethod
    public void shouldOverrideUrl(String url, boolean shouldoverride) {
        try {
            if (shouldoverride) {
                if (url.startsWith("android://")) {
                    int temp = url.lastIndexOf("/");
                    Integer.parseInt(url.substring(temp + 1, url.length()));
                } else if (url.startsWith("androidnews://")) {
                    // indexOf finds the first slash of "://", so position + 2 skips both slashes
                    // and the rest is the address after the scheme.
                    int position = url.indexOf("/");
                    String s = "";
                    if (url.substring(position + 2, url.length()).substring(5, 6).equals(":")) {
                        s = url.substring(position + 2, url.length());
                    } else {
                        s = url.substring(position + 2, url.length()).substring(0, 5) + ":" + url.substring(position + 2, url.length()).substring(5,
                                url.substring(position + 2, url.length()).length());
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startPage", s);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", jsonObject, null);
                } else if(isJumpGmu){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startPage", url);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", jsonObject, null);
                } else if (url.startsWith("http") || url.startsWith("gap") || url.startsWith("file")) {
                    mWebView.loadUrl(url);
                } else {
                    // Other schemes go to the system as ACTION_VIEW, and only when some activity
                    // can handle them, so an unknown scheme is dropped.
                    try {
                        Uri content_url = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                        if(isIntentAvailable(getContext(),intent)) {
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class comnonChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The WebView stays invisible until loading reaches 100, so partly loaded pages are
            // not shown.
            if (mWebView != null)
                ((WXWebView) mWebView).getCurrentWebView().setVisibility(newProgress == 100 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Passes the title on to the page listener set in initComponentHostView, which fires
            // receivedtitle if JavaScript listens for it.
            if (((WXWebView) mWebView).getOnPageListener() != null){
                ((WXWebView) mWebView).getOnPageListener().onReceivedTitle(view.getTitle());
            }
        }

        /**
         * Non-null while a custom fullscreen view is shown; it guards against a second show and
         * marks whether hide has any work to do.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        /**
         * Root view width saved before fullscreen and written back in onHideCustomView.
         */
        private int width;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // Saved before the container is cleared, because the root view is detached below and
            // its width is restored on hide.
            width = getInstance().getRootView().getLayoutParams().width;
            mCustomView.setLayoutParams(new RelativeLayout.LayoutParams(
                    -1, -1));
            ViewGroup rootView = (ViewGroup)getInstance().getContainerView();
            // The whole Weex container is emptied and the custom view fills it with MATCH_PARENT
            // (-1) in both directions.
            rootView.removeAllViews();
            rootView.addView(mCustomView);
            mCustomViewCallback = callback;
            ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(true);
            ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(View.GONE);
            ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            // Only a GMUActivity is asked for a tab bar; the getter is found by reflection, and a
            // missing method or failed call is only logged.
            if(HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getSimpleName().equals("GMUActivity")){
                Method method = null;
                try {
                    method = HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getMethod("getTabBarGroup");
                    TabBarGroup tabgroup = (TabBarGroup) method.invoke(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    tabgroup.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Fullscreen is forced to landscape; onHideCustomView forces portrait, not the earlier
            // orientation.
            HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // A hide without a matching show does nothing after the parent call.
            if (mCustomView == null)
                return;
            mCustomView.setVisibility(View.GONE);

            ViewGroup rootView = (ViewGroup)getInstance().getContainerView();
            rootView.removeView(mCustomView);
            // Puts the Weex root view back into the container the custom view replaced, then
            // restores its saved width.
            rootView.addView(getInstance().getRootView());
            ViewGroup.LayoutParams params =  getInstance().getRootView().getLayoutParams();
            params.width = width;
            getInstance().getRootView().setLayoutParams(params);

            // Tells the WebView the custom view is gone; clearing mCustomView afterwards lets a
            // later show go ahead.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            // Immersive mode is turned off only if the status bar was visible when the view was
            // built.
            if(statusBar == View.VISIBLE){
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(false);
            }
            ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(titlebarStatus);
            ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(titlebarStatus);
            // Unlike the show path, this tries the tab bar getter on any activity; where it does
            // not exist, the exception is logged and the tab bar is left alone.
            try {
                Method method = HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getMethod("getTabBarGroup");
                TabBarGroup tabgroup = (TabBarGroup) method.invoke(HybridCore.getInstance().getPageManager().getCurrentActivity());
                // The tab bar reappears only when it has more than one child.
                if(tabgroup.getChildCount()>1){
                    tabgroup.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
