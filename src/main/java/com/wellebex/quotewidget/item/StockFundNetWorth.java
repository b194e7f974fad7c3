/*
 * Container for fund net-value points; each immutable Item pairs a yyyyMMdd date with the unit net
 * value on that date.
 */
package com.wellebex.quotewidget.item;

/**
 * 基金净值
 */
public class StockFundNetWorth {

    public static class Item {
        // 日期 yyyyMMdd
        private int date;
        // 单位净值
        private float unitNetValue;

        public Item(int date, float unitNetValue) {
            this.date = date;
            this.unitNetValue = unitNetValue;
        }

        public int getDate() {
            return date;
        }

        public float getUnitNetValue() {
            return unitNetValue;
        }
    }
}
