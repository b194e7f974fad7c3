/*
 * Shows a web page inside a fragment: one WebView is built per view creation, given JavaScript,
 * DOM storage and a JS bridge, then loaded with the startPage taken from the page's input params.
 * onInitPage passes mWebView on, so it needs onCreateContentView to have built the view first, and
 * onDestroy destroys that view before the base class cleans up.
 */
package com.wellebex.webgmu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.plugin.WellebexJSBridge;
import com.wellebex.update.H5OfflinePackManager;

/**
 * 网页页面(gmu://web，参数 {startPage})：在 WebView 中打开 startPage(相对地址基于 assets；离线包虚拟域名上的地址先更新离线包，再打开其本地文件)。
 * WebView 以页面 id 为 tag，并以 "hsbridge" 挂上 JS 桥，页面的 JS 经 hsbridge.exec 调用 JS API。
 */
public class WebGmuFragment extends PageBaseFragment {
    private static final String TAG = "WebGmuFragment";
    private WebView mWebView;

    /**
     * Both suppressed lint warnings concern steps below: scripts are switched on and a Java object
     * is exposed to page scripts.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setTag(getPageId());
        mWebView.addJavascriptInterface(new WellebexJSBridge(inflater.getContext(), mWebView), "hsbridge");
        return mWebView;
    }

    @Override
    protected void onInitPage() {
        // optString gives an empty string for a missing key, so a missing param object and a
        // missing startPage both end at the empty check below.
        String startPage = mInputParam == null ? null : mInputParam.optString("startPage");
        if (TextUtils.isEmpty(startPage)) {
            LogUtils.e(TAG, "no startPage");
            return;
        }
        // The start page is made absolute first; the offline pack manager then receives the
        // activity, the view and that path.
        H5OfflinePackManager.getInstance().loadUrl(getActivity(), mWebView, HybridCore.getInstance().getAbsolutePath(startPage));
    }

    @Override
    public void onDestroy() {
        // mWebView stays null if the content view was never created.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
