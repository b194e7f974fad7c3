package com.wellebex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.wellebex.hybrid.app.SingletonManagerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: the manifest's application starts, and the linked resources keep the first commit's ids. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void applicationStartsAndInstallsItsCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(app instanceof SingletonManagerApplication);
    }

    @Test
    public void resourcesGetTheIdsOfTheFirstCommitsRClasses() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(0x7f100027, com.wellebex.hsglide.R.string.app_name);
        assertEquals("com.wellebex.template:string/app_name", res.getResourceName(com.wellebex.hsglide.R.string.app_name));
        assertEquals(R.string.app_name, com.wellebex.hsglide.R.string.app_name);
        assertEquals("com.wellebex.template:dimen/wheeltextsize",
                res.getResourceName(com.wellebex.jsnative.R.dimen.wheeltextsize));
    }
}
