/*
 * Holds a stock's candle list, moving-average parameters, period, and a cursor index set by
 * setIndex. The open, high, low, close, volume and change getters read the candle at the cursor,
 * while getDateTimeStr and getSettlement take an explicit index. Every read goes through getItem,
 * so out-of-range indexes and a null list yield 0, "" or "--" rather than an exception. The cursor
 * is not clamped when it is set or when the list is replaced.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.Locale;

/**
 * K线：K线柱、均线参数和当前游标（setIndex）所指的K线柱
 */
public class KlineViewModel extends ViewModel {
    // K线周期，QWQuoteBase.KLinePeroid
    public int mPeriod = QWQuoteBase.KLinePeroid.PEROID_DAY;
    private ArrayList<StockKline.Item> mStockDatas;
    private int[] mMaParam;
    /**
     * Cursor for the no-argument getters; it may point outside the list, which those getters treat
     * as no candle.
     */
    private int mIndex;

    public KlineViewModel(Stock stock) {
        mStock = stock;
    }

    public ArrayList<StockKline.Item> getStockDatas() {
        return mStockDatas;
    }

    /**
     * null 清空K线
     */
    public void setStockDatas(ArrayList<StockKline.Item> stockDatas) {
        mStockDatas = stockDatas;
    }

    public void setMA_PARAM(int[] maParam) {
        mMaParam = maParam;
    }

    public int[] getMA_PARAM() {
        return mMaParam;
    }

    public int getDataSize() {
        // A null list counts as empty, so getItem rejects every index.
        return mStockDatas == null ? 0 : mStockDatas.size();
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    private StockKline.Item getItem(int index) {
        return index >= 0 && index < getDataSize() ? mStockDatas.get(index) : null;
    }

    /**
     * 日期 yyyyMMdd；分钟K线为 "yyyyMMdd  HH:mm"（两个空格）；超出范围为空串
     */
    public String getDateTimeStr(int index) {
        StockKline.Item item = getItem(index);
        if (item == null) {
            return "";
        }
        // Minute periods always show the time; for other periods a non-zero time still adds it, so
        // a day candle carrying 1500 prints "20240105  15:00".
        if (mPeriod >= QWQuoteBase.KLinePeroid.PEROID_1MIN && mPeriod <= QWQuoteBase.KLinePeroid.PEROID_60MIN
                || item.getTime() != 0) {
            return String.format(Locale.US, "%08d  %02d:%02d", item.getDate(), item.getTime() / 100, item.getTime() % 100);
        }
        return String.format(Locale.US, "%08d", item.getDate());
    }

    public float getOpenPrice() {
        StockKline.Item item = getItem(mIndex);
        return item == null ? 0 : item.getOpenPrice();
    }

    public float getMaxPrice() {
        StockKline.Item item = getItem(mIndex);
        return item == null ? 0 : item.getMaxPrice();
    }

    public float getMinPrice() {
        StockKline.Item item = getItem(mIndex);
        return item == null ? 0 : item.getMinPrice();
    }

    public float getClosePrice() {
        StockKline.Item item = getItem(mIndex);
        return item == null ? 0 : item.getClosePrice();
    }

    public long getTotalDealAmount() {
        StockKline.Item item = getItem(mIndex);
        return item == null ? 0 : item.getTotalDealAmount();
    }

    /**
     * 第 index 根K线的结算价；超出范围为 0
     */
    public float getSettlement(int index) {
        StockKline.Item item = getItem(index);
        return item == null ? 0 : item.getSettlement();
    }

    /**
     * 游标处K线相对前一根收盘价的涨跌幅（第一根相对开盘价），上涨带"+"
     */
    public String getUpDownPercentStr() {
        StockKline.Item item = getItem(mIndex);
        if (item == null) {
            return "--";
        }
        // The first candle has no predecessor, so its own open is the base; mIndex - 1 is valid
        // here because a non-null item means mIndex is inside the list.
        float base = mIndex > 0 ? getItem(mIndex - 1).getClosePrice() : item.getOpenPrice();
        // Written as !(base > 0) so that zero, negative and NaN bases all give "--" instead of
        // being divided by.
        if (!(base > 0)) {
            return "--";
        }
        float change = item.getClosePrice() - base;
        // Example: previous close 10.00 and close 10.50 give change 0.50 and ratio 0.05, prefixed
        // "+"; a zero or negative change gets no prefix here.
        return (change > 0 ? "+" : "") + QWFormatUtils.formatPercent(change / base);
    }
}
