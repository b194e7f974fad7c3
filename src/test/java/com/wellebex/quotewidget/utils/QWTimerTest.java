/*
 * Checks QWTimer's shared ticking on the main looper. A callback registered after the refresh
 * settings are written is called every three seconds, follows a changed interval, and is no longer
 * called once removed. The looper clock is advanced with idleFor, so the tick counts are exact.
 */
package com.wellebex.quotewidget.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.wellebex.message.net.H5Application;
import com.wellebex.quotationbase.utils.QuoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The shared timer calls its registered pages at the interval the quote settings give. */
@RunWith(RobolectricTestRunner.class)
public class QWTimerTest {
    /**
     * Counts the onTimer calls.
     */
    private int ticks;

    @Test
    public void callsRegisteredCallbacksAtTheSetInterval() {
        Context context = RuntimeEnvironment.getApplication();
        H5Application.getInstance().setApplicationContext(context);
        // Both network settings are 3, so the interval is 3 seconds whichever one
        // QuoteUtils.getRefreshTime reads. commit writes synchronously, before the timer is
        // registered.
        context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE).edit()
                .putString("qii_settings_quote_refresh_time_gsm", "3")
                .putString("qii_settings_quote_refresh_time_wifi", "3").commit();
        QWTimer.ITimerCallback page = new QWTimer.ITimerCallback() {
            @Override
            public void onTimer() {
                ticks++;
            }

            @Override
            public void setTimerInterval() {
                // Applies the interval from the settings when the timer asks for it.
                QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
            }
        };
        QWTimer.getInstance().register(page);

        // At 2.9 s there is no tick and at 3.0 s the first one comes; six more seconds, to 9 s,
        // bring two more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, ticks);

        // At a 1-second interval, two more seconds add two ticks.
        QWTimer.getInstance().setTimerInteval(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, ticks);

        QWTimer.getInstance().remove(page);
        // After removal no tick arrives in ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(5, ticks);
    }
}
