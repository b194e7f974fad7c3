package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity;
import com.wellebex.template.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The URL-scheme entry: a VIEW intent with the app's scheme, as another app or a browser sends it. */
@RunWith(RobolectricTestRunner.class)
public class LightSchemeActivityTest {

    /** Sends the VIEW intent to the activity the manifest resolves it to; returns that activity once it finished. */
    private static Activity view(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LightSchemeActivity.class.getName(), target);
        Activity scheme = Robolectric.buildActivity(LightSchemeActivity.class, intent).setup().get();
        assertTrue(scheme.isFinishing());
        return scheme;
    }

    @Test
    public void urlReachesTheCallbacksOrTheMemoryConfigAndTheMainPageComesUp() throws Exception {
        Activity home = StartApp.launch();
        final List<String> urls = new ArrayList<String>();
        ISchemeCallBack callBack = new ISchemeCallBack() {
            @Override
            public void onResult(String url, Bundle extras) {
                urls.add(url);
            }
        };
        SchemeUtils.addSchemeCallBack(callBack);
        Activity scheme = view("wellebex://open?gmu://stock_rank#hsrank");
        SchemeUtils.removeSchemeCallBack(callBack);
        assertEquals("[wellebex://open?gmu://stock_rank#hsrank]", urls.toString());
        assertNotEquals("wellebex://open?gmu://stock_rank#hsrank", HybridCore.getInstance().readMemoryConfig("url"));
        // The main page comes up and opens the link's page, its page id kept.
        Activity main = StartApp.startNext(scheme);
        GmuConfig rank = StartApp.startNext(main).getIntent().getParcelableExtra("bundle_key_gmu_config");
        assertEquals("沪深排行", rank.getNavigationBar().getString("title"));

        // With no callback the URL waits in the memory config; the app is started afresh on its main page, which
        // opens the link's page once.
        scheme = view("wellebex://open?gmu://search");
        assertEquals("wellebex://open?gmu://search", HybridCore.getInstance().readMemoryConfig("url"));
        main = StartApp.startNext(scheme);
        assertTrue(main instanceof GMUActivity);
        assertTrue(((GMUActivity) main).getTabBarGroup().isShown());
        assertTrue(StartApp.startNext(main) instanceof QiiQuoteStockSearchActivity);
        assertNull(shadowOf(StartApp.launch()).getNextStartedActivity());

        // A link to the main page opens nothing over it.
        main = StartApp.startNext(view("wellebex://open?gmu://main"));
        assertTrue(main instanceof GMUActivity);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A link to a page that template.xml doesn't define opens nothing, and the main page stays up.
        main = StartApp.startNext(view("wellebex://open?gmu://nosuchpage"));
        assertTrue(((GMUActivity) main).getTabBarGroup().isShown());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With pages open over the main page, the main page is brought forward, marked as opened from outside.
        GmuManager.getInstance().openGmu(main, "gmu://main");
        StartApp.startNext(main);
        Intent front = shadowOf(view("wellebex://open?gmu://mystock")).getNextStartedActivity();
        assertEquals(GMUActivity.class.getName(), front.getComponent().getClassName());
        assertTrue(front.getBooleanExtra("isFromNotifacation", false));
    }
}
