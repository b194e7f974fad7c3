/*
 * Holds intraday trend data for today or five days and gives bounds-checked items and HH:mm
 * labels. It also supplies the previous close, taking the snapshot's value when positive and the
 * stock's otherwise. Trading sessions come from market info for the stock's code type.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.StockTrend.Data;
import com.wellebex.quotewidget.item.StockTrend.Item;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 分时（当日或5日）
 */
public class TrendViewModel extends ViewModel {
    private Data mTrends;

    public Data getTrends() {
        return mTrends;
    }

    public void setTrends(Data trends) {
        mTrends = trends;
    }

    public int getTrendsCount() {
        // Null data counts as empty, so getTrendItem then rejects every index.
        return mTrends == null ? 0 : mTrends.getItems().size();
    }

    /**
     * 超出范围为 null
     */
    public Item getTrendItem(int index) {
        return index >= 0 && index < getTrendsCount() ? mTrends.getItems().get(index) : null;
    }

    /**
     * 时间，如 09:30；超出范围为空串
     */
    public String getTime(int index) {
        Item item = getTrendItem(index);
        if (item == null) {
            return "";
        }
        // The time is packed as HHmm: 1305 gives 13 and 5, printed "13:05"; 930 prints "09:30".
        return String.format(Locale.US, "%02d:%02d", item.getTime() / 100, item.getTime() % 100);
    }

    /**
     * 昨收：行情中的昨收，没有行情时为股票的昨收
     */
    public float getPreClosePrice() {
        // A snapshot previous close of 0 or less counts as missing and falls back to the stock;
        // with neither available, the result is 0.
        if (mRealtime != null && mRealtime.getPreClosePrice() > 0) {
            return mRealtime.getPreClosePrice();
        }
        return mStock == null ? 0 : mStock.getPreClosePrice();
    }

    /**
     * 交易时段，取自市场信息中该股票代码类型的证券类别；市场信息未加载时为空
     */
    public List<TradeTime> getOpenCloseTime() {
        Market.TypeItem typeItem = mStock == null || mStock.getCodeType() == null ? null
                : QWQuoteBase.getMarketTypeItem(mStock.getCodeType());
        // Returns a fresh empty list rather than null, so callers can iterate without checks.
        return typeItem == null ? new ArrayList<TradeTime>() : typeItem.getTradeTimes();
    }
}
