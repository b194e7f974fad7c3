/*
 * Keeps a list of recently searched stocks in shared preferences as a string array, each entry
 * being code, name, code type and special marker joined by a divider. Saving drops any equal
 * entry, trims the oldest when full and appends the new one at the end. Reading walks the array
 * backwards so the newest stock comes first, rebuilding a Stock from each well-formed entry.
 */
package com.wellebex.keyboardgmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.quotewidget.item.Stock;

import java.util.ArrayList;

public class SearchUtils {
    static final String SEARCH_LIST_DIVIDER = "#=#";
    public final static String KEY_SEARCH_LIST = "search_list";
    public final static int KEY_SEARCH_LIST_MAX_NUM = 10;

    public static ArrayList<Stock> getRecentlySearchRecord(Context context) {
        ArrayList<Stock> searchRecordList = new ArrayList<>();
        SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(context);
        String[] searchLists = sharedPrefer.getSharedPreferStringArray(KEY_SEARCH_LIST);
        if (searchLists != null && searchLists.length > 0) {
            // Walk from the last element down, because saves append, so the result lists the
            // newest search first.
            for (int searchItem = searchLists.length - 1; searchItem >= 0; searchItem--) {
                String sSearchItem = searchLists[searchItem];
                LogUtils.d("getRecentlySearchRecord", sSearchItem);
                if (!TextUtils.isEmpty(sSearchItem) && sSearchItem.contains(SEARCH_LIST_DIVIDER)) {
                    String[] searchStocks = sSearchItem.split(SEARCH_LIST_DIVIDER);
                    // Entries with fewer than four fields are skipped; a fourth field that is not
                    // a number makes Long.parseLong throw.
                    if (searchStocks != null && searchStocks.length >= 4) {
                        Stock stock = new Stock();
                        stock.setCodeType(searchStocks[2]);
                        stock.setStockCode(searchStocks[0]);
                        stock.setStockName(searchStocks[1]);
                        stock.setSpecialMarker(Long.parseLong(searchStocks[3]));
                        searchRecordList.add(stock);
                    }
                }
            }
        }
        return searchRecordList;
    }

    public static void saveRecentlySearchRecord(Context context, Stock searchStock) {
        //清空列表
        if (searchStock == null) {
            // A null stock clears the whole history by removing the key from the "preferences"
            // file.
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.remove(KEY_SEARCH_LIST);
            et.apply();
        }else {
            SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(context);
            String[] searchArray = sharedPrefer.getSharedPreferStringArray(KEY_SEARCH_LIST);
            String stockString = searchStock.getStockCode() + SEARCH_LIST_DIVIDER + searchStock.getStockName() + SEARCH_LIST_DIVIDER + searchStock.getCodeType() + SEARCH_LIST_DIVIDER + searchStock.getSpecialMarker();
            ArrayList<String> searchList = new ArrayList<String>();
            // Existing entries equal to the new one, ignoring case, are left out, so searching a
            // stock again moves it to the end instead of duplicating it.
            for (int i = 0; i < searchArray.length; i++) {
                if (!stockString.equalsIgnoreCase(searchArray[i])) {
                    searchList.add(searchArray[i]);
                }
            }
            // With ten entries kept, index 0 (the oldest) is dropped before the add, leaving ten.
            if (searchList.size() >= KEY_SEARCH_LIST_MAX_NUM) {
                searchList.remove(0);
            }
            searchList.add(stockString);
            int saveSize = searchList.size();
            String[] retSearchArray = (String[]) searchList.toArray(new String[saveSize]);
            sharedPrefer.saveSharePreferStringArray(KEY_SEARCH_LIST, retSearchArray);
        }
    }
}
