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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.template.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;

/** Opening GMU pages from the running app, in each form the code uses. */
@RunWith(RobolectricTestRunner.class)
public class GmuManagerTest {

    /** A fragment page, opened under the template name "testpage". */
    public static class Page extends PageBaseFragment {
        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }

        @Override
        protected void onInitPage() {
            setTitle(mGmuConfig.getConfig().optString("title"));
        }
    }

    private Activity home;

    @Before
    @SuppressWarnings("unchecked")
    public void startAppWithATestPage() throws Exception {
        Field templates = TemplateParser.class.getDeclaredField("mTemplates");
        templates.setAccessible(true);
        Map<String, TemplateItem> map = (Map<String, TemplateItem>) templates.get(HybridCore.getInstance().getTemplateParser());
        map.put("testpage", new TemplateItem(Page.class.getName(), new Bundle()));
        // Its .gmu comes from the local GMU folder (a config pack), the main GMU still from the assets.
        File gmu = new File(AppConfig.QII_LOCAL_GMU_PATH, "gmu/testpage.gmu");
        gmu.getParentFile().mkdirs();
        FileWriter out = new FileWriter(gmu);
        out.write("{\"config\":{\"title\":\"T\",\"n\":1},\"pages\":{\"p1\":{\"config\":{\"title\":\"P1\"}}}}");
        out.close();
        home = StartApp.launch();
    }

    @After
    public void removeLocalGmuFolder() {
        GmuUtils.deleteFile(new File(AppConfig.QII_LOCAL_GMU_PATH));
    }

    @Test
    public void fragmentPageOpensInTheWrapperWithItsConfigAndInputAndBackReturns() throws Exception {
        GmuManager.getInstance().openGmu(home, "gmu://testpage#p1", new JSONObject("{\"stockCode\":\"600570\"}"), null);
        GMUActivity wrapper = (GMUActivity) StartApp.startNext(home);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Page.class.getName(), wrapper.getIntent().getStringExtra("bundle_key_fragment_class"));
        Page page = (Page) HybridCore.getInstance().getPageManager().getCurrentPage();
        assertSame(wrapper, page.getActivity());
        assertEquals("P1", page.getHeader().getTitle().toString());
        assertEquals("600570", page.getGMUInputParam().getString("stockCode"));
        assertEquals(View.GONE, wrapper.getTabBarGroup().getVisibility());

        wrapper.getHeader().getBackBtn().performClick();
        assertTrue(wrapper.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
        assertEquals(1, HybridCore.getInstance().getPageManager().getPageCount());
    }

    @Test
    public void eachOpenGmuFormReachesItsTemplate() throws Exception {
        GmuManager gmu = GmuManager.getInstance();
        gmu.openGmu(home, "testpage", "p1", new JSONObject("{\"usrank\":true}"), null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        GmuConfig config = intent.getParcelableExtra("bundle_key_gmu_config");
        assertEquals("P1", config.getConfig().getString("title"));
        assertTrue(config.getInputParams().getBoolean("usrank"));
        assertEquals("{\"usrank\":true}", intent.getStringExtra("hl_key_argument"));

        Bundle extras = new Bundle();
        extras.putString("title", "股指期货");
        gmu.openGmu(home, "gmu://testpage", null, extras);
        intent = shadowOf(home).getNextStartedActivity();
        config = intent.getParcelableExtra("bundle_key_gmu_config");
        assertEquals("股指期货", intent.getStringExtra("title"));
        assertEquals("T", config.getConfig().getString("title"));
        assertEquals(0, config.getInputParams().length());

        // An Activity template opens directly, with the main GMU's config.
        gmu.openGmu(home, "gmu://main");
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GMUActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("bundle_key_fragment_class"));
        assertTrue(((GmuConfig) intent.getParcelableExtra("bundle_key_gmu_config")).getConfig().has("tabs"));
    }
}
