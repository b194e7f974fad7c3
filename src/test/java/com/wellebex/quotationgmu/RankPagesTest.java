/*
 * Robolectric tests that open the ranking pages of the running app and check what their scroll
 * tables show. Each test launches the home activity, has GmuManager open a gmu URL, and builds a
 * GMUActivity from the intent that call started. Every built controller goes into the static pages
 * list, and the @After hook walks that list to pause, stop and destroy the pages. The table
 * helpers read row i of the fixed column together with row i of the scrolling column. await polls
 * a condition while running the main looper, so each assertion waits for rows that load
 * asynchronously.
 */
package com.wellebex.quotationgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.stockdetaillandscapegmu.QiiQuoteStockLandscapeActivity;
import com.wellebex.template.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The ranking pages from the running app, fed by the quote-server stand-in (stubs/standin/quote_data.txt). */
@RunWith(RobolectricTestRunner.class)
public class RankPagesTest {
    /**
     * Static because the static helpers add to it, and cleared after each test so the next test
     * does not tear down these controllers again.
     */
    private static final List<ActivityController<GMUActivity>> pages = new ArrayList<>();
    private Activity home;

    @Before
    public void startApp() throws Exception {
        // Each test gets a fresh home; open starts pages from it and reads its next started
        // intent.
        home = StartApp.launch();
    }

    /** Leaves the pages as the system would, so their timers stop (the timer outlives a test). */
    @After
    public void leavePages() {
        for (ActivityController<GMUActivity> page : pages) {
            // Chained in lifecycle order, starting from the resumed state that setup left each
            // page in.
            page.pause().stop().destroy();
        }
        pages.clear();
    }

