/*
 * Turns AntiHijackingUtil on, launches the main GMUActivity and puts another app's process in the
 * foreground through the activity manager shadow. Pausing the page then makes the util's delayed
 * check show a toast with the app name. A pause followed straight away by a resume must not add
 * another toast. The @After hook switches the util off again.
 */
package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The hijack warning, switched on here (the app ships it off): a page left for another app warns. */
@RunWith(RobolectricTestRunner.class)
public class AntiHijackingUtilTest {

    @After
    public void switchOff() {
        AntiHijackingUtil.setEnable(false);
    }

    /** Waits past the util's 100 ms delay and runs what it posted. */
    private static void waitForTheCheck() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingAPageForAnotherAppWarnsAndComingBackInTimeDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AntiHijackingUtil.setEnable(true);
        // The package's launch intent opens GMUActivity, and setup drives it to resumed.
        ActivityController<GMUActivity> home = Robolectric.buildActivity(GMUActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Another app's activity comes to the front over the page.
        RunningAppProcessInfo other = new RunningAppProcessInfo("com.example.other", Process.myPid() + 1, null);
        other.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        other.processState = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        home.pause();
        waitForTheCheck();
        assertEquals(AppConfig.getAppName() + "切换至后台运行", ShadowToast.getTextOfLatestToast());

        // Resume, pause, then resume again before the check runs: the count stays at 1, the first
        // toast only.
        home.resume().pause().resume();
        waitForTheCheck();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
