/*
 * Base class holding a Stock and its Realtime snapshot; setRealtime fills the stock from the
 * snapshot only when none was set, so an explicitly set stock wins.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;

/**
 * 视图模型基类：股票和它的行情快照
 */
public class ViewModel {
    protected Stock mStock;
    protected Realtime mRealtime;

    public Stock getStock() {
        return mStock;
    }

    public void setStock(Stock stock) {
        mStock = stock;
    }

    /**
     * 没有股票时取行情中的股票
     */
    public void setRealtime(Realtime realtime) {
        mRealtime = realtime;
        // A null snapshot is stored but leaves the stock unchanged.
        if (mStock == null && realtime != null) {
            mStock = realtime.getStock();
        }
    }
}
