/*
 * Builds the table body as two side-by-side vertical stacks: the fixed column's cells and the rows
 * inside the horizontal scroller. Row i's views sit at index i in both stacks and at index i in
 * mRows, and setContent, the trimming loop and clearAllRows keep that alignment. Rows are laid out
 * from the current headers when created, then filled by bind on every data update. Both stacks
 * share one click handler per row, which reports the row's stock.
 */
package com.wellebex.quotationbase.widget.scrolltable;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.item.RankHeader;
import com.wellebex.quotewidget.item.RankResult;
import com.wellebex.quotewidget.item.RankViewData;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情表格的表体：每只股票一行，左边固定列（名称、代码等固定表头的值，可带市场和业务标签），
 * 右边各列的值在 mMoveableHsv 中横向滚动。单元格的文字和颜色取自 RankViewData.getRankFieldValue(表头的 key)。
 * 行与行之间留一像素，露出底色作分隔线。点一行回调 ScrollTableListItemOnClickListener。
 */
public class QwScrollTableListContentWidget extends LinearLayout {
    public interface ScrollTableListItemOnClickListener {
        void itemOnClick(Stock stock);
    }

    /**
     * Package-visible so the outer table can pair it with the header's scroller for linked
     * scrolling.
     */
    final QwLinkedHorizontalScrollView mMoveableHsv;
    private final LinearLayout mFixedColumn;
    private final LinearLayout mMoveableRows;
    /**
     * Parallel to the children of mFixedColumn and mMoveableRows; the same index refers to the
     * same stock row.
     */
    private final List<Row> mRows = new ArrayList<Row>();
    /**
     * Also read by each Row's constructor, so it must be assigned before any row is added.
     */
    private List<RankHeader> mHeaders;
    private ScrollTableListItemOnClickListener mItemListener;
    private int mStockNameColor;
    private int mStockCodeColor;

