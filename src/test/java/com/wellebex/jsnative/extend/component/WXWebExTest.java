/*
 * Drives the component the app registers as "web" on a WXSDKInstance created over the launched
 * home activity, recording each event the page gets as "type value". createWeb builds the
 * component, sets which events the page listens to and takes the WebView out of the host view. The
 * first test checks the user agent, the load events for src, and that a link waits until the page
 * answers through shouldOverrideUrl. The second shows openInNewPage sending a link to a new web
 * GMU page while the component's own WebView stays on its page.
 */
package com.wellebex.jsnative.extend.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.template.StartApp;
import com.wellebex.webgmu.WebGmuFragment;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The <web> component the app registers as "web", on a Weex page over the app's main page. */
@RunWith(RobolectricTestRunner.class)
public class WXWebExTest {
    private static final String PAGE = "http://pack.example/news.html";
    private static final String LINK = "http://pack.example/detail.html";

    private final List<String> events = new ArrayList<>();
    private Activity home;
    private WXComponent web;
    private WebView webView;

    /** Creates the component as a page that listens to the given events does; its WebView loads pages fully. */
    private void createWeb(String... listened) throws Exception {
        home = StartApp.launch();
        WXSDKInstance instance = new WXSDKInstance(home);
        // receivedtitle carries a title and the other events carry a url; keeping only that value
        // keeps the expected strings short.
        instance.setOnEventListener((component, type, params) -> events.add(type + " " + params.get(type.equals("receivedtitle") ? "title" : "url")));
        web = instance.createComponent("web");
        // With no events listed, as in the second test, nothing is recorded.
        web.getEvents().addAll(Arrays.asList(listened));
        webView = (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
        // Makes the shadow WebView call the client's start and finish callbacks on every load.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    }

    @Test
    public void pageEventsAndLinksLeftToThePage() throws Exception {
        createWeb("pagestart", "receivedtitle", "pagefinish", "shouldstartload");
        // The user agent ends with sys, sysv, the device UUID from LightRequestHelper, fwv 1.0.0,
        // rt as width*height and (LightOS/Web).
        assertTrue(webView.getSettings().getUserAgentString().matches(".* sys/android sysv/\\S+ did/"
                + LightRequestHelper.getDeviceUUID() + " fwv/1.0.0 rt/\\d+\\*\\d+ \\(LightOS/Web\\)"));

        web.updateProperty("src", PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView has the url as the title.
        assertEquals(Arrays.asList("pagestart " + PAGE, "receivedtitle " + PAGE, "pagefinish " + PAGE), events);
        events.clear();

        // A link: the page is asked, and the WebView loads it once the page says so.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LINK));
        assertEquals(Arrays.asList("shouldstartload " + LINK), events);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The page's answer of true makes the component load the link.
        web.getInstance().callComponentMethod(web, "shouldOverrideUrl", LINK, true);
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void openInNewPageOpensLinksOnTheWebPage() throws Exception {
        createWeb();
        web.updateProperty("openInNewPage", true);
        web.updateProperty("src", PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LINK);
        // startNext returns the activity started for the link, not home.
        assertNotEquals(home, StartApp.startNext(home));
        shadowOf(Looper.getMainLooper()).idle();
        WebGmuFragment page = (WebGmuFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
        // The new page's WebView has the link, while the component's WebView still has PAGE.
        assertEquals(LINK, shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }
}
