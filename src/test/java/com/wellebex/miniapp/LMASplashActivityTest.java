/*
 * Drives the mini-app splash activity from a launched home activity. Each test first clears the
 * installed package folders, then launches the app, opens a mini-app by key and waits for its
 * entry fragment. The checks cover the URL the entry page loads under the sandbox path, the
 * recorded package version, the separate page stack that holds while mini-app mode is on, and how
 * back presses or the header's back button leave that mode. State passes between steps only
 * through the `HybridCore` and `LMAPackManager` singletons.
 */
package com.wellebex.miniapp;

import static com.wellebex.template.GatewayPackages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.manager.XUIPageManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.template.StartApp;
import com.wellebex.update.LMAPackManager;
import com.wellebex.webgmu.WebGmuFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** Opening a mini-app from the running app, against the update gateway stand-in (hello 1.0.0, trial 1.1.0). */
@RunWith(RobolectricTestRunner.class)
public class LMASplashActivityTest {
    /**
     * Install folders are `sandbox + "stream/<key>"`, and the entry page is
     * `stream/<key>/<version>/index.html` under them.
     */
    private final String sandbox = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    private Activity home;

    @Before
    public void startTheApp() throws Exception {
        // Removing both folders before launch means neither package is installed when a test
        // starts, so the version and existence checks reflect only what that test's open call
        // installed.
        GmuUtils.deleteFile(new File(sandbox + "stream/hello"));
        GmuUtils.deleteFile(new File(sandbox + "stream/trial_hello"));
        home = StartApp.launch();
    }

    /** Opens the mini-app and waits for its entry page. */
    private LMASplashActivity open(String mpKey, JSONObject envInfo) throws Exception {
        LMASplashActivity.open(home, mpKey, envInfo);
        // `startNext` returns the activity that home started; the cast assumes it is the splash.
        LMASplashActivity splash = (LMASplashActivity) StartApp.startNext(home);
        // The single fragment is the entry page; waiting on the count avoids reading fragments
        // before the activity has added one.
        await("entry page shown", () -> splash.getSupportFragmentManager().getFragments().size() == 1);
        // Idling runs main-looper work posted after the fragment was added, so the WebView load
        // and the header title are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static String loadedUrl(LMASplashActivity splash) {
        // Assumes the first fragment is a `WebGmuFragment` whose root view is a WebView; the
        // shadow reports the URL of its last load.
        Fragment page = splash.getSupportFragmentManager().getFragments().get(0);
        return shadowOf((WebView) ((WebGmuFragment) page).getView()).getLastLoadedUrl();
    }

    @Test
    public void miniAppIsInstalledShownInItsOwnPageStackAndBackLeavesXuiMode() throws Exception {
        // Captured before opening while the app's own manager is current; after `open` the same
        // getter returns the mini-app's manager, so holding both lets the test compare the two
        // stacks.
        PageManager main = HybridCore.getInstance().getPageManager();
        LMASplashActivity splash = open("hello", null);
        assertEquals("com.wellebex.miniapp.LMASplashActivity", splash.getClass().getName());
        assertEquals("file://" + sandbox + "stream/hello/1.0.0/index.html", loadedUrl(splash));
        assertEquals("1.0.0", LMAPackManager.getInstance().getLMAPackageInfo("hello").getString("version"));
        assertEquals("你好", splash.getHeader().getTitle().toString());

        // Its pages go to its own stack; the app's stack keeps the home page.
        PageManager mini = HybridCore.getInstance().getPageManager();
        assertTrue(mini instanceof XUIPageManager);
        // The mini-app stack starts at two pages; opening a web GMU in a second activity brings it
        // to four, while the app's stack stays at one.
        assertEquals(2, mini.getPageCount());
        GmuManager.getInstance().openGmu(splash, "gmu://web", new JSONObject().put("startPage", "about:blank"), null);
        Activity second = StartApp.startNext(splash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, mini.getPageCount());
        assertEquals(1, main.getPageCount());

        // Backing out of the second activity finishes it but leaves mini-app mode on; only backing
        // out of the splash ends the mode and makes home the current activity again.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertTrue(HybridCore.getInstance().isMiniAppMode());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertFalse(HybridCore.getInstance().isMiniAppMode());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
    }

    @Test
    public void aMiniAppThatFailsToOpenIsLeftByItsHeadersBack() throws Exception {
        // No package exists for this key, so no fragment ever appears and `open()` cannot be used;
        // the test instead waits for the failure text.
        LMASplashActivity.open(home, "nosuch", null);
        LMASplashActivity splash = (LMASplashActivity) StartApp.startNext(home);
        ArrayList<View> failed = new ArrayList<View>();
        await("failure shown", () -> {
            // Matches are appended into the same list on every poll, so once the text is found the
            // list stays non-empty.
            splash.getWindow().getDecorView().findViewsWithText(failed, "小程序打开失败", View.FIND_VIEWS_WITH_TEXT);
            return !failed.isEmpty();
        });
        assertEquals(View.VISIBLE, splash.getHeader().getBackBtn().getVisibility());
        splash.getHeader().getBackBtn().performClick();
        assertTrue(splash.isFinishing());
        assertFalse(HybridCore.getInstance().isMiniAppMode());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
    }

    @Test
    public void previewVersionInstallsUnderItsOwnKey() throws Exception {
        // An `envVersion` of "trial" makes the install use the key `trial_hello` at version 1.1.0
        // instead of `hello` at 1.0.0.
        LMASplashActivity splash = open("hello", new JSONObject().put("envVersion", "trial").put("userId", "u1").put("userName", "tester"));
        assertEquals("file://" + sandbox + "stream/trial_hello/1.1.0/index.html", loadedUrl(splash));
        assertEquals("trial_hello", HybridCore.getInstance().getCurretnXUIKey());
        assertEquals("1.1.0", LMAPackManager.getInstance().getLMAPackageInfo("trial_hello").getString("version"));
        // The release key stays uninstalled, with no package info and no folder; the folder check
        // depends on `@Before` having deleted it.
        assertNull(LMAPackManager.getInstance().getLMAPackageInfo("hello"));
        assertFalse(new File(sandbox + "stream/hello").exists());
    }
}
