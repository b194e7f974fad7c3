/*
 * Checks the recent-search history that SearchUtils keeps in the "preferences" shared preferences:
 * at most ten entries, newest first, a repeat moved to the front rather than stored twice, and
 * saving null wipes the list and its key.
 */
package com.wellebex.keyboardgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.wellebex.quotewidget.item.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilsTest {

    /**
     * Builds stock i with code "6000" plus i in two digits, so 5 gives "600005", named "S5".
     */
    private static Stock stock(int i, String codeType) {
        Stock stock = new Stock(String.format("6000%02d", i), codeType);
        stock.setStockName("S" + i);
        return stock;
    }

    private static List<String> codes(Context context) {
        List<String> codes = new ArrayList<>();
        for (Stock stock : SearchUtils.getRecentlySearchRecord(context)) {
            // substring(4) keeps only the two-digit suffix, so the history prints as "[11, 10,
            // ...]".
            codes.add(stock.getStockCode().substring(4));
        }
        return codes;
    }

    @Test
    public void historyKeepsTheLastTenNewestFirstOnceEachAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        // Twelve saves into a ten-entry history push out the two oldest, 00 and 01.
        for (int i = 0; i < 12; i++) {
            SearchUtils.saveRecentlySearchRecord(context, stock(i, "XSHG.ESA.M"));
        }
        assertEquals("[11, 10, 09, 08, 07, 06, 05, 04, 03, 02]", codes(context).toString());
        // a repeated pick (the same ignoring case) moves to the front instead of taking a second place
        SearchUtils.saveRecentlySearchRecord(context, stock(5, "xshg.esa.m"));
        assertEquals("[05, 11, 10, 09, 08, 07, 06, 04, 03, 02]", codes(context).toString());
        assertEquals("S5", SearchUtils.getRecentlySearchRecord(context).get(0).getStockName());

        // Saving null clears the history: nothing is read back, and the preference key itself is
        // removed, not left holding an empty list.
        SearchUtils.saveRecentlySearchRecord(context, null);
        assertEquals(0, codes(context).size());
        assertFalse(context.getSharedPreferences("preferences", Context.MODE_PRIVATE).contains(SearchUtils.KEY_SEARCH_LIST));
    }
}
