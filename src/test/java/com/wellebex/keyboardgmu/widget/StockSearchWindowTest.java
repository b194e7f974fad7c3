/*
 * Shows the search popup both directly through StockSearchWindow.showSearchWindow and from the
 * main page's header button. It then types through the shared helpers to check the listing, a
 * row's code colour, adding to my stocks, and that a pick closes the popup and becomes the newest
 * history entry. popup() returns the latest popup window that Robolectric recorded for the
 * application, so after each new show it refers to the new window.
 */
package com.wellebex.keyboardgmu.widget;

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
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.keyboardgmu.R;
import com.wellebex.keyboardgmu.SearchUtils;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.widget.QwSearchView;
import com.wellebex.template.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivityTest.FOUND_600;
import static com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivityTest.stocks;
import static com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivityTest.type;

/** The search popup, from the main page's header button. */
@RunWith(RobolectricTestRunner.class)
public class StockSearchWindowTest {

    /**
     * After a dismiss this still returns the dismissed window until another popup is shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void headerSearchPopupSearchesAddsAndAPickIsHistory() throws Exception {
        Activity home = StartApp.launch();
        // without a config no colour is set: the input keeps its own background
        StockSearchWindow.showSearchWindow(home);
        // The popup's content view is the QwSearchView, and the input's background stays a plain
        // white ColorDrawable.
        assertEquals(Color.WHITE, ((ColorDrawable) ((QwSearchView) popup().getContentView()).getStockSearchInputEt().getBackground()).getColor());
        popup().dismiss();

        ((GMUActivity) home).getHeader().getRightBtn1().performClick();
        // The header button has shown a new popup, and popup() now returns that one.
        assertTrue(popup().isShowing());
        QwSearchView view = (QwSearchView) popup().getContentView();
        ListView list = type(view, "600", 4);
        assertEquals(FOUND_600, stocks(list.getAdapter()));
        // The history title stays hidden while typed matches are listed.
        assertEquals(View.GONE, view.getHistoryTitle().getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // search.gmu's style.stockCodeColor
        assertEquals(Color.parseColor("#FF666E7A"), ((TextView) row.findViewById(R.id.hlkb_stock_code)).getCurrentTextColor());

        final List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("qii.change.my.stock.list.Action"));
        // The plus button on row 0 stores 600000 in the runtime config's my stocks.
        row.findViewById(R.id.hlkb_add_mystock_btn).performClick();
        assertTrue(ApplicationTool.getInstance().getRuntimeConfig(home).existMyStock(new Stock("600000", "XSHG.ESA.M")));

        // Picking row 1 and idling the looper closes the popup and puts 600036 first in the
        // history.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup().isShowing());
        assertEquals("600036", SearchUtils.getRecentlySearchRecord(home).get(0).getStockCode());
        // One list-changed broadcast is counted in all after both the add and the pick.
        assertEquals(Arrays.asList("qii.change.my.stock.list.Action"), told);
    }
}
