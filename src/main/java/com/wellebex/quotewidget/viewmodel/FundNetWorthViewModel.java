/*
 * Holds a fund's net-worth history list, handed in whole by setFundNetWorthItems, and gives
 * bounds-checked access by index plus a date label built from each item's packed integer date.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.StockFundNetWorth;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 基金历史净值，按日期从早到晚
 */
public class FundNetWorthViewModel extends ViewModel {
    private ArrayList<StockFundNetWorth.Item> mItems = new ArrayList<>();

    public void setFundNetWorthItems(ArrayList<StockFundNetWorth.Item> items) {
        // Stores the caller's list itself; a null here would make getFundNetWorthCount throw.
        mItems = items;
    }

    public int getFundNetWorthCount() {
        return mItems.size();
    }

    /**
     * 超出范围为 null
     */
    public StockFundNetWorth.Item getFundNetWorthItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    /**
     * 日期，如 2024-01-05；超出范围为空串
     */
    public String getDateString(int index) {
        StockFundNetWorth.Item item = getFundNetWorthItem(index);
        if (item == null) {
            return "";
        }
        int date = item.getDate();
        // The date is packed yyyyMMdd: 20240105 gives 20240105/10000 = 2024, 202401 % 100 = 1 and
        // 5, printed as 2024-01-05.
        return String.format(Locale.US, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
    }
}
