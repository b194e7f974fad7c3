/*
 * Pins resource linking: a library module's string constant must equal the app's own constant,
 * keep a fixed numeric id and resolve to a name in the app's package, and another library's dimen
 * must also resolve under the app's package.
 */
package com.wellebex.template;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: the linked resources keep the first commit's ids. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesGetTheIdsOfTheFirstCommitsRClasses() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // A fixed numeric id, so any relinking that renumbers strings breaks this line.
        assertEquals(0x7f100027, com.wellebex.hsglide.R.string.app_name);
        assertEquals("com.wellebex.template:string/app_name", res.getResourceName(com.wellebex.hsglide.R.string.app_name));
        assertEquals(R.string.app_name, com.wellebex.hsglide.R.string.app_name);
        assertEquals("com.wellebex.template:dimen/wheeltextsize",
                res.getResourceName(com.wellebex.jsnative.R.dimen.wheeltextsize));
    }
}
