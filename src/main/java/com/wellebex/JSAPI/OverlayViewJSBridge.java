/*
 * Object handed to an overlay page's JavaScript; each @JavascriptInterface method forwards
 * straight to the OverlayJSAPI given in the constructor.
 */
package com.wellebex.JSAPI;

import android.webkit.JavascriptInterface;

/**
 * 浮层页面的 JS 接口(gmuOverlay)：浮层页面经它把结果交回打开浮层的页面，或关闭浮层。
 */
public class OverlayViewJSBridge {
    private final OverlayJSAPI mOverlay;

    public OverlayViewJSBridge(OverlayJSAPI overlay) {
        mOverlay = overlay;
    }

    /**
     * 把结果回给 overlay.show 的调用方并关闭浮层。
     */
    @JavascriptInterface
    public void sendResult(String result) {
        mOverlay.sendResult(result);
    }

    @JavascriptInterface
    public void dismiss() {
        mOverlay.dismiss();
    }
}
