/*
 * Opens the quote settings pages of the launched app and checks what each one stores in the "gmu"
 * shared preferences. It also checks which local broadcasts a page sends and what the home shows
 * afterwards. Pages are opened with GmuManager, then built from the intent the opener queued and
 * taken through setup. The touch helpers send down, move and up events and idle the main looper
 * after each, to drag list rows by their handle and to slide seek bars. A receiver registered
 * before each test records the actions of the quote-list and K-line-list broadcasts for the tests
 * to check.
 */
package com.wellebex.quotationgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.pullrefresh.XScrollView;
import com.wellebex.quotationgmu.adapter.EditKlineListAdapter;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.template.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quote settings pages from the running app: K-line parameters, indicator list, quote tab order, quote settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuoteSettingsPagesTest {
    /**
     * Launched afresh before each test. Pages are opened from it, and two tests also check its tab
     * bar.
     */
    private Activity home;
    /**
     * The preferences the settings pages write to; the values are checked as strings.
     */
    private SharedPreferences gmu;
    /**
     * Action names in the order they arrive. JUnit makes a new instance for each test, so the list
     * starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void startApp() throws Exception {
        home = StartApp.launch();
        gmu = home.getSharedPreferences("gmu", Context.MODE_PRIVATE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these two actions are recorded.
        IntentFilter filter = new IntentFilter("qii.change.my.quote.list.Action");
        filter.addAction("qii.change.my.kline.list.Action");
        LocalBroadcastManager.getInstance(home).registerReceiver(receiver, filter);
    }

    /** Starts the page that {@code from} opened last, as the system would. */
    private static ActivityController<GMUActivity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup takes the page through create, start and resume. The looper is then idled so that
        // work the page posts runs before the test reads its views.
        ActivityController<GMUActivity> page = Robolectric.buildActivity(GMUActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static ActivityController<GMUActivity> open(Activity from, String url) {
        GmuManager.getInstance().openGmu(from, url);
        return next(from);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // The looper is idled after each event so that anything the view posts runs before the
        // next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the row at {@code from} by its handle onto the row at {@code to} in one move. */
    private static void drag(ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.dragId);
        // x is the handle's horizontal centre, and each y lies 5 px below the top of a row, so the
        // down, the move and the up all land inside rows.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + 5);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(to).getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(to).getTop() + 5);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void macdRowOpensItsParametersADragIsStoredOnLeavingAndRestoreWritesTheDefaults() {
        GMUActivity list = open(home, "gmu://editkline").get();
        ListView rows = (ListView) list.findViewById(R.id.MyklineEditList);
        // Row 1's settings button opens the MACD parameter page.
        rows.getChildAt(1).findViewById(R.id.kline_item_set).performClick();
        ActivityController<GMUActivity> controller = next(list);
        GMUActivity page = controller.get();

        assertEquals("MACD设置", page.getHeader().getTitle().toString());
        assertEquals("12/26/9", text(page, R.id.edit_item_1) + "/" + text(page, R.id.edit_item_2) + "/" + text(page, R.id.edit_item_3));
        assertEquals("短周期", text(page, R.id.text_change_1));
        // MACD has three parameters, so the fourth parameter row is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.textvisib_1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rela_4).getVisibility());

        // Dragging the first slider to its end (40) pushes the second parameter above it.
        View slider = page.findViewById(R.id.progress_1);
        // The slide goes from the bar's middle to its right edge. The first value becomes 40, the
        // second becomes 41 and the third keeps 9.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), 5);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), 5);
        assertEquals("40/41", text(page, R.id.edit_item_1) + "/" + text(page, R.id.edit_item_2));
        // The values are stored on pause, not while sliding.
        controller.pause();
        assertEquals("40/41/9", gmu.getString("MACD_1", "") + "/" + gmu.getString("MACD_2", "") + "/" + gmu.getString("MACD_3", ""));

        controller.resume();
        // The header's right button restores 12/26/9, both on screen and in the preferences.
        page.getHeader().getRightBtn1().performClick();
        assertEquals("12/26/9", text(page, R.id.edit_item_1) + "/" + text(page, R.id.edit_item_2) + "/" + text(page, R.id.edit_item_3));
        assertEquals("12/26/9", gmu.getString("MACD_1", "") + "/" + gmu.getString("MACD_2", "") + "/" + gmu.getString("MACD_3", ""));
    }

    @Test
    public void indicatorListStoresItsOrderFlagsAndPriceModeOnLeaving() {
        ActivityController<GMUActivity> controller = open(home, "gmu://editkline");
        GMUActivity page = controller.get();
        ListView rows = (ListView) page.findViewById(R.id.MyklineEditList);
        // MACD and RSI off, then MACD over two rows: each flag stays with its indicator.
        rows.getChildAt(1).findViewById(R.id.kline_item_switch).performClick();
        rows.getChildAt(3).findViewById(R.id.kline_item_switch).performClick();
        // Row 1, MACD, is dropped onto row 3. Before the drag the rows are 成交量, MACD, KDJ, RSI;
        // after it they are 成交量, KDJ, RSI, MACD.
        drag(rows, 1, 3);
        page.findViewById(R.id.kline_set).performClick();
        page.findViewById(R.id.text_bufuquan).performClick();
        page.findViewById(R.id.kline_view_switch).performClick();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();

        // Each list stores every entry behind a "<>". The index list keeps each item's original
        // position, so 0, 2, 3, 1 traces the move above, and K线均线 stores "null". The flags follow
        // their items, so RSI is false at position 2 and MACD at position 3.
        assertEquals("<>成交量<>KDJ<>RSI<>MACD<>BOLL<>W%R<>BIAS<>ASI<>VR<>DMA<>PSY<>OBV<>CCI<>K线均线", gmu.getString("mKlineList", ""));
        assertEquals("<>0<>2<>3<>1<>4<>5<>6<>7<>8<>9<>10<>11<>12<>null", gmu.getString("mKlineListIndex", ""));
        assertEquals("<>true<>true<>false<>false<>true<>true<>true<>true<>true<>true<>true<>true<>true<>true",
                gmu.getString("mKlineListBoolean", ""));
        // The bufuquan option is stored as "0" in qianfuquan, and the view switch as "off".
        assertEquals("0", gmu.getString("qianfuquan", ""));
        assertEquals("off", gmu.getString("mKlineOnOrOff", ""));
        assertTrue(broadcasts.contains("qii.change.my.kline.list.Action"));

        // Opened again, the list comes back in the stored order with its flags.
        ListView again = (ListView) open(home, "gmu://editkline").get().findViewById(R.id.MyklineEditList);
        assertEquals("MACD", again.getAdapter().getItem(3));
        // The checked states are read from the adapter's static list after the page is reopened.
        assertEquals(false, EditKlineListAdapter.getCheckedStates().get(3));
    }

    @Test
    public void theHomesEditIconOpensTheTabEditorWhoseNewOrderIsStoredBroadcastAndShownByTheHome() throws Exception {
        // A home that was left before no longer hears the new order.
        Robolectric.buildActivity(GMUActivity.class, home.getIntent()).setup().pause().stop().destroy();
        home.findViewById(R.id.edit_quota).performClick();
        ActivityController<GMUActivity> controller = next(home);
        GMUActivity page = controller.get();
        assertEquals("行情显示设置", page.getHeader().getTitle().toString());
        // Row 4 (基金) is dropped onto row 1, which gives the order 自选, 基金, 沪深, 港股, 美股.
        drag((ListView) page.findViewById(R.id.MyquoteEditList), 4, 1);
        page.getHeader().getRightBtn1().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("<>自选<>基金<>沪深<>港股<>美股", gmu.getString("mQuotelist", ""));
        // The flag list follows the new order, and only the second entry, 基金, is true.
        assertEquals("<>false<>true<>false<>false<>false", gmu.getString("mQuotelistnewFunctionFlag", ""));
        assertTrue(broadcasts.contains("qii.change.my.quote.list.Action"));
        // Saving also closes the editor.
        assertTrue(page.isFinishing());
        // The home rebuilt its tab bar in the new order, and a button shows its own tab; so does the next start.
        List<String> order = Arrays.asList("自选", "基金", "沪深", "港股", "美股");
        assertEquals(order, tabs(home));
        ((ViewGroup) home.findViewById(R.id.qii_quote_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second button now shows the fund tab, whose content has an 上证ETF label.
        assertTrue(RankPagesTest.titled(QuoteHomeTest.visible(home.getWindow().getDecorView(), XScrollView.class), "上证ETF") != null);
        // A new launch reads the same stored order.
        assertEquals(order, tabs(StartApp.launch()));

        ListView again = (ListView) open(home, "gmu://editquote").get().findViewById(R.id.MyquoteEditList);
        assertEquals("基金", again.getAdapter().getItem(1));

        // an order saved when the home had fewer tabs lists just the saved ones
        gmu.edit().putString("mQuotelist", "<>自选<>沪深").putString("mQuotelistindex", "<>0<>2")
                .putString("mQuotelistnewFunctionFlag", "<>false<>false").commit();
        again = (ListView) open(home, "gmu://editquote").get().findViewById(R.id.MyquoteEditList);
        // The editor lists only the two saved entries, not every tab.
        assertEquals(2, again.getAdapter().getCount());
    }

    private static List<String> tabs(Activity home) {
        List<String> tabs = new ArrayList<String>();
        RankPagesTest.texts(home.findViewById(R.id.qii_quote_bar), tabs);
        return tabs;
    }

    @Test
    public void aRefreshTimeChosenIsStoredAndAppliedToTheTimerAndPushFollowsTheSubscriptionChoice() {
        ActivityController<GMUActivity> controller = open(home, "gmu://quoteset");
        RecyclerView prefs = find(controller.get().getWindow().getDecorView(), RecyclerView.class);
        // Robolectric's network is mobile: the mobile refresh time is the one in force.
        pick(prefs, 0, "10秒");
        assertEquals("10", home.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE)
                .getString("qii_settings_quote_refresh_time_gsm", ""));
        // Row 2 is the push subscription choice, stored as "open" or "close" in the app config.
        pick(prefs, 2, "开启");
        assertEquals("open", AppConfig.getConfig("LEVEL1_SUBS"));
        pick(prefs, 2, "关闭");
        assertEquals("close", AppConfig.getConfig("LEVEL1_SUBS"));

        controller.pause();
        final int[] ticks = {0};
        QWTimer.ITimerCallback callback = new QWTimer.ITimerCallback() {
            @Override
            public void onTimer() {
                ticks[0]++;
            }

            @Override
            public void setTimerInterval() {
            }
        };
        QWTimer.getInstance().register(callback);
        // Nothing fires in 9.9 s and exactly one tick comes by 10 s, so the timer runs on the
        // 10-second interval that was chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(0, ticks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ticks[0]);
        // The callback is removed so that it does not keep counting ticks.
        QWTimer.getInstance().remove(callback);
    }

    /** Taps the preference at {@code row} and then the option {@code option} in the list it shows. */
    private static void pick(RecyclerView prefs, int row, String option) {
        prefs.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Each option is compared with equals, and every match is clicked because the loop has
            // no break.
            if (option.equals(options.getAdapter().getItem(i))) {
                // Only the position and the id are passed; the view is null.
                options.performItemClick(null, i, options.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an option must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Unlike QuoteHomeTest.visible, this search ignores visibility and returns the first match in
     * depth-first order.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
