/*
 * Hosts a single touchable five-day trend chart that fills this horizontal layout. Axis placement,
 * the touch-event callback and the trend view model are passed straight through to that chart. The
 * widget has no bid/offer list, so callers of getBidOfferList must handle null.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.quotewidget.viewmodel.TrendViewModel;

/**
 * 5日分时控件：5日分时图占满控件。本控件不带买卖盘列表（getBidOfferList 为 null）。
 */
public class Qii5DayTrendWidget extends LinearLayout {
    private final Qw5DayTrendViewTouchable mQwTrendView;

    public Qii5DayTrendWidget(Context context) {
        super(context);
        mQwTrendView = new Qw5DayTrendViewTouchable(context);
        // Zero width with weight 1 gives the chart all of the horizontal space.
        addView(mQwTrendView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public Qw5DayTrendViewTouchable getmQwTrendView() {
        return mQwTrendView;
    }

    /** 买卖盘列表，本控件没有 */
    public View getBidOfferList() {
        return null;
    }

    public void setIsDrawAxisInside(boolean inside) {
        mQwTrendView.setIsDrawAxisInside(inside);
    }

    public void setTrendEvent(Qw5DayTrendViewTouchable.ITrendEvent trendEvent) {
        mQwTrendView.setTrendEvent(trendEvent);
    }

    public void setTrendViewModel(TrendViewModel trendViewModel) {
        mQwTrendView.setTrendViewModel(trendViewModel);
    }
}
