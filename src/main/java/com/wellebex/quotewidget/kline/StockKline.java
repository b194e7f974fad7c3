/*
 * Holds candlestick data. Data ties a period code to a mutable list of bars, and each Item stores
 * one bar's date, time, open, high, low, close, volume and settlement price. The price and volume
 * fields are set only through the constructor. Date and time are also public fields, so they can
 * be read or changed directly.
 */
package com.wellebex.quotewidget.kline;

import java.util.ArrayList;

/**
 * K线数据：一个周期（QWQuoteBase.KLinePeroid）的K线柱，按时间从早到晚排列
 */
public class StockKline {

    public static class Data {
        private int peroid;
        private ArrayList<Item> klineDatas = new ArrayList<>();

        /**
         * The period cannot change after construction; bars are appended to the list that
         * getKlineDatas returns, which is the live list.
         */
        public Data(int peroid) {
            this.peroid = peroid;
        }

        public int getPeroid() {
            return peroid;
        }

        public ArrayList<Item> getKlineDatas() {
            return klineDatas;
        }
    }

    public static class Item {
        // 日期 yyyyMMdd
        public int date;
        // 时间 HHmm，日K及以上为 0
        public int time;
        private float openPrice;
        private float maxPrice;
        private float minPrice;
        private float closePrice;
        // 成交量
        private long totalDealAmount;
        // 结算价（期货）
        private float settlement;

        /**
         * Values are stored exactly as passed, with no check that the maximum is at least the
         * minimum or that time is 0 for daily and longer bars.
         */
        public Item(int date, int time, float openPrice, float maxPrice, float minPrice, float closePrice,
                    long totalDealAmount, float settlement) {
            this.date = date;
            this.time = time;
            this.openPrice = openPrice;
            this.maxPrice = maxPrice;
            this.minPrice = minPrice;
            this.closePrice = closePrice;
            this.totalDealAmount = totalDealAmount;
            this.settlement = settlement;
        }

        public int getDate() {
            return date;
        }

        public int getTime() {
            return time;
        }

        public float getOpenPrice() {
            return openPrice;
        }

        public float getMaxPrice() {
            return maxPrice;
        }

        public float getMinPrice() {
            return minPrice;
        }

        public float getClosePrice() {
            return closePrice;
        }

        public long getTotalDealAmount() {
            return totalDealAmount;
        }

        public float getSettlement() {
            return settlement;
        }
    }
}
