/*
 * Drives the landscape stock detail page end to end under Robolectric. Each test launches the home
 * activity and opens the page through the gmu router or a search row. It then reads the page's
 * private fields by reflection to tell when asynchronous quote data has arrived. await sleeps and
 * drains the main looper in turns so that replies posted from background threads get handled.
 * start builds the page from the caller's last fired intent and waits for a realtime snapshot.
 * Expected strings and colours are computed from the same view models and format utilities the
 * page uses.
 */
package com.wellebex.stockdetaillandscapegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity;
import com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivityTest;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.widget.Qw5DayTrendViewTouchable;
import com.wellebex.quotewidget.widget.QiiFundNetWorthWidget;
import com.wellebex.quotewidget.widget.QiiKlineLandscapeWidget;
import com.wellebex.quotewidget.widget.QiiTrendLandscapeWidget;
import com.wellebex.template.StartApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The landscape stock detail (gmu://stock_detail) from the app's start, fed by the quote-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class QiiQuoteStockLandscapeActivityTest {
    /**
     * Launcher activity, rebuilt before each test; open() routes from it, so the page's intent is
     * recorded on its shadow.
     */
    private Activity home;

    @Before
    public void startApp() throws Exception {
        // StartApp.launch builds the activity named by the launcher intent and idles the main
        // looper once, so startup work has run before any page is opened.
        home = StartApp.launch();
    }

    private static QiiQuoteStockLandscapeActivity start(Activity from) throws Exception {
        // Pops the most recent intent that from fired, so the page is built with the stockCode,
        // stockName and stocktype extras it was routed with.
        Intent intent = shadowOf(from).getNextStartedActivity();
        final QiiQuoteStockLandscapeActivity page = Robolectric.buildActivity(QiiQuoteStockLandscapeActivity.class, intent)
                .setup().get();
        // setup() only drives the lifecycle to resumed; the quote reply comes later, so this polls
        // until the page's realtime field is set before any test reads the header.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(page, "mStockRealtime") != null;
            }
        });
        return page;
    }

    /** Opens the page as the lists do: gmu://stock_detail {stockCode, stockName, stocktype}. */
    private QiiQuoteStockLandscapeActivity open(String code, String name, String type, Bundle extras) throws Exception {
        // openGmu fires an intent from home, and start picks it off home's shadow; extras is null
        // in most tests or a Bundle of flags such as level2_config.
        GmuManager.getInstance().openGmu(home, "gmu://stock_detail",
                new JSONObject().put("stockCode", code).put("stockName", name).put("stocktype", type), extras);
        return start(home);
    }

    /**
     * Polls done about every 10 ms for up to 10 s of wall time, failing with "no answer" past the
     * deadline; each round sleeps so background threads can reply, then idles the main looper so
     * what they posted runs. If done is already true it returns without idling.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object page, String field) {
        // Unchecked cast to whatever type the caller assigns, so a wrong field name or type fails
        // only at run time.
        return (T) ReflectionHelpers.getField(page, field);
    }

    /**
     * Gathers the text of every shown TextView depth first, a parent before its children; the
     * header checks depend on this order, e.g. index 0 the name and 1 the code.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition ends the loop at once for plain views, so a
        // leaf adds at most its own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first descendant TextView, depth first, whose text equals text exactly, or null;
     * view itself is never compared.
     */
    private static View withText(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            View found = withText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The focus bar's item i: its text and its value's colour. */
    private static String focusText(Activity page, int i) {
        // Callers use item 0 for the time, 1 for the price and 4 for the volume or compared close.
        return ((TextView) ((ViewGroup) page.findViewById(R.id.qii_quote_focus_info)).getChildAt(i)).getText().toString();
    }

    private static int focusColor(Activity page, int i) {
        // The cast requires a styled text; the last ForegroundColorSpan is taken as the value's
        // colour, so a label coloured before its value still yields the value's colour. An item
        // with no colour span throws on spans[-1].
        Spanned text = (Spanned) ((TextView) ((ViewGroup) page.findViewById(R.id.qii_quote_focus_info)).getChildAt(i)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    private static void touch(View view, int action) {
        // Sends one event at a quarter of the width and a third of the height, e.g. (100, 100) on
        // a 400 by 300 px chart; DOWN and UP use the same point, so no move is seen between them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 4f,
                view.getHeight() / 3f, 0));
    }

    @Test
    public void aSearchRowOpensTheStocksHeaderAndTrendWithTicksThatTheTimerRefreshesAndALongPressShowsTheFocusBar()
            throws Exception {
        GmuManager.getInstance().openGmu(home, "gmu://search", null, null);
        QiiQuoteStockSearchActivity search = Robolectric.buildActivity(QiiQuoteStockSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Types "600" with the search test's helper; row 1 is clicked, which the header checks
        // below expect to be the stock coded 600036.SS.
        ListView rows = QiiQuoteStockSearchActivityTest.type(get(search, "mQwSearchView"), "600", 4);
        // Gives the list a freshly made view for position 1 and id 1, so its item click listener
        // runs as for a tap on the second row and the search page fires the detail intent.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        final QiiQuoteStockLandscapeActivity page = start(search);

        // the header: the row's stock with the snapshot's price and the four default fields
        RealtimeViewModel snapshot = new RealtimeViewModel();
        // The expected strings are formatted from the page's own snapshot by the same code as the
        // header, not written out by hand.
        snapshot.setRealtime(get(page, "mStockRealtime"));
        // Indexes 2, 4 and 7 rely on the depth-first order from texts; the entries in between are
        // not checked.
        List<String> header = texts(page.findViewById(R.id.realtime_widget));
        assertEquals("招商银行", header.get(0));
        assertEquals("600036.SS", header.get(1));
        assertEquals(QWFormatUtils.formatPrice(snapshot.getStock(), snapshot.getNewPrice()), header.get(2));
        assertEquals("成交量 " + snapshot.getTotalVolumeStr(), header.get(4));
        assertEquals("昨收 " + QWFormatUtils.formatPrice(snapshot.getStock(), snapshot.getPreClosePrice()), header.get(7));
        // A-shares: no net-value tab; the trend tab with its tick list
        assertNull(page.findViewById(R.id.hlsdlg_qii_bar_fund_net_worth_button));
        final QiiTrendLandscapeWidget trend = get(page, "mTrendWidget");
        final TrendViewModel model = get(page, "mTrendViewModel");
        // Both the minute points and the tick list must be non-empty before the screenshot is
        // drawn.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getTrendsCount() > 0 && trend.getTradeDetailList().getCount() > 0;
            }
        });
        // Draws the page into target/landscape/stock_detail.png; NATIVE graphics mode makes the
        // canvas produce real pixels.
        writeScreen(page, "stock_detail");
        assertTrue(trend.isShown());

        // the stand-in's clock moves a minute a second: the page's timer brings the new minutes and ticks
        final int minutes = model.getTrendsCount(), ticks = trend.getTradeDetailList().getCount();
        // The real sleep lets the server's clock pass a minute; idleFor then moves the looper's
        // clock 5 s so delayed messages due in that window, such as the page's timer, run.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getTrendsCount() > minutes && trend.getTradeDetailList().getCount() > ticks;
            }
        });

        // a long press on the chart shows the focus bar in the tab bar's place; letting go brings the tabs back
        View chart = trend.getTrendView();
        touch(chart, MotionEvent.ACTION_DOWN);
        // Holding past the long-press timeout, with a 100 ms margin and no UP in between, lets the
        // view's long-press callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(page.findViewById(R.id.qii_quote_focus_info).isShown());
        assertTrue(!page.findViewById(R.id.qii_quote_bar).isShown());
        // The time must read as hh:mm.
        assertTrue(focusText(page, 0).matches("\\d\\d:\\d\\d"));
        assertTrue(focusText(page, 1).startsWith("价格 "));
        // No idling after UP, so the tab bar must come back within the touch handling itself.
        touch(chart, MotionEvent.ACTION_UP);
        assertTrue(page.findViewById(R.id.qii_quote_bar).isShown());
    }

    /** Bars by date and time, none twice. */
    private static void inOrder(List<StockKline.Item> items) {
        for (int i = 1; i < items.size(); i++) {
            StockKline.Item a = items.get(i - 1), b = items.get(i);
            assertTrue(a.getDate() < b.getDate() || a.getDate() == b.getDate() && a.getTime() < b.getTime());
        }
    }

    /** The stand-in's clock moves on and the timer refreshes: after each round the last bar's close is the header's price. */
    private static void followsTheTimer(final QiiQuoteStockLandscapeActivity page, final KlineViewModel bars) throws Exception {
        // Three rounds, each a real second plus a 5 s looper advance to fire the timer. The last
        // bar's close must then equal the snapshot's price exactly, since it is compared with ==.
        // A repeated order check shows that the refreshed last bar was not added twice.
        for (int round = 0; round < 3; round++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            await(() -> {
                List<StockKline.Item> items = bars.getStockDatas();
                // The snapshot is fetched by reflection on each poll so that the page's current
                // object is compared; the bar list is taken to be non-empty.
                return items.get(items.size() - 1).getClosePrice() == ((Realtime) get(page, "mStockRealtime")).getNewPrice();
            });
            inOrder(bars.getStockDatas());
        }
    }

    @Test
    public void fiveDayAndKlineTabsDrawTheirDataTheirFocusIsRightAndTheLastTabReopens() throws Exception {
        final QiiQuoteStockLandscapeActivity page = open("600036", "招商银行", "XSHG.ESA.M", null);

        // 5-day: a day is the sessions' 240 minutes; a day's first point shows its own volume, in lots
        page.findViewById(R.id.hlsdlg_qii_bar_5daytrend_button).performClick();
        // More than 960 points is more than four 240-minute days, i.e. data into the fifth; the
        // null check covers the field before the tab sets it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TrendViewModel days = get(page, "m5DayTrendViewModel");
                return days != null && days.getTrendsCount() > 960;
            }
        });
        TrendViewModel days = get(page, "m5DayTrendViewModel");
        List<StockTrend.Item> items = days.getTrends().getItems();
        // Index 239 is the first day's last minute and 240 the second day's first, so their
        // display dates must differ.
        assertTrue(items.get(240).getDay5TrendDipPlayDate() > items.get(239).getDay5TrendDipPlayDate());
        Qw5DayTrendViewTouchable.ITrendEvent focus = get(page, "m5DayTrend5EDDvent");
        for (int index = 240; index <= 241; index++) {
            // Calls the page's focus handler directly instead of touching the chart.
            focus.onFocus(index, days, (Qw5DayTrendViewTouchable) get(page, "m5DayTrendView"));
            // Volumes add up through a day: index 240 opens a day and keeps its own value, while
            // 241 takes its difference from 240. Dividing by 100 turns shares into lots, e.g.
            // 15000 after 12000 is 3000 shares, shown as 30 lots.
            long volume = items.get(index).getVol() - (index == 240 ? 0 : items.get(index - 1).getVol());
            assertEquals("成交量 " + QWFormatUtils.formatStockVolume(days.getStock(), volume / 100f), focusText(page, 4));
        }

        // day, week, month and minute K-lines load their bars
        int[] tabs = {R.id.hlsdlg_qii_bar_kline_period_minute_1_button, R.id.hlsdlg_qii_bar_kline_period_week_button,
                R.id.hlsdlg_qii_bar_kline_period_month_button, R.id.hlsdlg_qii_bar_kline_period_day_button};
        final KlineViewModel bars = get(page, "mKlineViewModel");
        // Day is clicked last, so it is the last tab chosen, which the reopen check expects. One
        // view model serves every period, so each wait only needs a non-empty list. Only minute
        // and day bars go through followsTheTimer.
        for (int tab : tabs) {
            page.findViewById(tab).performClick();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return bars.getDataSize() > 0;
                }
            });
            assertTrue(((QiiKlineLandscapeWidget) get(page, "mKlineView")).isShown());
            if (tab != R.id.hlsdlg_qii_bar_kline_period_week_button && tab != R.id.hlsdlg_qii_bar_kline_period_month_button) {
                followsTheTimer(page, bars);
            }
        }
        // paging to the left puts the older bars in front, none twice
        final int loaded = bars.getDataSize();
        // Calls the page's left-paging handler as if the chart had scrolled to index 0; growth
        // shows a page arrived, and inOrder shows the merged list keeps one strict sequence.
        page.onLeftDataChanged(0, bars, ((QiiKlineLandscapeWidget) get(page, "mKlineView")).getKlineView());
        await(() -> bars.getDataSize() > loaded);
        inOrder(bars.getStockDatas());

        // the second day's focus compares with the first day's close
        page.onFocus(1, bars, ((QiiKlineLandscapeWidget) get(page, "mKlineView")).getKlineView());
        StockKline.Item first = bars.getStockDatas().get(0), second = bars.getStockDatas().get(1);
        // The value's colour must be the colour utility's result for the second bar's close
        // against the first bar's.
        assertEquals(QWColorUtils.getColor(second.getClosePrice(), first.getClosePrice()), focusColor(page, 4));

        // the adjusted-price switch of an A-share saves its mode
        ViewGroup modes = (ViewGroup) ((QiiKlineLandscapeWidget) get(page, "mKlineView")).getChildAt(1);
        modes.getChildAt(1).performClick();
        assertEquals("1", AppConfig.getConfig("qii_kline_mode"));
        modes.getChildAt(0).performClick();
        assertEquals("0", AppConfig.getConfig("qii_kline_mode"));

        // reopened, the page shows the last tab chosen
        QiiQuoteStockLandscapeActivity again = open("600036", "招商银行", "XSHG.ESA.M", null);
        // A second page instance must restore the day period from the saved value "day".
        assertEquals("day", AppConfig.getConfig("trendOrKMode"));
        assertTrue(((QiiKlineLandscapeWidget) get(again, "mKlineView")).isShown());
        // The reflected field comes back boxed, so it is cast to int to compare with the constant.
        assertEquals(QWQuoteBase.KLinePeroid.PEROID_DAY, (int) get(again, "mPeroid"));

        // a tab tapped while the timer's day refresh is on its way: the 5-minute list gets no day bar
        final KlineViewModel againBars = get(again, "mKlineViewModel");
        await(() -> againBars.getDataSize() > 0);
        // Starts a day refresh, then loops up to 10 s while the looper stays idle, i.e. until
        // something has been posted. The 5-minute tab is clicked before that message runs, so the
        // day reply lands after the period changed.
        again.refreshKline();
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
        }
        again.findViewById(R.id.hlsdlg_qii_bar_kline_period_minute_5_button).performClick();
        await(() -> againBars.getDataSize() > 0);
        // The check treats a time of 0 as a day bar, so every bar here must carry a time above 0.
        for (StockKline.Item item : againBars.getStockDatas()) {
            assertTrue(item.getTime() > 0);
        }
        followsTheTimer(again, againBars);
    }

    @Test
    public void aHongKongStocksTrendFollowsTheTimerToo() throws Exception {
        // Only growth of the minute count after the timer fires is checked for this market.
        QiiQuoteStockLandscapeActivity page = open("00700", "腾讯控股", "XHKG-M.ES", null);
        final TrendViewModel model = get(page, "mTrendViewModel");
        await(() -> model.getTrendsCount() > 0);
        final int minutes = model.getTrendsCount();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> model.getTrendsCount() > minutes);
    }

    @Test
    public void aFundShowsItsNetValues() throws Exception {
        final QiiQuoteStockLandscapeActivity page = open("510300", "沪深300ETF", "XSHG.ETF", null);
        page.findViewById(R.id.hlsdlg_qii_bar_fund_net_worth_button).performClick();
        final QiiFundNetWorthWidget netValues = get(page, "mFundNetWorthView");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The load counts as finished once the widget no longer needs to load its net
                // values.
                return !netValues.isNeedLoadFundNetWorthData();
            }
        });
        assertTrue(netValues.isShown());
    }

    @Test
    public void level2StaysPaidItShowsLoginThenBuyAndBuyOpensTheBuyPage() throws Exception {
        Bundle level2 = new Bundle();
        // level2_config in the extras enables the level-2 tab; with no uid set, tapping it shows
        // the not-logged-in text.
        level2.putBoolean("level2_config", true);
        QiiQuoteStockLandscapeActivity page = open("600036", "招商银行", "XSHG.ESA.M", level2);
        page.findViewById(R.id.hlsdlg_qii_bar_level2_button).performClick();
        assertTrue(texts(page.findViewById(R.id.quote_widget)).contains("您尚未登录"));

        // a logged-in user who has not paid: the buy state; buying opens the entitlement service's page
        AppConfig.setConfig("uid", "u1");
        page = open("600036", "招商银行", "XSHG.ESA.M", level2);
        page.findViewById(R.id.hlsdlg_qii_bar_level2_button).performClick();
        View level2View = page.findViewById(R.id.quote_widget);
        assertTrue(texts(level2View).contains("您尚未开通 Level-2 行情"));
        withText(level2View, "订购").performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertNotNull(buy);
        // The buy page opens through the web template, as the template-name extra shows.
        assertEquals("web", buy.getStringExtra("hl_key_template_name"));
        // "bought": the service is asked again and still says not entitled
        withText(level2View, "我已订购").performClick();
        assertTrue(texts(level2View).contains("您尚未开通 Level-2 行情"));
        // After the recheck the level-2 widget field is still unset.
        assertNull(get(page, "mLevel2LandscapeWidget"));
    }

    /**
     * Writes to target/landscape; mkdirs does nothing if the folder exists, and the stream is
     * closed even if compress throws.
     */
    private static void writeScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/landscape");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
