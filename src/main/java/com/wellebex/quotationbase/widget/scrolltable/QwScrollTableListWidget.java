/*
 * Combines the header and the pull-to-refresh body into one vertical table and is the public entry
 * point for pages. The constructor makes the header's scroller and the body's scroller partners so
 * their columns stay aligned. Headers go to the header widget, rows and colours to the content
 * widget, and paging and scroll reset to the refresh body.
 */
package com.wellebex.quotationbase.widget.scrolltable;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.RankHeader;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import java.util.List;

/**
 * 行情表格：左边固定列（名称/代码或板块名称），右边各字段列可横向滚动，表头与表体同步滚动；
 * 可排序的表头点击后回调排序，表体下拉刷新、（setTurnPage 开启后）上拉加载更多，点一行回调该股票。
 * 列由表头（RankHeader：key、标题、是否固定、可否排序、排序方向、颜色）决定，业务类型（排行/板块）不另影响显示。
 */
public class QwScrollTableListWidget extends LinearLayout {
    /**
     * Sizes in dp, shared by the header and the body so their columns line up; dp() converts them
     * to pixels.
     */
    static final int FIXED_COLUMN_WIDTH_DP = 120;
    static final int COLUMN_WIDTH_DP = 84;
    static final int TITLE_HEIGHT_DP = 36;
    static final int ROW_HEIGHT_DP = 54;

    private final QwScrollTableListHeadWidget mScrollTableListHeadWidget;
    private final QwScrollTableRefreshListWidget mScrollTableRefreshView;

    public QwScrollTableListWidget(Context context) {
        this(context, null);
    }

    public QwScrollTableListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScrollTableListHeadWidget = new QwScrollTableListHeadWidget(context);
        addView(mScrollTableListHeadWidget, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, TITLE_HEIGHT_DP)));
        mScrollTableRefreshView = new QwScrollTableRefreshListWidget(context);
        addView(mScrollTableRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Each scroller is set as the other's partner, so scrolling either one drives the other.
        QwLinkedHorizontalScrollView title = (QwLinkedHorizontalScrollView) mScrollTableListHeadWidget.mMoveableTitleHsv;
        QwLinkedHorizontalScrollView content = mScrollTableRefreshView.getContentWidget().mMoveableHsv;
        title.setPartner(content);
        content.setPartner(title);
    }

    /**
     * Converts dp to pixels for the screen density and truncates the fraction. For example, 54 dp
     * at density 1.5 gives 81 px, and 120 dp at density 2 gives 240 px.
     */
    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setScrollTableTitle(QuoteUtils.ScrollTableBusinessType type, List<RankHeader> headers) {
        mScrollTableListHeadWidget.setHeaders(headers);
    }

    public void setScrollTableTitleSortOnClickListener(QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener listener) {
        mScrollTableListHeadWidget.setSortListener(listener);
    }

    public void setScrollTableListItemOnClickListener(QwScrollTableListContentWidget.ScrollTableListItemOnClickListener listener) {
        mScrollTableRefreshView.getContentWidget().setItemListener(listener);
    }

    /**
     * 数据到达前的表格：表头，没有行（后两个参数同 setScrollTableContent，没有行时无用）
     */
    public void setScrollTableDefaultData(QuoteUtils.ScrollTableBusinessType type, List<RankHeader> headers,
                                          boolean unused, boolean showSpecialTags) {
        setScrollTableTitle(type, headers);
        // Drops every row, so the body is empty until content arrives.
        clearScrollTableContentAllViews();
    }

    /**
     * 显示各行。
     *
     * @param reset           false（定时刷新）时就地更新已有的行，true 时重建所有行
     * @param unused          各页面都传 false，表格不用它
     * @param showSpecialTags 名称后显示市场标签（港、美、期）和业务标签（融、通）
     */
    public void setScrollTableContent(QuoteUtils.ScrollTableBusinessType type, List<RealtimeViewModel> models,
                                      List<RankHeader> headers, boolean reset, boolean unused, boolean showSpecialTags) {
        // The header is rebuilt only when a different list object is passed. Passing the same list
        // keeps the titles and their sort arrows.
        if (headers != mScrollTableListHeadWidget.getHeaders()) {
            setScrollTableTitle(type, headers);
        }
        // The content widget does its own reference check against these headers to decide whether
        // rows must be rebuilt.
        mScrollTableRefreshView.getContentWidget().setContent(models, headers, reset, showSpecialTags);
    }

    /**
     * 是否可上拉加载更多
     */
    public void setTurnPage(boolean turnPage) {
        mScrollTableRefreshView.setTurnPage(turnPage);
    }

    /**
     * 滚动位置回到第一行（换了排序，新的排行从头看起）
     */
    public void clearScrollTableHeader(Context context) {
        // Only the vertical list position is reset; the header is not changed.
        mScrollTableRefreshView.scrollToFirstRow();
    }

    public void clearScrollTableContentAllViews(Context context) {
        clearScrollTableContentAllViews();
    }

    /**
     * 清除所有行
     */
    public void clearScrollTableContentAllViews() {
        mScrollTableRefreshView.getContentWidget().clearAllRows();
    }

    public QwScrollTableRefreshListWidget getScrollTableRefreshView() {
        return mScrollTableRefreshView;
    }

    public QwScrollTableListHeadWidget getmScrollTableListHeadWidget() {
        return mScrollTableListHeadWidget;
    }

    /**
     * 固定列中名称的默认颜色（表头未给内容颜色时）
     */
    public void setStockNameColor(int color) {
        mScrollTableRefreshView.getContentWidget().setStockNameColor(color);
    }

    /**
     * 固定列中代码的默认颜色（表头未给内容颜色时）
     */
    public void setStockCodeColor(int color) {
        mScrollTableRefreshView.getContentWidget().setStockCodeColor(color);
    }
}
