package com.wellebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.webgmu.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
    }

    @Test
    public void apiOutsideThePacksPermissionListAnswers10005() throws Exception {
        // As an offline pack's update stores its jsapi_permission list: by "virtualDomain_version"; the newest counts.
        SharedPreferencesManager prefs = new SharedPreferencesManager(HybridCore.getInstance().getContext());
        HashMap<String, List> map = prefs.getListMapDataFromSharePreference("light_jsapiPermission_map");
        map.put("pack.example_1.0", Arrays.asList("storage", "overlay"));
        map.put("pack.example_1.1", Arrays.asList("storage"));
        prefs.saveListMapDataToSharePreference("light_jsapiPermission_map", map);

        WebPage web = WebPage.open("http://pack.example/index.html");
        web.exec("overlay.show", "{\"data\":\"<p>x</p>\"}");
        assertEquals("10005", web.answerCode());
        web.exec("storage.readData", "{\"key\":\"none\"}");
        assertEquals("10003", web.answerCode());
    }
}
