// Stand-in for the Weex SDK (not served by any registry): the WebView of <web>; its clients call the listeners below.
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WXWebView implements IWebView {
    private final WebView mWebView;
    private OnPageListener mOnPageListener;
    private OnShouldOverrideUrlLoadingListener mOnShouldOverrideUrlListener;

    /**
     * This stub builds its WebView in the constructor with no progress bar. Weex's WXWebView
     * builds the WebView and a progress bar when getView is called.
     */
    public WXWebView(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // With a listener the listener decides what happens to the url, and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mOnShouldOverrideUrlListener == null) {
                    return false;
                }
                mOnShouldOverrideUrlListener.onOverrideUrlLoading(view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnPageListener != null) {
                    mOnPageListener.onReceivedTitle(title);
                }
            }
        });
    }

    public WebView getCurrentWebView() {
        return mWebView;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    public OnPageListener getOnPageListener() {
        return mOnPageListener;
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlLoadingListener listener) {
        mOnShouldOverrideUrlListener = listener;
    }
}
