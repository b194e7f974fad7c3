/*
 * Process-wide singleton that lazily builds and caches one RuntimeConfig and keeps the stock list
 * last passed in. getInstance and getRuntimeConfig are synchronized, so concurrent first calls
 * still create only one instance of each.
 */
package com.wellebex.quotationbase.utils;

import android.content.Context;

import com.wellebex.quotewidget.item.Stock;

import java.util.ArrayList;

/**
 * 行情模块的全局对象：自选股配置和最近打开个股时所在的股票列表
 */
public class ApplicationTool {
    private static ApplicationTool sInstance;
    private RuntimeConfig mRuntimeConfig;
    private ArrayList<Stock> mStockLists;

    public static synchronized ApplicationTool getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationTool();
        }
        return sInstance;
    }

    /**
     * Only the first call's context is used; later calls return the cached config whatever context
     * they pass.
     */
    public synchronized RuntimeConfig getRuntimeConfig(Context context) {
        if (mRuntimeConfig == null) {
            mRuntimeConfig = new RuntimeConfig(context);
        }
        return mRuntimeConfig;
    }

    /**
     * 打开个股时所在列表的股票
     */
    public void setStockLists(ArrayList<Stock> stockLists) {
        mStockLists = stockLists;
    }
}
