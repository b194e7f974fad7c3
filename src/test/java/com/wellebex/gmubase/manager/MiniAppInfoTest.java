/*
 * Checks how MiniAppInfo.generateSplashClassName picks a splash activity class for a mini-app id
 * from the running tasks that Robolectric's activity manager reports. Slots are the base class
 * name, then the same name followed by 2, 3 and so on, and tasks() replaces the task list before
 * each step.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The splash slot each mini-app gets, by the slots alive in the running tasks. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppInfoTest {
    private static final String SLOT = "com.wellebex.miniapp.LMASplashActivity";

    /** The running tasks: one per slot, based on that slot's activity. */
    private static void tasks(Context context, String... slots) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        for (String slot : slots) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(context.getPackageName(), slot);
            tasks.add(task);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    @Test
    public void eachMiniAppKeepsItsSlotAndANewOneTakesTheFirstFree() {
        Context context = RuntimeEnvironment.getApplication();
        // With no tasks running, "a" gets the base slot.
        assertEquals(SLOT, MiniAppInfo.generateSplashClassName(context, "a"));
        tasks(context, SLOT);
        // With the base slot alive in a task, the new id "b" gets slot 2.
        assertEquals(SLOT + "2", MiniAppInfo.generateSplashClassName(context, "b"));
        tasks(context, SLOT, SLOT + "2");
        // "b" asked again while slot 2 is alive keeps slot 2, and the new id "c" takes 3, the
        // first slot not alive.
        assertEquals(SLOT + "2", MiniAppInfo.generateSplashClassName(context, "b"));
        assertEquals(SLOT + "3", MiniAppInfo.generateSplashClassName(context, "c"));
        tasks(context, SLOT + "3", SLOT + "2");
        // With the base slot in no task, the new id "d" takes it, even though 2 and 3 are alive.
        assertEquals(SLOT, MiniAppInfo.generateSplashClassName(context, "d"));
    }
}
