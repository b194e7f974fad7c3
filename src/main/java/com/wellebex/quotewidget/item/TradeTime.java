/*
 * Immutable trading session whose open and close times are HHmm integers, for example 930 and 1130
 * for a morning session.
 */
package com.wellebex.quotewidget.item;

/**
 * 一个交易时段，开收盘时间为 HHmm（可跨越午夜）
 */
public class TradeTime {
    private int openTime;
    private int closeTime;

    public TradeTime(int openTime, int closeTime) {
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }
}
