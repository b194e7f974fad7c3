/*
 * Keeps the user's watchlist as one comma-joined string in private SharedPreferences. getMyStock
 * splits that string into entries. addMyStock and deleteMyStock each read the whole list, change
 * it and write it back through saveMyStock. Entries are matched by isSameStock, which parses each
 * one with QWQuoteBase.parseStock and compares code and code type. A local broadcast is sent only
 * when saveMyStock is called with notify set to true; add and delete pass false.
 */
package com.wellebex.quotationbase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 用户的自选股，保存在本机（SharedPreferences "runtime_config" 的 "my_stocks"）。
 * 保存形式为以","分隔的 "代码.代码类型"（QWQuoteBase.parseStock 的形式），新加的在前。
 */
public class RuntimeConfig {
    public static final String PREFERENCES_NAME = "runtime_config";
    public static final String KEY_MY_STOCKS = "my_stocks";
    // 自选股变化的本地广播
    public static final String ACTION_MY_STOCK_CHANGED = "qii.change.my.stock.list.Action";

    private final Context mContext;

    public RuntimeConfig(Context context) {
        // The application context is stored, so holding this object does not keep the caller's
        // Activity alive.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的自选股串，没有时为空串
     */
    public String getMyStocksFromConfig() {
        return getPreferences().getString(KEY_MY_STOCKS, "");
    }

    /**
     * 整体替换自选股串；notify 时发出自选股变化的广播
     */
    public void saveMyStock(String myStocks, boolean notify) {
        // commit() writes synchronously before the broadcast is sent. A null argument is stored as
        // the empty string, which getMyStock then reads as an empty list.
        getPreferences().edit().putString(KEY_MY_STOCKS, myStocks == null ? "" : myStocks).commit();
        if (notify) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_MY_STOCK_CHANGED));
        }
    }

    /**
     * 自选股列表，每项为 "代码.代码类型"
     */
    public String[] getMyStock() {
        String myStocks = getMyStocksFromConfig();
        // "".split(",") would return one empty entry, so an empty value is handled separately and
        // gives a zero-length array.
        return TextUtils.isEmpty(myStocks) ? new String[0] : myStocks.split(",");
    }

    /**
     * 加到最前；已在列表中或没有代码时返回 false
     */
    public boolean addMyStock(Stock stock) {
        // A null stock is rejected before anything else is called. existMyStock compares both code
        // and code type, so the same code with a different type can still be added.
        if (stock == null || TextUtils.isEmpty(stock.getStockCode()) || existMyStock(stock)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<>(Arrays.asList(getMyStock()));
        // The new entry goes to index 0, so the saved list [b, c] becomes [new, b, c].
        list.add(0, stock.getStockCode() + "." + stock.getCodeType());
        // No broadcast is sent here. A caller that needs listeners informed must call saveMyStock
        // with notify set to true.
        saveMyStock(TextUtils.join(",", list), false);
        return true;
    }

    public void deleteMyStock(Stock stock) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : getMyStock()) {
            // Every matching entry is dropped, not just the first one. stock must be non-null,
            // because isSameStock reads from it.
            if (!isSameStock(stock, item)) {
                list.add(item);
            }
        }
        saveMyStock(TextUtils.join(",", list), false);
    }

    public boolean existMyStock(Stock stock) {
        return existMyStockThirdPart(stock, getMyStock());
    }

    /**
     * 股票是否在给定的自选股列表（"代码.代码类型" 形式）中
     */
    public boolean existMyStockThirdPart(Stock stock, String[] myStocks) {
        if (myStocks != null) {
            for (String item : myStocks) {
                if (isSameStock(stock, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 代码相同、代码类型相同（不分大小写）
    private static boolean isSameStock(Stock stock, String item) {
        Stock other = QWQuoteBase.parseStock(item);
        // An entry that parseStock cannot turn into a Stock (returns null) never matches. Code
        // types are compared as strings ignoring case, and String.valueOf turns a null type into
        // "null".
        return other != null && TextUtils.equals(stock.getStockCode(), other.getStockCode())
                && String.valueOf(stock.getCodeType()).equalsIgnoreCase(String.valueOf(other.getCodeType()));
    }
}
