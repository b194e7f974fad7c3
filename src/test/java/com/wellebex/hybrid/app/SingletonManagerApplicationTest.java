/*
 * Checks the uncaught-exception handler the app installs at start by calling it directly with a
 * made-up crash. A default handler set before the class is in place when the app installs its own,
 * and it records what is passed on to it. The AlarmManager shadow records the alarm and then
 * throws Scheduled, so the handler stops right after scheduling instead of ending the process.
 * Catching Scheduled shows the foreground path ran. A background crash must reach the earlier
 * handler and schedule nothing.
 */
package com.wellebex.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Process;

import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

/** The crash handler the app start installs: a crash in the foreground schedules the app's relaunch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingletonManagerApplicationTest.AlarmStopsTheHandler.class)
public class SingletonManagerApplicationTest {

    /** Right after its alarm the handler ends the process; here the alarm is kept and the handler stopped there. */
    @Implements(AlarmManager.class)
    public static class AlarmStopsTheHandler extends ShadowAlarmManager {
        @Implementation
        @Override
        protected void setExact(int type, long triggerAtTime, PendingIntent operation) {
            // The alarm is recorded before throwing, so it can be read after the catch.
            super.setExact(type, triggerAtTime, operation);
            throw new Scheduled();
        }
    }

    /**
     * A type of its own, so the catch cannot be met by any other runtime exception from the
     * handler.
     */
    static class Scheduled extends RuntimeException {
    }

    private static Throwable handedOn;

    /** The handler that the app finds at its start: a background crash goes on to it. */
    @BeforeClass
    public static void systemHandler() {
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> handedOn = ex);
    }

    private static Throwable crash(Application app, int importance) {
        // An entry with this app's package and pid, so the handler reads the importance given here
        // for its own process.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Throwable crash = new RuntimeException("test crash");
        // The default handler looked up now is the one the app installed over systemHandler's.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        return crash;
    }

    @Test
    public void foregroundCrashSchedulesARelaunchOfTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The same instance arrives unchanged at the earlier handler, and no alarm is scheduled.
        assertSame(crash(app, RunningAppProcessInfo.IMPORTANCE_BACKGROUND), handedOn);
        assertNull(alarms.peekNextScheduledAlarm());

        try {
            crash(app, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            fail("no relaunch scheduled");
        } catch (Scheduled expected) {
        }
        // Unlike peek, this takes the alarm off the shadow's list.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // From SDK 31 on a PendingIntent must say whether it is mutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // Firing the alarm's intent starts GMUActivity, the app's launch activity.
        alarm.operation.send();
        assertEquals(GMUActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
