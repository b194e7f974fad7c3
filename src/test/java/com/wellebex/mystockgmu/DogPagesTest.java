/*
 * Opens the Dog setting and history pages through `GmuManager` from the launched home activity as
 * a given uid, rebuilding the started intent into a `GMUActivity` controller so the test can later
 * drive the lifecycle itself. The pages fetch off the main thread, so `await` alternates idling
 * the main looper with short sleeps until a condition holds. The settings tests check that the
 * server's pattern is shown, that a tap changes the label and backgrounds, and that leaving the
 * page stores the tapped pattern, or that an unreachable server leaves the stored preference
 * alone. The history test reads the adapter rows, compares pixels to prove the date header is
 * pinned, and checks the empty view for a second user.
 */
package com.wellebex.mystockgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.template.StartApp;
import com.wellebex.template.TestTemplateApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Dog signal pages from the running app, against the "fstock" signal server stand-in (data: fstock_signals.json). */
@RunWith(RobolectricTestRunner.class)
public class DogPagesTest {
    private Activity home;

    @Before
    public void startApp() throws Exception {
        home = StartApp.launch();
    }

    /** Opens the page as the signed-in user; the wrapper's controller lets the test leave it as the system would. */
    private ActivityController<GMUActivity> open(String gmu, String uid) {
        // The uid must be set before opening because the page loads that user's data; here user
        // 10001 has signals and 10002 has none.
        AppConfig.setConfig("uid", uid);
        GmuManager.getInstance().openGmu(home, gmu);
        // Takes the intent `openGmu` started from home; `setup()` runs create, start and resume,
        // and the returned controller is kept for the later pause, stop and destroy.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GMUActivity.class, next).setup();
    }

    /** The pages load on background threads and show the result on the main thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, before the final assertion.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void settingsShowTheServersPatternAndLeavingStoresTheTappedOne() throws Exception {
        ActivityController<GMUActivity> page = open("gmu://dog_setting", "10002");
        final GMUActivity activity = page.get();
        final TextView selected = (TextView) activity.findViewById(R.id.text_selected);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "早晨之星".equals(selected.getText().toString());
            }
        });
        // Compares `ConstantState`s because each `getDrawable` call returns a new `Drawable`;
        // equal states mean the same resource.
        assertEquals(activity.getResources().getDrawable(R.drawable.rela_img_selected_2).getConstantState(),
                activity.findViewById(R.id.relas_6).getBackground().getConstantState());

        // The label and backgrounds change immediately on the tap, but the server still holds
        // "zczx" until the page is left.
        activity.findViewById(R.id.relas_2).performClick();
        assertEquals("MACD", selected.getText().toString());
        assertEquals(activity.getResources().getDrawable(R.drawable.rela_bg_un).getConstantState(),
                activity.findViewById(R.id.relas_6).getBackground().getConstantState());
        assertEquals("zczx", TestTemplateApplication.signalServer.getPattern("10002"));

        activity.getHeader().getBackBtn().performClick();
        assertTrue(activity.isFinishing());
        // Only after the back click and the controller's pause, stop and destroy does the server's
        // pattern change to "macd", and it changes asynchronously, hence the wait.
        page.pause().stop().destroy();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "macd".equals(TestTemplateApplication.signalServer.getPattern("10002"));
            }
        });
    }

    @Test
    public void settingsKeepTheStoredPatternWhenTheServerCannotBeReached() throws Exception {
        SharedPreferences settings = home.getSharedPreferences("gmu", Context.MODE_PRIVATE);
        // Stores "zczx" under "selected" in the "gmu" preferences before opening, so it is the
        // value the page must fall back on.
        settings.edit().putString("selected", "zczx").commit();
        // Appending a path to the front URL makes the page's fetch fail.
        AppConfig.setConfig("fstock_front_url", AppConfig.getConfig("fstock_front_url") + "/nosuch");
        GMUActivity activity = open("gmu://dog_setting", "10002").get();
        // the page's fetch runs on the serial executor; this runs after it
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // Once the latch counts down, the fetch queued before it has finished; idling then
        // delivers whatever it posted to the main thread.
        assertTrue(fetched.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // With the fetch failed, the label still shows the stored pattern, the same one the first
        // test shows for "zczx", and the preference is unchanged.
        assertEquals("早晨之星", ((TextView) activity.findViewById(R.id.text_selected)).getText().toString());
        assertEquals("zczx", settings.getString("selected", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h180dp")
    public void historyListsTheSignalsUnderDateHeadersNewestFirstOrShowsTheEmptyView() throws Exception {
        // Native graphics and a 360×180dp screen give the list real pixels and a height small
        // enough for it to scroll.
        GMUActivity activity = open("gmu://dog_history", "10001").get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> rows = new ArrayList<String>();
        // Each row is recorded as its type and text: 1 marks a date header, 0 a signal whose text
        // joins the stock name, pattern and direction with "<>".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Bean bean = (Bean) list.getAdapter().getItem(i);
            rows.add(bean.getType() + ":" + bean.getText());
        }
        // The "ctxt" signal is left out; a signal without a direction reads "null".
        assertEquals(Arrays.asList("1:2024-01-05", "0:贵州茅台<>macd<>卖出", "1:2024-01-04", "0:万科A<>kdj<>买入",
                "1:2024-01-03", "0:恒生电子<>rsi<>买入", "0:浦发银行<>rsi<>null"), rows);
        // Position 1 is the first signal row, under the first date header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("贵州茅台", ((TextView) row.findViewById(R.id.dog_history_stock_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rela_dog_null).getVisibility());

        // scrolled into the second date's rows, that date's row is pinned at the top
        list.setSelectionFromTop(3, -10);
        shadowOf(Looper.getMainLooper()).idle();
        View date = list.getAdapter().getView(2, null, list);
        // A height spec of 0 is `UNSPECIFIED`, so the header takes its natural height at the
        // list's exact width.
        date.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
        date.layout(0, 0, list.getWidth(), date.getMeasuredHeight());
        Bitmap top = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(top));
        Bitmap expected = Bitmap.createBitmap(list.getWidth(), date.getHeight(), Bitmap.Config.ARGB_8888);
        date.draw(new Canvas(expected));
        assertEquals(3, list.getFirstVisiblePosition());
        // With position 3 first visible, header row 2 cannot be on screen as a normal row, so a
        // top strip matching its rendering must be the pinned copy.
        assertTrue(expected.sameAs(Bitmap.createBitmap(top, 0, 0, list.getWidth(), date.getHeight())));

        // A second user opened from the same home shows the empty view once the fetch returns.
        final View empty = open("gmu://dog_history", "10002").get().findViewById(R.id.rela_dog_null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }
}
