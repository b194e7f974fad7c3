package com.wellebex.keyboardgmu;

import com.wellebex.quotewidget.item.Stock;

/**
 * 搜索 GMU 的回调：宿主自己管理自选股时，以 GmuManager.setGMUCallback("search", callback) 登记，
 * 搜索页的加/删自选经它完成，不再写本地自选(RuntimeConfig)。
 */
public interface IKeyboardGmuCallback {

    /**
     * @return 加入成功时为 true
     */
    boolean onAddMyStock(Stock stock);

    void onDeleteMyStock(Stock stock);

    /**
     * @return 宿主的自选股，每项为 "代码.代码类型"
     */
    String[] getMyStocksData();
}
