/*
 * Holds one DealDetails object for the deal-detail list, stored and returned as given, alongside
 * the stock and snapshot inherited from ViewModel.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.DealDetails;

/**
 * 成交明细
 */
public class TickViewModel extends ViewModel {
    private DealDetails mDealDetails;

    public DealDetails getDealDetailsData() {
        return mDealDetails;
    }

    public void setDealDetailsData(DealDetails dealDetails) {
        mDealDetails = dealDetails;
    }
}
