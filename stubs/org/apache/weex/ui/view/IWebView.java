// Stand-in for the Weex SDK (not served by any registry): the web view of the <web> component.
package org.apache.weex.ui.view;

import android.webkit.WebView;

public interface IWebView {
    void loadUrl(String url);

    void setOnPageListener(OnPageListener listener);

    interface OnShouldOverrideUrlLoadingListener {
        void onOverrideUrlLoading(WebView view, String url);
    }

    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }
}
