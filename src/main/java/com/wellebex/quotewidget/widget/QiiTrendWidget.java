/*
 * Base for chart-plus-trade-list widgets: a subclass builds its ListView and passes it to
 * listenTradeDetailScroll. That method maps the list's scroll-state changes to the
 * OnTradeDetailScrollListener set through setmOnTradeDetailScrollListener.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分时控件的共同部分：分时图旁带成交明细列表的控件，列表开始滚动、停止滚动时告诉 OnTradeDetailScrollListener
 * （页面据此在列表到顶时加载更早的成交明细）。
 */
public abstract class QiiTrendWidget extends LinearLayout {

    public interface OnTradeDetailScrollListener {
        /** 列表停止滚动 */
        void stopscroll();

        /** 列表开始滚动（手指拖动或惯性滑动） */
        void startscroll();
    }

    private OnTradeDetailScrollListener mOnTradeDetailScrollListener;

    public QiiTrendWidget(Context context) {
        super(context);
    }

    /** 成交明细列表 */
    public abstract ListView getTradeDetailList();

    public void setmOnTradeDetailScrollListener(OnTradeDetailScrollListener listener) {
        mOnTradeDetailScrollListener = listener;
    }

    /** 子类建好列表后调用：列表的滚动状态告诉监听者 */
    protected void listenTradeDetailScroll(ListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The listener field is read on each event, so a listener can be set or replaced
                // after the list is wired; events are dropped while none is set.
                if (mOnTradeDetailScrollListener == null) {
                    return;
                }
                // Every non-idle state calls startscroll, so a drag followed by a fling calls it
                // twice before a single stopscroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mOnTradeDetailScrollListener.stopscroll();
                } else {
                    mOnTradeDetailScrollListener.startscroll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