    public QwScrollTableListContentWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mStockNameColor = getResources().getColor(R.color.hlqb_scrolltable_name);
        mStockCodeColor = getResources().getColor(R.color.hlqb_scrolltable_code);
        mFixedColumn = new LinearLayout(context);
        mFixedColumn.setOrientation(VERTICAL);
        // The line colour shows through the 1 px bottom margin under each row, which is what draws
        // the separators; the scroller below gets the same background.
        mFixedColumn.setBackgroundColor(getResources().getColor(R.color.hlqb_scrolltable_line));
        addView(mFixedColumn, new LayoutParams(QwScrollTableListWidget.dp(context, QwScrollTableListWidget.FIXED_COLUMN_WIDTH_DP),
                LayoutParams.WRAP_CONTENT));
        mMoveableHsv = new QwLinkedHorizontalScrollView(context);
        mMoveableHsv.setBackgroundColor(getResources().getColor(R.color.hlqb_scrolltable_line));
        mMoveableRows = new LinearLayout(context);
        mMoveableRows.setOrientation(VERTICAL);
        mMoveableHsv.addView(mMoveableRows, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the scroller all the width left after the fixed column.
        addView(mMoveableHsv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void setItemListener(ScrollTableListItemOnClickListener listener) {
        mItemListener = listener;
    }

    void setStockNameColor(int color) {
        mStockNameColor = color;
    }

    void setStockCodeColor(int color) {
        mStockCodeColor = color;
    }

    /**
     * 显示各行；reset 为 false 且表头未变时就地更新已有的行，否则重建所有行
     */
    void setContent(List<RealtimeViewModel> models, List<RankHeader> headers, boolean reset, boolean showSpecialTags) {
        // Rows built for other headers have the wrong cell count, so they are dropped. The check
        // compares list references, so a new list with equal contents still rebuilds.
        if (reset || headers != mHeaders) {
            clearAllRows();
        }
        // Assigned before the loop because addRow builds its cells from mHeaders.
        mHeaders = headers;
        int count = models == null ? 0 : models.size();
        for (int i = 0; i < count; i++) {
            // Existing rows are reused and rebound, and rows are created only when the new list is
            // longer. Old views are reused as long as the headers stay the same.
            Row row = i < mRows.size() ? mRows.get(i) : addRow();
            row.bind(models.get(i), showSpecialTags);
        }
        // Removes surplus rows from the end of all three parallel lists together. For example,
        // going from 20 rows to 15 removes the last 5 from each.
        while (mRows.size() > count) {
            mRows.remove(mRows.size() - 1);
            mFixedColumn.removeViewAt(mFixedColumn.getChildCount() - 1);
            mMoveableRows.removeViewAt(mMoveableRows.getChildCount() - 1);
        }
    }

    /**
     * Clears all three parallel lists at once, so the index alignment with mRows holds (empty).
     */
    void clearAllRows() {
        mRows.clear();
        mFixedColumn.removeAllViews();
        mMoveableRows.removeAllViews();
    }

    private Row addRow() {
        Row row = new Row();
        mRows.add(row);
        return row;
    }

    /**
     * Each cell is one line and is cut with an ellipsis at the end when it is too long.
     */
    private TextView createText(int sp, int gravity) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setGravity(gravity);
        text.setSingleLine(true);
        text.setEllipsize(TruncateAt.END);
        return text;
    }

    /**
     * 一行：固定列一个单元（第一个固定值及标签一行，其余固定值各一行），可滚动部分每列一个单元
     */
    private class Row implements OnClickListener {
        private final LinearLayout fixedCell;
        private final LinearLayout moveableRow;
        private final List<TextView> fixedTexts = new ArrayList<TextView>();
        /**
         * Created only for the first fixed header and left null when there is no fixed header;
         * bind checks tags[0] for that case.
         */
        private final TextView[] tags = new TextView[3];
        private final List<TextView> cells = new ArrayList<TextView>();
        /**
         * A per-row holder; bind points it at the current model, and onClick reads the stock back
         * from it.
         */
        private final RankViewData data = new RankViewData();

        Row() {
            Context context = getContext();
            int height = QwScrollTableListWidget.dp(context, QwScrollTableListWidget.ROW_HEIGHT_DP);
            int padding = QwScrollTableListWidget.dp(context, 10);
            fixedCell = new LinearLayout(context);
            fixedCell.setOrientation(VERTICAL);
            fixedCell.setGravity(Gravity.CENTER_VERTICAL);
            fixedCell.setPadding(padding, 0, padding / 2, 0);
            fixedCell.setBackgroundColor(getResources().getColor(R.color.hlqb_scrolltable_row_bg));
            fixedCell.setOnClickListener(this);
            LinearLayout firstLine = new LinearLayout(context);
            firstLine.setGravity(Gravity.CENTER_VERTICAL);
            fixedCell.addView(firstLine);
            moveableRow = new LinearLayout(context);
            moveableRow.setBackgroundColor(getResources().getColor(R.color.hlqb_scrolltable_row_bg));
            moveableRow.setOnClickListener(this);
            int width = QwScrollTableListWidget.dp(context, QwScrollTableListWidget.COLUMN_WIDTH_DP);
            // Header order decides cell order. Non-fixed headers become scrolling cells, the first
            // fixed header becomes the large text plus three tag slots on the first line, and any
            // further fixed header gets a smaller line below.
            for (RankHeader header : mHeaders) {
                if (!header.isFixed()) {
                    TextView cell = createText(15, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    cell.setPadding(padding, 0, padding, 0);
                    cells.add(cell);
                    moveableRow.addView(cell, new LayoutParams(width, LayoutParams.MATCH_PARENT));
                } else if (fixedTexts.isEmpty()) {
                    TextView name = createText(16, Gravity.CENTER_VERTICAL);
                    fixedTexts.add(name);
                    firstLine.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    for (int i = 0; i < tags.length; i++) {
                        tags[i] = createText(10, Gravity.CENTER);
                        tags[i].setPadding(2, 0, 2, 0);
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.leftMargin = QwScrollTableListWidget.dp(context, 2);
                        firstLine.addView(tags[i], params);
                    }
                } else {
                    TextView text = createText(12, Gravity.CENTER_VERTICAL);
                    fixedTexts.add(text);
                    fixedCell.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
            // Both halves get the same fixed height, so the fixed cell and its scrolling row line
            // up. The 1 px bottom margin leaves a gap where the parent's line-coloured background
            // shows.
            LayoutParams fixedParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            fixedParams.bottomMargin = 1;
            mFixedColumn.addView(fixedCell, fixedParams);
            LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            rowParams.bottomMargin = 1;
            mMoveableRows.addView(moveableRow, rowParams);
        }

        /**
         * Walks mHeaders in the same order as the constructor, so the counters fixed and cell hit
         * the same views that were created for each header.
         */
        void bind(RealtimeViewModel model, boolean showSpecialTags) {
            data.setRealTimeViewModel(model);
            int fixed = 0;
            int cell = 0;
            for (RankHeader header : mHeaders) {
                // The row's name and code colours are passed as defaults, and the result carries
                // the text and the colour chosen for it.
                RankResult result = data.getRankFieldValue(header.key, mStockNameColor, mStockCodeColor, mStockNameColor);
                if (!header.isFixed()) {
                    show(cells.get(cell++), result, header, result.getColor());
                } else if (header.key == 0x1001) {
                    // 代码的"颜色"是底图资源
                    TextView code = fixedTexts.get(fixed++);
                    code.setBackgroundResource(result.getColor());
                    show(code, result, header, mStockCodeColor);
                } else {
                    show(fixedTexts.get(fixed++), result, header, result.getColor());
                }
            }
            // When tags are not wanted, or the stock is missing, all three tags are hidden.
            // Otherwise the market tag goes in the first slot and the business tags in the other
            // two.
            Stock stock = model.getStock();
            if (showSpecialTags && stock != null) {
                QWQuoteBase.setMarketFlag(getResources(), tags[0], stock);
                QWQuoteBase.setBusiFlag(getResources(), tags[1], tags[2], stock, false);
            } else if (tags[0] != null) {
                for (TextView tag : tags) {
                    tag.setVisibility(View.GONE);
                }
            }
        }

        private void show(TextView text, RankResult result, RankHeader header, int color) {
            // A null or empty value shows as "--".
            text.setText(TextUtils.isEmpty(result.getValue()) ? "--" : result.getValue());
            // 表头给了内容颜色时用它；未知字段没有颜色
            if (header.getContentFontColor() != Integer.MIN_VALUE) {
                color = header.getContentFontColor();
            } else if (result.getKey() == 0) {
                color = getResources().getColor(R.color.hlqb_scrolltable_text);
            }
            text.setTextColor(color);
        }

        @Override
        public void onClick(View v) {
            // Both halves of the row share this handler, and it does nothing until the row has
            // been bound or when no listener is set.
            if (mItemListener != null && data.getRealTimeViewModel() != null) {
                mItemListener.itemOnClick(data.getRealTimeViewModel().getStock());
            }
        }
    }
}
