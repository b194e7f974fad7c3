/*
 * Keeps two horizontal scroll views at the same horizontal offset. Each view is given the other as
 * its partner, and any scroll of one is copied to the other.
 */
package com.wellebex.quotationbase.widget.scrolltable;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 与另一个横向滚动视图同步滚动：表头的可滚动列与表体的可滚动列互为同伴。
 */
class QwLinkedHorizontalScrollView extends HorizontalScrollView {
    private HorizontalScrollView mPartner;

    QwLinkedHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    void setPartner(HorizontalScrollView partner) {
        mPartner = partner;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The inequality check stops the copying from bouncing back. If this view moves to 80, the
        // partner is sent to 80; the partner's own callback then finds this view already at 80 and
        // does nothing.
        if (mPartner != null && mPartner.getScrollX() != l) {
            mPartner.scrollTo(l, 0);
        }
    }
}
