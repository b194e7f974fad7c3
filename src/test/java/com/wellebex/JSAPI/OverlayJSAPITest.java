/*
 * Robolectric tests that drive overlay.show from a page opened with WebPage. Each valid call must
 * add exactly one full-screen WebView on top of the page's BaseLayout and answer the caller only
 * when that overlay's gmuOverlay bridge sends a result; the overlay is then removed and destroyed.
 * Bad parameters must be answered with an error code and add no view.
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.webgmu.WebPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** overlay.* called from the web page of the running app. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJSAPITest {

    @Test
    public void showAddsAnHtmlOverlayWhoseResultAnswersTheCallerAndRemovesIt() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        BaseLayout layout = web.activity.getBaseLayout();
        int children = layout.getChildCount();
        web.exec("overlay.show", "{\"data\":\"<p>选择</p>\"}");
        // No answer may come yet: opening the overlay is not the reply, only its result is.
        assertTrue(web.answers().isEmpty());

        WebView overlay = overlayOf(layout, children);
        assertNotSame(web.webView, overlay);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        assertEquals("<p>选择</p>", shadowOf(overlay).getLastLoadData().data);

        ((OverlayViewJSBridge) shadowOf(overlay).getJavascriptInterface("gmuOverlay")).sendResult("600570");
        // The answer and the overlay's removal are checked only after web.idle(), which gives work
        // queued by sendResult a chance to run.
        web.idle();
        JSONObject answer = web.answer();
        assertEquals("0", answer.getJSONObject("info").getString("error_code"));
        // Without callbackDataType the result comes back as a plain string under data.data.
        assertEquals("{\"data\":\"600570\"}", answer.getJSONObject("data").toString());
        assertEquals(children, layout.getChildCount());
        assertTrue(shadowOf(overlay).wasDestroyCalled());

        // Data without an encoding is read as a URL: a bare '#' would cut the page and '%' start an escape.
        web.exec("overlay.show", "{\"data\":\"<p>50% #1</p>\"}");
        // Worked example: '%' turns into %25 and '#' into %23, while the space is passed through
        // unchanged.
        assertEquals("<p>50%25 %231</p>", shadowOf(overlayOf(layout, children)).getLastLoadData().data);
    }

    @Test
    public void urlOverlayWithJsonResultAndBadParameters() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        BaseLayout layout = web.activity.getBaseLayout();
        int children = layout.getChildCount();
        // dataType url loads the string as an address, and callbackDataType json makes the result
        // arrive parsed, so data.data.code can be read as a field.
        web.exec("overlay.show", "{\"data\":\"https://pack.example/pick.html\",\"dataType\":\"url\",\"callbackDataType\":\"json\"}");
        WebView overlay = overlayOf(layout, children);
        assertEquals("https://pack.example/pick.html", shadowOf(overlay).getLastLoadedUrl());
        ((OverlayViewJSBridge) shadowOf(overlay).getJavascriptInterface("gmuOverlay")).sendResult("{\"code\":\"600570\"}");
        web.idle();
        assertEquals("600570", web.answer().getJSONObject("data").getJSONObject("data").getString("code"));
        assertEquals(children, layout.getChildCount());

        // Missing data answers 10001; blank data or an unknown dataType such as file answers
        // 10002, and none of these adds a view.
        web.exec("overlay.show", "{}");
        assertEquals("10001", web.answerCode());
        web.exec("overlay.show", "{\"data\":\" \"}");
        assertEquals("10002", web.answerCode());
        web.exec("overlay.show", "{\"data\":\"<p/>\",\"dataType\":\"file\"}");
        assertEquals("10002", web.answerCode());
        assertEquals(children, layout.getChildCount());
    }

    /**
     * Requires the layout to have gained exactly one child since childrenBefore was counted; that
     * child, at index childrenBefore, is taken as the overlay and cast to WebView.
     */
    private static WebView overlayOf(BaseLayout layout, int childrenBefore) {
        assertEquals(childrenBefore + 1, layout.getChildCount());
        View last = layout.getChildAt(childrenBefore);
        return (WebView) last;
    }
}
