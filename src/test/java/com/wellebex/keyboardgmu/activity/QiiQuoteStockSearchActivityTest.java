package com.wellebex.keyboardgmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.keyboardgmu.IKeyboardGmuCallback;
import com.wellebex.keyboardgmu.R;
import com.wellebex.keyboardgmu.SearchUtils;
import com.wellebex.mystockgmu.MyStockFragment;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.quotationgmu.RankPagesTest;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.widget.QwMultiKeyBoardView;
import com.wellebex.quotewidget.widget.QwSearchView;
import com.wellebex.template.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search page (gmu://search) from the app's start, searching the quote-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QiiQuoteStockSearchActivityTest {
    /**
     * The rows expected after typing "600", in adapter order, each as "code name".
     */
    public static final List<String> FOUND_600 = Arrays.asList("600000 浦发银行", "600036 招商银行", "600519 贵州茅台", "600570 恒生电子");
    private Activity home;

    @Before
    public void startApp() throws Exception {
        home = StartApp.launch();
    }

    private ActivityController<QiiQuoteStockSearchActivity> open(Bundle extras) {
        // Robolectric records the started intent instead of launching it, so the intent is fetched
        // and the activity built from it; setup() runs it through create, start and resume.
        GmuManager.getInstance().openGmu(home, "gmu://search", null, extras);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(QiiQuoteStockSearchActivity.class, intent).setup();
    }

    /** Types on the page's own keyboard and waits for the stand-in's answer to be listed. */
    public static ListView type(QwSearchView view, String text, int rows) throws InterruptedException {
        // Every character must match a key's full text, because key returns null when no key
        // matches and the click would then fail.
        for (char c : text.toCharArray()) {
            key(view, String.valueOf(c)).performClick();
        }
        long end = System.currentTimeMillis() + 10000;
        ListView list = view.getListView();
        // Waits until the list has an adapter holding at least the given number of rows, idling
        // the looper between 10 ms sleeps and failing after 10 s.
        while (list.getAdapter() == null || list.getAdapter().getCount() < rows) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** The key of the search view's own keyboard that reads text. */
    public static View key(QwSearchView view, String text) {
        // Only direct children of the search view are checked for the keyboard, and the first
        // keyboard found decides the result.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof QwMultiKeyBoardView) {
                return withText(view.getChildAt(i), text);
            }
        }
        return null;
    }

    /**
     * A depth-first search returning the first TextView, subclasses included, whose text equals
     * the given text exactly.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static List<String> stocks(ListAdapter adapter) {
        List<String> stocks = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Stock stock = (Stock) adapter.getItem(i);
            // A null item is the history's clear row, listed as "(clear)".
            stocks.add(stock == null ? "(clear)" : stock.getStockCode() + " " + stock.getStockName());
        }
        return stocks;
    }

    @Test
    public void typingListsTheStandInsMatchesAndARowOpensTheStockThenIsHistoryTillCleared() throws Exception {
        QiiQuoteStockSearchActivity page = open(null).get();
        // mQwSearchView is read by reflection, so renaming that field breaks these tests.
        QwSearchView view = ReflectionHelpers.getField(page, "mQwSearchView");
        // no history yet: the title is hidden; the page's own keyboard is up with search.gmu's left keys
        assertEquals(View.GONE, view.getHistoryTitle().getVisibility());
        // Keys are found by full text, so "002" is one key, not three.
        assertTrue(key(view, "002").isShown());
        assertTrue(key(view, "6").isShown());

        ListView list = type(view, "600", 4);
        assertEquals("600", view.getNoMenuEditText().getText().toString());
        assertEquals(FOUND_600, stocks(list.getAdapter()));
        // getView(1) builds the row for the second match; its code view shows the ".SS" form
        // although FOUND_600 lists the bare code.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("600036.SS", ((TextView) row.findViewById(R.id.hlkb_stock_code)).getText().toString());
        // search.gmu's style.stockNameColor
        assertEquals(Color.parseColor("#FF1D4E89"), ((TextView) row.findViewById(R.id.hlkb_stock_name)).getCurrentTextColor());

        // the row opens the stock detail page, whose header shows the stock
        list.performItemClick(row, 1, 1);
        // startNext follows the activity the pick started; entry 1 of the detail header is the
        // stock's code.
        assertEquals("600036.SS", RankPagesTest.detailHeader(StartApp.startNext(page), "招商银行").get(1));

        // the next visit shows the history, with the row to clear it
        QwSearchView again = ReflectionHelpers.getField(open(null).get(), "mQwSearchView");
        // A second open reads the saved pick: the title is now shown, and the list holds that one
        // stock followed by the clear row.
        assertEquals(View.VISIBLE, again.getHistoryTitle().getVisibility());
        assertEquals(Arrays.asList("600036 招商银行", "(clear)"), stocks(again.getListView().getAdapter()));
        again.getListView().getAdapter().getView(1, null, again.getListView()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.todo_btn).performClick();
        assertEquals(0, again.getListView().getAdapter().getCount());
        assertEquals(View.GONE, again.getHistoryTitle().getVisibility());
        // Clearing also empties the stored history, not just the list on screen.
        assertEquals(0, SearchUtils.getRecentlySearchRecord(home).size());
    }

    @Test
    public void plusAddsToMyStocksOrTheHostsListAndLeavingTellsTheLists() throws Exception {
        // The controller is kept so the page can be paused later.
        ActivityController<QiiQuoteStockSearchActivity> controller = open(null);
        QwSearchView view = ReflectionHelpers.getField(controller.get(), "mQwSearchView");
        ListView list = type(view, "600", 4);
        final List<String> told = new ArrayList<>();
        // The receiver is registered only after typing, so it counts just what adding and leaving
        // send.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("qii.change.my.stock.list.Action"));

        // Row 3 is 600570; its plus button stores it in the runtime config's my stocks and leaves
        // row 2's 600519 out.
        list.getAdapter().getView(3, null, list).findViewById(R.id.hlkb_add_mystock_btn).performClick();
        assertTrue(ApplicationTool.getInstance().getRuntimeConfig(home).existMyStock(new Stock("600570", "XSHG.ESA.M")));
        assertFalse(ApplicationTool.getInstance().getRuntimeConfig(home).existMyStock(new Stock("600519", "XSHG.ESA.M")));
        // Pausing the page sends the list-changed broadcast, and idling the looper delivers it;
        // exactly one must arrive.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("qii.change.my.stock.list.Action"), told);

        // a host that keeps its own list gets the add instead
        final List<String> hostList = new ArrayList<>();
        // With a GMU callback registered under "search", the plus button goes to the host: the
        // callback adds "code.codeType" to hostList.
        GmuManager.getInstance().setGMUCallback("search", new IKeyboardGmuCallback() {
            @Override
            public boolean onAddMyStock(Stock stock) {
                return hostList.add(stock.getStockCode() + "." + stock.getCodeType());
            }

            @Override
            public void onDeleteMyStock(Stock stock) {
            }

            @Override
            public String[] getMyStocksData() {
                return hostList.toArray(new String[0]);
            }
        });
        try {
            list = type((QwSearchView) ReflectionHelpers.getField(open(null).get(), "mQwSearchView"), "600", 4);
            list.getAdapter().getView(2, null, list).findViewById(R.id.hlkb_add_mystock_btn).performClick();
            // The search result's code type is XSHG.ESA.M, and the runtime config still lacks the
            // stock.
            assertEquals(Arrays.asList("600519.XSHG.ESA.M"), hostList);
            assertFalse(ApplicationTool.getInstance().getRuntimeConfig(home).existMyStock(new Stock("600519", "XSHG.ESA.M")));
        } finally {
            // Unregistered in finally so that a failed assertion can't leave the host callback in
            // GmuManager's instance.
            GmuManager.getInstance().setGMUCallback("search", null);
        }
    }

    @Test
    public void openedForAResultAPickReturnsTheStock() throws Exception {
        Bundle extras = new Bundle();
        // A request code in the extras makes the page act as a picker that returns a result.
        extras.putInt("hl_key_request_code", 7);
        QiiQuoteStockSearchActivity page = open(extras).get();
        ListView list = type((QwSearchView) ReflectionHelpers.getField(page, "mQwSearchView"), "600", 4);
        // Picking row 2 (600519) finishes the page with RESULT_OK and the stock in the "stock"
        // extra, and starts no other activity.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("600519", ((Stock) shadowOf(page).getResultIntent().getSerializableExtra("stock")).getStockCode());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void toolRowShowsSearchGmusButtonsAndOpensTheirPages() throws Exception {
        QwSearchView view = ReflectionHelpers.getField(open(null).get(), "mQwSearchView");
        ListView found = type(view, "600", 4);
        // 600570 is added first; the my-stock page opened below must then list it.
        found.getAdapter().getView(3, null, found).findViewById(R.id.hlkb_add_mystock_btn).performClick();
        GridView tools = view.getSelectTools();
        assertEquals(View.VISIBLE, view.getSelectToolContainer().getVisibility());
        // The tool grid has two columns, and only the first item shows its "didver" view.
        assertEquals(2, tools.getNumColumns());
        View first = tools.getAdapter().getView(0, null, tools);
        assertEquals("自选", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.didver).getVisibility());
        assertEquals(View.GONE, tools.getAdapter().getView(1, null, tools).findViewById(R.id.didver).getVisibility());

        // 自选 opens the my-stock page with the stock added above
        tools.performItemClick(first, 0, 0);
        // startNext is given the search view's context, which is the search page activity.
        Activity mystock = StartApp.startNext((Activity) view.getContext());
        assertTrue(HybridCore.getInstance().getPageManager().getCurrentPage() instanceof MyStockFragment);
        // Column 1 of the my-stock table holds just the one stock added above.
        assertEquals(Arrays.asList("恒生电子"), RankPagesTest.column((QwScrollTableListWidget) mystock.findViewById(com.wellebex.quotationgmu.R.id.combining_table_view), -1, 1));
    }
}
