/*
 * Wraps one mutable list of tick records; the getter hands out that same list, so callers fill and
 * read it directly.
 */
package com.wellebex.quotewidget.item;

import java.util.ArrayList;

/**
 * 成交明细列表
 */
public class DealDetails {
    private ArrayList<StockTickItem> dealDetails = new ArrayList<>();

    public ArrayList<StockTickItem> getDealDetails() {
        return dealDetails;
    }
}
