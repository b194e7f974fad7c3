package com.wellebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.template.GatewayPackages;
import com.wellebex.webgmu.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The web page's JS bridge: the page hosts it, and it answers calls it can't or may not serve. */
@RunWith(RobolectricTestRunner.class)
public class WellebexJSBridgeTest {

    @After
    public void forgetPermissions() {
        JSAPIManager.offlineVersionJsApiMap = null;
    }

    @Test
    public void webPageLoadsItsStartPageWithTheBridgeAndAnUnknownApiAnswers10000() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        assertEquals("http://pack.example/index.html", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(web.page.getPageId(), web.webView.getTag());
        assertSame(web.page, HybridCore.getInstance().getPageManager().getPage((String) web.webView.getTag()));

        web.exec("nosuch.call", "{}");
        assertEquals("10000", web.answerCode());
        web.exec("nodot", "{}");
        assertEquals("10000", web.answerCode());
    }

    /** Opens a page of an offline pack by its virtual domain; the page loads from the pack's installed folder. */
    private static WebPage packPage(String id) throws Exception {
        WebPage web = WebPage.open("http://" + id + ".vhost.light.com/index.html");
        GatewayPackages.await("pack page loaded", () -> String.valueOf(web.webView.getUrl()).startsWith("file:"));
        return web;
    }

    @Test
    public void packPagesAreHeldToTheirPacksPermissionListAndAPackWithoutOneOrAPageOfNoPackIsNot() throws Exception {
        // as the gateway gives them: "perm" (fetched when its page is opened) lists storage and mystock; demo,
        // installed at start, gives no list
        String stream = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream/";
        GmuUtils.deleteFile(new File(stream + "perm"));
        File perm = GatewayPackages.publish("h5", "perm", "1.0", "package.json",
                "{\"update_strategy\":\"1\",\"jsapi_permission\":[\"storage\",\"mystock\"]}", "index.html", "<h1>perm</h1>");
        GatewayPackages.await("demo installed", () -> new File(stream + "demo/1.0.0/index.html").isFile());
        try {
            WebPage web = packPage("perm");
            web.exec("overlay.show", "{}");
            assertEquals("10005", web.answerCode());
            web.exec("storage.readData", "{\"key\":\"none\"}");
            assertEquals("10003", web.answerCode());

            web = packPage("demo");
            web.exec("storage.readData", "{\"key\":\"none\"}");
            assertEquals("10003", web.answerCode());
        } finally {
            GatewayPackages.unpublish(perm);
        }
        WebPage web = WebPage.open("http://pack.example/index.html");
        web.exec("overlay.show", "{}");
        assertEquals("10001", web.answerCode());
    }
}
