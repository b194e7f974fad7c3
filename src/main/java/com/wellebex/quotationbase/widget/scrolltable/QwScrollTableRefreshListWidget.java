/*
 * Puts the table's content widget into the refresh-list body so the rows can be pulled to refresh
 * and, when enabled, pulled up to load more. It passes calls from the outer table to the content
 * widget and to the base class's scrolling body.
 */
package com.wellebex.quotationbase.widget.scrolltable;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.wellebex.quotationbase.widget.refreshlist.QwRefreshListBodyWidget;

/**
 * 行情表格可下拉刷新、上拉加载更多的表体（内容为 QwScrollTableListContentWidget）
 */
public class QwScrollTableRefreshListWidget extends QwRefreshListBodyWidget {
    private final QwScrollTableListContentWidget mContentWidget;

    public QwScrollTableRefreshListWidget(Context context) {
        super(context);
        mContentWidget = new QwScrollTableListContentWidget(context);
        // The content widget is created once here and kept for the widget's lifetime, so
        // getContentWidget always returns the same instance.
        setContentView(mContentWidget);
    }

    /**
     * @return 表体各列的横向滚动视图（与表头同步滚动；其底色即行间分隔线的颜色）
     */
    public HorizontalScrollView getMoveableContentHsv() {
        return mContentWidget.mMoveableHsv;
    }

    QwScrollTableListContentWidget getContentWidget() {
        return mContentWidget;
    }

    void setTurnPage(boolean turnPage) {
        // Pull-up loading is the base class's pull-up setting.
        setPullUpEnable(turnPage);
    }

    void scrollToFirstRow() {
        // Moves the body back to its origin, so the first row is at the top.
        getBody().scrollTo(0, 0);
    }
}
