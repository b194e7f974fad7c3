/*
 * Immutable record of one trade tick, holding its time, price, running day volume and direction
 * flag, all fixed at construction.
 */
package com.wellebex.quotewidget.item;

/**
 * 一笔成交明细
 */
public class StockTickItem {
    // 时间 HHmmssSSS，如 93000000 为 09:30:00.000
    private int minutes;
    private float price;
    // 当日累计成交量
    private long totalVolume;
    // 买卖方向
    private int tradeFlag;

    public StockTickItem(int minutes, float price, long totalVolume, int tradeFlag) {
        this.minutes = minutes;
        this.price = price;
        this.totalVolume = totalVolume;
        this.tradeFlag = tradeFlag;
    }

    public int getMinutes() {
        return minutes;
    }

    public float getPrice() {
        return price;
    }

    /**
     * The volume is cumulative, so a single tick's volume is the difference from the previous
     * tick. For example, 1500 after 1200 means 300.
     */
    public long getTotalVolume() {
        return totalVolume;
    }

    public int getTradeFlag() {
        return tradeFlag;
    }
}
