/*
 * Draws the table header: one merged title for all fixed headers and one clickable title per
 * scrolling column. The RankHeader objects themselves hold the sort state; clicks change their
 * ascending value, and showSortInfo redraws arrows and colours from it. Each moveable title keeps
 * its header as the view tag so the redraw can find it.
 */
package com.wellebex.quotationbase.widget.scrolltable;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.item.RankHeader;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情表格的表头：左边固定列的标题，右边各列的标题（mMoveableTitleHsv 中，与表体同步横向滚动）。
 * 可排序的列每点一下依次为降序、升序、不排序，其他列的排序随之清除；箭头标在标题后，
 * 并通过 ScrollTableTitleSortOnClickListener 回调该列的排序字段和顺序。
 */
public class QwScrollTableListHeadWidget extends LinearLayout {
    public interface ScrollTableTitleSortOnClickListener {
        /**
         * @param order -1 不排序，0 升序，1 降序
         */
        void changeSort(QWQuoteBase.SORT sortType, int order);
    }

    /**
     * Public so the outer table can link it with the body's scroller; it is created as the linked
     * subclass.
     */
    public HorizontalScrollView mMoveableTitleHsv;
    private final TextView mFixedTitleView;
    private final LinearLayout mMoveableTitles;
    /**
     * Never null, so getHeaders and the loops need no null check.
     */
    private List<RankHeader> mHeaders = new ArrayList<RankHeader>();
    private ScrollTableTitleSortOnClickListener mSortListener;

    public QwScrollTableListHeadWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.hlqb_scrolltable_header_bg));
        mFixedTitleView = createTitleView(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mFixedTitleView, new LayoutParams(QwScrollTableListWidget.dp(context, QwScrollTableListWidget.FIXED_COLUMN_WIDTH_DP),
                LayoutParams.MATCH_PARENT));
        mMoveableTitleHsv = new QwLinkedHorizontalScrollView(context);
        mMoveableTitles = new LinearLayout(context);
        mMoveableTitleHsv.addView(mMoveableTitles, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        addView(mMoveableTitleHsv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private TextView createTitleView(int gravity) {
        TextView title = new TextView(getContext());
        title.setGravity(gravity);
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = QwScrollTableListWidget.dp(getContext(), 10);
        title.setPadding(padding, 0, padding, 0);
        return title;
    }

    List<RankHeader> getHeaders() {
        return mHeaders;
    }

    void setSortListener(ScrollTableTitleSortOnClickListener listener) {
        mSortListener = listener;
    }

    /**
     * 固定列（RankHeader.isFixed）的标题合为一个，其余每列一个标题
     */
    void setHeaders(List<RankHeader> headers) {
        // Only the scrolling titles are rebuilt; the fixed title view is reused and only its text
        // and colour are updated.
        mHeaders = headers == null ? new ArrayList<RankHeader>() : headers;
        mMoveableTitles.removeAllViews();
        List<String> fixedTitles = new ArrayList<String>();
        int fixedColor = Integer.MIN_VALUE;
        for (final RankHeader header : mHeaders) {
            if (header.isFixed()) {
                // Duplicate fixed titles are kept once. For example, fixed titles A, A, B give
                // "A/B".
                if (!fixedTitles.contains(header.getTitle())) {
                    fixedTitles.add(header.getTitle());
                }
                // Takes the first fixed header that has a configured colour; headers whose colour
                // is unset leave the sentinel in place so a later one can fill it.
                if (fixedColor == Integer.MIN_VALUE) {
                    fixedColor = header.getHeadFontColor();
                }
                continue;
            }
            TextView title = createTitleView(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // showSortInfo reads this tag back to get the column's sort state and title.
            title.setTag(header);
            // Non-sortable columns get no listener, so clicking them does nothing.
            if (header.isSortable()) {
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTitleClick(header);
                    }
                });
            }
            mMoveableTitles.addView(title, new LayoutParams(QwScrollTableListWidget.dp(getContext(),
                    QwScrollTableListWidget.COLUMN_WIDTH_DP), LayoutParams.MATCH_PARENT));
        }
        mFixedTitleView.setText(TextUtils.join("/", fixedTitles));
        mFixedTitleView.setTextColor(colorOr(fixedColor, getResources().getColor(R.color.hlqb_scrolltable_header_text)));
        showSortInfo();
    }

    // 降序 → 升序 → 不排序 → 降序
    private void onTitleClick(RankHeader clicked) {
        // The current value is read before the loop below resets it. -1 becomes 1 (descending), 1
        // becomes 0 (ascending), and 0 or any other value becomes -1 (no sort).
        int order = clicked.getAscending() == -1 ? 1 : clicked.getAscending() == 1 ? 0 : -1;
        // Every header is cleared, fixed ones included, so only the clicked column is left sorted.
        for (RankHeader header : mHeaders) {
            header.setAscending(-1);
        }
        clicked.setAscending(order);
        showSortInfo();
        if (mSortListener != null) {
            mSortListener.changeSort(clicked.getSort(), order);
        }
    }

    /**
     * 清除各列的排序标记
     */
    public void resetSortInfo() {
        for (RankHeader header : mHeaders) {
            header.setAscending(-1);
        }
        showSortInfo();
    }

    private void showSortInfo() {
        int defaultColor = getResources().getColor(R.color.hlqb_scrolltable_header_text);
        for (int i = 0; i < mMoveableTitles.getChildCount(); i++) {
            TextView title = (TextView) mMoveableTitles.getChildAt(i);
            RankHeader header = (RankHeader) title.getTag();
            // 1 adds "↓", 0 adds "↑", and any other value adds nothing.
            String arrow = header.getAscending() == 1 ? "↓" : header.getAscending() == 0 ? "↑" : "";
            title.setText(header.getTitle() + arrow);
            int color = colorOr(header.getHeadFontColor(), defaultColor);
            // The selected colour applies only to a sorted column and falls back to the normal
            // title colour when it is not configured.
            if (header.getAscending() != -1) {
                color = colorOr(header.getSelectedFontColor(), color);
            }
            title.setTextColor(color);
        }
    }

    // Integer.MIN_VALUE 表示未配置颜色
    static int colorOr(int color, int defaultColor) {
        // For example, colorOr(Integer.MIN_VALUE, grey) gives grey, and any other value is
        // returned unchanged.
        return color == Integer.MIN_VALUE ? defaultColor : color;
    }
}
