// Stand-in for the Weex SDK (not served by any registry): the <web> component, a WebView that loads its "src" prop.
package org.apache.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;
import org.apache.weex.utils.WXUtils;

public class WXWeb extends WXComponent {
    protected IWebView mWebView;

    /**
     * The isLazy argument is ignored in this stub, unlike Weex's WXWeb, which passes it on to
     * WXComponent.
     */
    public WXWeb(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /** A FrameLayout whose child 0 is the WebView. */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        WXWebView webView = new WXWebView(context);
        mWebView = webView;
        FrameLayout root = new FrameLayout(context);
        root.addView(webView.getCurrentWebView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("src".equals(key)) {
            String url = WXUtils.getString(param, null);
            if (url != null) {
                mWebView.loadUrl(url);
            }
            return true;
        }
        return super.setProperty(key, param);
    }
}