    /**
     * Relies on openGmu starting the activity before it returns. getNextStartedActivity removes
     * and returns the oldest intent the caller has started, so an earlier unread intent would be
     * picked up instead.
     */
    private static GMUActivity open(Activity from, String gmu, JSONObject params) {
        GmuManager.getInstance().openGmu(from, gmu, params, null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static GMUActivity start(Intent intent) {
        // setup runs create, start, post-create and resume and makes the window visible, so views
        // can be found and touched at once; the controller is kept for teardown.
        ActivityController<GMUActivity> page = Robolectric.buildActivity(GMUActivity.class, intent).setup();
        pages.add(page);
        return page.get();
    }

    /**
     * Tries the condition up to 1000 times, running due main-looper work and sleeping 10 ms
     * between tries so background loaders can finish. The final assertTrue checks it once more, so
     * a condition still false after about ten seconds fails the test instead of passing silently.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Each row's texts: the fixed cell's (name, tags, code), then the scrolling cells'. */
    private static List<List<String>> rows(QwScrollTableListWidget table) {
        // The scrolling cells sit in the first child of the horizontal scroll view, and the fixed
        // cells in the first child of that scroll view's parent.
        ViewGroup moving = (ViewGroup) table.getScrollTableRefreshView().getMoveableContentHsv().getChildAt(0);
        ViewGroup fixed = (ViewGroup) ((ViewGroup) table.getScrollTableRefreshView().getMoveableContentHsv().getParent()).getChildAt(0);
        List<List<String>> rows = new ArrayList<>();
        // The row count comes from the fixed column. A missing scrolling row gives null, which
        // texts skips because null is not an instance of View.
        for (int i = 0; i < fixed.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            texts(fixed.getChildAt(i), row);
            texts(moving.getChildAt(i), row);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Depth-first in child order. Only each TextView's own visibility is checked, so hidden tags
     * drop out and change the row's length.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits for the rows and returns their names, or the values of a column counted from the row's end. */
    public static List<String> column(final QwScrollTableListWidget table, int fromEnd, final int count) throws Exception {
        // Waits for exactly count rows; a table that settles at more or fewer rows fails when the
        // await times out.
        await(() -> rows(table).size() == count);
        List<String> values = new ArrayList<>();
        for (List<String> row : rows(table)) {
            // A negative fromEnd picks the name; otherwise it picks the text fromEnd places before
            // the end. With the seven scrolling columns 最新价 to 昨收, 7 selects 最新价 and 6 selects
            // 涨跌幅, however many tags come first; 0 would index past the end.
            values.add(fromEnd < 0 ? row.get(0) : row.get(row.size() - fromEnd));
        }
        return values;
    }

    /**
     * True when no value is greater than the one before it, so ties pass and an empty or
     * one-element list counts as descending.
     */
    static boolean descending(List<String> values) {
        for (int i = 1; i < values.size(); i++) {
            if (number(values.get(i - 1)) < number(values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static double number(String text) {
        // Strips plus signs, percent signs and commas before parsing, so "+5.00%" gives 5.0 and
        // "-0.29%" gives -0.29. A text with a unit such as 亿, or "--", throws
        // NumberFormatException.
        return Double.parseDouble(text.replaceAll("[+%,]", ""));
    }

    /**
     * Returns the first TextView, depth-first, whose text starts with the prefix, or null if none
     * does. The loop condition checks for ViewGroup first, so leaves are never cast.
     */
    static View titled(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = titled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row (its fixed cell) whose name is the text. */
    private static View row(QwScrollTableListWidget table, String name) {
        // Takes the grandparent of the matching name text as the row to click. If the name is not
        // found, titled returns null and this line throws NullPointerException.
        return (View) titled(table, name).getParent().getParent();
    }

    /** A finger drag over the view, dy pixels down (negative: up). */
    static void drag(View view, float dy) {
        // All events share this down time, and their event times step 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves from the view's centre, each adding a further tenth of dy. For dy 600 the
        // finger passes y+60, y+120 and so on up to y+600, and the up event comes at 220 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs what the gesture posted, such as a refresh or a load of more rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stockRankRanksByChangeRefreshesResortsOnAHeaderTapGrowsOnPullUpAndOpensStockDetail() throws Exception {
        // as the home's 沪深 button sends it: the markets as one comma list (here with HK and US stocks: 22, over a page)
        GMUActivity page = open(home, "gmu://stock_rank#hsrank", new JSONObject().put("qii_sorting_market_type",
                "XSHG.esa,XSHE.esa,XHKG-M,XNAS.es,XNYS.es").put("sortId", "COL_PRICE_CHANGE_PERCENT").put("orderType", "desc"));
        QwScrollTableListWidget table = (QwScrollTableListWidget) page.findViewById(R.id.combining_table_view);
        // columns: 最新价 涨跌幅 涨跌 成交量 成交额 换手率 昨收
        assertTrue(descending(column(table, 6, 20)));
        final TextView index = (TextView) page.findViewById(R.id.summary_stockName);
        // The summary strip's index name arrives separately from the rows, so it is awaited too.
        await(() -> "沪深300".equals(index.getText().toString()));

        // the timer and a pull from the top reload the rows
        table.clearScrollTableContentAllViews();
        // Clearing the rows first means the next column call only passes once the rows are
        // reloaded. Advancing the looper clock by five seconds lets the refresh timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        column(table, 6, 20);
        table.clearScrollTableContentAllViews();
        // A 600-pixel downward drag from the top acts as pull-to-refresh.
        drag(table.getScrollTableRefreshView(), 600);
        column(table, 6, 20);

        // After the header tap, the price column (seven from the end) is checked instead of the
        // change column.
        titled(table.getmScrollTableListHeadWidget(), "最新价").performClick();
        await(() -> descending(column(table, 7, 20)));

        // scroll to the last row, then pull up: the next 20 (2 more)
        drag(table.getScrollTableRefreshView(), -2000);
        drag(table.getScrollTableRefreshView(), -600);
        assertTrue(descending(column(table, 7, 22)));
        // the timer reloads them after the page turn too
        table.clearScrollTableContentAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        column(table, 7, 22);
        // a second tap: ascending
        titled(table.getmScrollTableListHeadWidget(), "最新价").performClick();
        // Reversing the prices and testing for descending order checks that the second tap sorted
        // them ascending.
        await(() -> {
            List<String> prices = column(table, 7, 22);
            Collections.reverse(prices);
            return descending(prices);
        });

        // the first row opens the stock detail page, whose header shows the row's name and code
        List<String> first = rows(table).get(0);
        row(table, first.get(0)).performClick();
        // The detail header's second text, the code, must be one of the row's texts.
        assertTrue(first.contains(detailHeader(StartApp.startNext(page), first.get(0)).get(1)));
    }

    /** The stock detail page's header texts (name, code, price, …) once it shows the stock named. */
    public static List<String> detailHeader(Activity detail, String name) throws Exception {
        // Clears the list before each attempt so texts from earlier polls don't pile up. It
        // returns only once the first header text equals the name.
        assertEquals(QiiQuoteStockLandscapeActivity.class, detail.getClass());
        List<String> header = new ArrayList<>();
        await(() -> {
            header.clear();
            texts(detail.findViewById(R.id.realtime_widget), header);
            return !header.isEmpty() && header.get(0).equals(name);
        });
        return header;
    }

    @Test
    public void blockRankShowsBlocksByCategoryAndABlockRowOpensItsMemberStocks() throws Exception {
        // With null params the page shows its default category.
        GMUActivity page = open(home, "gmu://block_rank", null);
        QwScrollTableListWidget table = (QwScrollTableListWidget) page.findViewById(R.id.combining_table_view);
        assertEquals(new HashSet<>(Arrays.asList("银行", "酿酒行业", "软件服务", "保险", "房地产开发")),
                new HashSet<>(column(table, -1, 5)));

        ((View) titled(page.findViewById(R.id.blockNameCategoryContainer), "美股板块").getParent()).performClick();
        // The category tap above goes to the text's parent container; after it the table holds
        // exactly the two US blocks.
        assertEquals(new HashSet<>(Arrays.asList("明星股", "中概股")), new HashSet<>(column(table, -1, 2)));

        row(table, "中概股").performClick();
        // Built through start, so the member page also joins pages and is torn down after the
        // test.
        GMUActivity members = start(shadowOf(page).getNextStartedActivity());
        QwScrollTableListWidget memberTable = (QwScrollTableListWidget) members.findViewById(R.id.combining_table_view);
        assertEquals(new HashSet<>(Arrays.asList("京东", "阿里巴巴")), new HashSet<>(column(memberTable, -1, 2)));

        // as the home opens it for an action page without markets
        page = open(home, "gmu://block_rank", new JSONObject().put("markets_block", new org.json.JSONArray()));
        // An empty markets_block array hides the category switcher.
        assertEquals(View.GONE, page.findViewById(R.id.blockNameCategoryContainer).getVisibility());
    }

    @Test
    public void futureRankShowsFuturesWithTheirIndexFromItsConfigOrTheCallersParams() throws Exception {
        // Without params the page uses its own configuration.
        GMUActivity page = open(home, "gmu://futurerank", null);
        assertEquals(Arrays.asList("沪深300指数期货2503"),
                column((QwScrollTableListWidget) page.findViewById(R.id.combining_table_view), -1, 1));
        final TextView index = (TextView) page.findViewById(R.id.summary_stockName);
        await(() -> "沪深300".equals(index.getText().toString()));

        // as the home's "more" opens it: JSON params, the related index as JSON text
        page = open(page, "gmu://futurerank", new JSONObject().put("title", "基金排行").put("markets", new org.json.JSONArray().put("XSHG.ETF"))
                .put("sortId", "col_price_change_percent").put("orderType", "desc")
                .put("relatedIndex", "{\"stockCode\":\"000001\",\"codeType\":\"XSHG.MRI\"}"));
        // With params the page lists the market given in them. The relatedIndex JSON text picks
        // the summary index, here 上证指数, instead of the configured 沪深300.
        assertEquals(Arrays.asList("沪深300ETF"),
                column((QwScrollTableListWidget) page.findViewById(R.id.combining_table_view), -1, 1));
        final TextView fundIndex = (TextView) page.findViewById(R.id.summary_stockName);
        await(() -> "上证指数".equals(fundIndex.getText().toString()));
        assertEquals("基金排行", page.getHeader().getTitle().toString());
    }
}
