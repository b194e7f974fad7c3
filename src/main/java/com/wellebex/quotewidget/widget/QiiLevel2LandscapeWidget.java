/*
 * Hosts one touchable intraday chart that fills the whole frame; the frame only creates it and
 * passes each TrendViewModel given to setTrendViewModel on to it, so drawing and touch handling
 * live in QwTrendViewTouchable.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.wellebex.quotewidget.viewmodel.TrendViewModel;

/**
 * 横屏个股详情的 Level-2 页：有权限时由 QiiLevel2Widget 显示，画当日分时（页面的分时数据到来时给它）。
 */
public class QiiLevel2LandscapeWidget extends FrameLayout {
    private final QwTrendViewTouchable mTrendView;

    public QiiLevel2LandscapeWidget(Context context) {
        super(context);
        mTrendView = new QwTrendViewTouchable(context);
        addView(mTrendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTrendViewModel(TrendViewModel trendViewModel) {
        mTrendView.setTrendViewModel(trendViewModel);
    }
}
