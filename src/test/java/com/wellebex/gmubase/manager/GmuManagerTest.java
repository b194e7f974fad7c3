/*
 * Opens GMU pages through GmuManager on the app that StartApp launches, and checks what reaches
 * the started activities. The first test opens a fragment page, moves on to its wrapper activity
 * and drains the main looper. It then reads the current page from HybridCore's page manager and
 * leaves it with the header's back button. The second test reads each started intent from the home
 * activity's shadow, and each read takes one intent off the queue, so every openGmu call must be
 * followed by exactly one read.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.template.StartApp;
import com.wellebex.webgmu.WebGmuFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening the shipped GMU pages from the running app, in each form the code uses. */
@RunWith(RobolectricTestRunner.class)
public class GmuManagerTest {
    private Activity home;

    @Before
    public void startApp() throws Exception {
        // Each test gets a freshly launched home activity, so after going back the page count of 1
        // is home alone.
        home = StartApp.launch();
    }

    @Test
    public void fragmentPageOpensInTheWrapperWithItsConfigAndInputAndBackReturns() throws Exception {
        GmuManager.getInstance().openGmu(home, "gmu://web", new JSONObject("{\"startPage\":\"http://pack.example/index.html\"}"), null);
        GMUActivity wrapper = (GMUActivity) StartApp.startNext(home);
        // Runs what the wrapper posted, so the page manager's current page can be read as the new
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WebGmuFragment.class.getName(), wrapper.getIntent().getStringExtra("bundle_key_fragment_class"));
        PageBaseFragment page = (PageBaseFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
        assertSame(wrapper, page.getActivity());
        // The title comes from the GMU's own configuration; the input JSON only carries startPage.
        assertEquals("网页", page.getHeader().getTitle().toString());
        assertEquals("http://pack.example/index.html", page.getGMUInputParam().getString("startPage"));
        assertEquals(View.GONE, wrapper.getTabBarGroup().getVisibility());

        // Going back from the only page in the wrapper finishes it, so home is current again.
        wrapper.getHeader().getBackBtn().performClick();
        assertTrue(wrapper.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
        assertEquals(1, HybridCore.getInstance().getPageManager().getPageCount());
    }

    @Test
    public void eachOpenGmuFormReachesItsTemplate() throws Exception {
        GmuManager gmu = GmuManager.getInstance();
        // Form with a page name: the config takes the navigation bar of the usrank page of
        // stock_rank, and the input JSON arrives both as the config's input params and as a raw
        // string extra.
        gmu.openGmu(home, "stock_rank", "usrank", new JSONObject("{\"usrank\":true}"), null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        GmuConfig config = intent.getParcelableExtra("bundle_key_gmu_config");
        assertEquals("美股", config.getNavigationBar().getString("title"));
        assertTrue(config.getInputParams().getBoolean("usrank"));
        assertEquals("{\"usrank\":true}", intent.getStringExtra("hl_key_argument"));

        Bundle extras = new Bundle();
        extras.putString("title", "股指期货");
        // URL form with extras and no input: the extras are copied onto the intent unchanged, the
        // config keeps the GMU's own title, and the input params are an empty object.
        gmu.openGmu(home, "gmu://stock_rank", null, extras);
        intent = shadowOf(home).getNextStartedActivity();
        config = intent.getParcelableExtra("bundle_key_gmu_config");
        assertEquals("股指期货", intent.getStringExtra("title"));
        assertEquals("分类排名", config.getNavigationBar().getString("title"));
        assertEquals(0, config.getInputParams().length());

        // An Activity template opens directly, with the main GMU's config.
        gmu.openGmu(home, "gmu://main");
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GMUActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("bundle_key_fragment_class"));
        assertTrue(((GmuConfig) intent.getParcelableExtra("bundle_key_gmu_config")).getConfig().has("tabs"));
    }
}
