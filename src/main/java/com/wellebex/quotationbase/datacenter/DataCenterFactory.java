/*
 * Hands out one shared QiiDataCenter bound to the current ConnectionManager. The data center
 * registers its push callback and login hook on its connection when it is constructed, so a new
 * one is made whenever ConnectionManager.getInstance returns a different connection, for example
 * after the quote_server setting changes.
 */
package com.wellebex.quotationbase.datacenter;

import android.content.Context;

import com.wellebex.quotewidget.item.Stock;

/**
 * 取得行情数据中心：连接（ConnectionManager）不变时总是同一个
 */
public class DataCenterFactory {
    private static QiiDataCenter sDataCenter;

    /**
     * @return 数据中心，context 为 null 时为 null
     */
    public static synchronized IDataCenter getDataCenter(Context context) {
        if (context == null) {
            return null;
        }
        ConnectionManager connection = ConnectionManager.getInstance(context);
        // Comparing by identity catches both a new address and a new application context, since
        // either gives a new ConnectionManager.
        if (sDataCenter == null || sDataCenter.getConnection() != connection) {
            sDataCenter = new QiiDataCenter(connection);
        }
        return sDataCenter;
    }

    /**
     * 所有股票共用一个数据中心
     */
    public static IDataCenter getDataCenter(Context context, Stock stock) {
        // The stock is ignored.
        return getDataCenter(context);
    }
}
