/*
 * Holds intraday trend data. Data pairs a crc value with an ordered list of Item points. Each Item
 * carries one minute's time, price, average price and cumulative volume, plus its trade date for
 * the five-day view. Both classes have a no-argument constructor and getter/setter pairs, which a
 * JavaBean serializer needs to read and rebuild them.
 */
package com.wellebex.quotewidget.item;

import java.util.ArrayList;

/**
 * 分时数据（当日分时与5日分时）。Data 与 Item 为 fastjson 可往返的 JavaBean。
 */
public class StockTrend {

    public static class Data {
        private int crc;
        private ArrayList<Item> items = new ArrayList<>();

        public int getCrc() {
            return crc;
        }

        public void setCrc(int crc) {
            this.crc = crc;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        /**
         * Replaces the list reference itself; after passing null, getItems returns null instead of
         * an empty list.
         */
        public void setItems(ArrayList<Item> items) {
            this.items = items;
        }
    }

    public static class Item {
        // 时间 HHmm
        private int time;
        private float price;
        // 均价
        private float wavg;
        // 当日累计成交量
        private long vol;
        // 所属交易日 yyyyMMdd（5日分时用）
        private int day5TrendDipPlayDate;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getWavg() {
            return wavg;
        }

        public void setWavg(float wavg) {
            this.wavg = wavg;
        }

        /**
         * Cumulative for the day, so the volume within one minute is this value minus the previous
         * item's value.
         */
        public long getVol() {
            return vol;
        }

        public void setVol(long vol) {
            this.vol = vol;
        }

        public int getDay5TrendDipPlayDate() {
            return day5TrendDipPlayDate;
        }

        public void setDay5TrendDipPlayDate(int day5TrendDipPlayDate) {
            this.day5TrendDipPlayDate = day5TrendDipPlayDate;
        }
    }
}
