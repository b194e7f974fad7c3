/*
 * Lays out a landscape intraday screen as a chart taking 7 of 10 width parts and a trade list
 * taking 3. The chart is fed through setTrendViewModel and the trade list through
 * setTickViewModel. setRealtimeViewModel supplies the previous close and the shares per hand that
 * TickAdapter reads when binding rows, so both list setters make the list rebind. The list's
 * scroll state reaches the page through QiiTrendWidget's listener.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTickItem;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.TickViewModel;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏分时：左边分时图，右边成交明细（标题栏 + 列表，早的在上、最新的在下，起初停在最新一笔）。
 * 每行为时间、成交价（与昨收比较着涨跌色）、现手（与上一笔的累计成交量之差，A股按每手股数折成手；
 * 主动买入为涨色，主动卖出为跌色）。列表第一行没有上一笔，显示它的累计成交量：列表从当日第一笔起时即该笔的量。
 */
public class QiiTrendLandscapeWidget extends QiiTrendWidget {
    private static final String DEFAULT_TITLE = "成交明细";
    private static final int TITLE_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF666666;

    private final QwTrendViewTouchable mTrendView;
    private final TextView mTitle;
    private final ListView mTradeDetailList;
    private final TickAdapter mAdapter = new TickAdapter();
    /**
     * This is the time column colour, already resolved to the default when not configured.
     */
    private final int mTextColor;
    /**
     * The value is kept raw: Integer.MIN_VALUE here means the newest row gets no highlight.
     */
    private final int mHighlightColor;
    /**
     * It is null until set; until then prices use the text colour and volumes are not divided by
     * lot size.
     */
    private RealtimeViewModel mRealtimeViewModel;

    /**
     * 各颜色为 Integer.MIN_VALUE（未配置）时用默认色
     *
     * @param titleColor      成交明细标题的文字色
     * @param textColor       时间的文字色
     * @param highlightColor  最新一笔的底色
     * @param backgroundColor 成交明细的底色
     */
    public QiiTrendLandscapeWidget(Context context, int titleColor, int textColor, int highlightColor,
                                   int backgroundColor) {
        super(context);
        setOrientation(HORIZONTAL);
        mTextColor = textColor == Integer.MIN_VALUE ? TEXT_COLOR : textColor;
        mHighlightColor = highlightColor;
        mTrendView = new QwTrendViewTouchable(context);
        // Weights 7 and 3 give the chart 70% and the trade panel 30% of the width, less the
        // panel's 4dp margin.
        addView(mTrendView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 7));

        LinearLayout detail = new LinearLayout(context);
        detail.setOrientation(VERTICAL);
        if (backgroundColor != Integer.MIN_VALUE) {
            detail.setBackgroundColor(backgroundColor);
        }
        mTitle = new TextView(context);
        mTitle.setText(DEFAULT_TITLE);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setTextColor(titleColor == Integer.MIN_VALUE ? TITLE_COLOR : titleColor);
        // The title has a fixed 24dp height; the list below takes the remaining height through
        // weight 1.
        detail.addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, dp(24)));
        mTradeDetailList = new ListView(context);
        mTradeDetailList.setDivider(null);
        // 起初及停在底部时跟着新数据停在最新一笔
        mTradeDetailList.setStackFromBottom(true);
        // Normal transcript mode only scrolls to new rows when the last row is already visible, so
        // a user reading older trades is not jumped to the bottom.
        mTradeDetailList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mTradeDetailList.setAdapter(mAdapter);
        detail.addView(mTradeDetailList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 3);
        params.leftMargin = dp(4);
        addView(detail, params);
        // This must run after the list exists, because it installs the scroll listener that
        // reports to the page.
        listenTradeDetailScroll(mTradeDetailList);
    }

    /** 成交明细的标题，空时为"成交明细" */
    public void setTabbarTitle(String title) {
        mTitle.setText(TextUtils.isEmpty(title) ? DEFAULT_TITLE : title);
    }

    public QwTrendViewTouchable getTrendView() {
        return mTrendView;
    }

    public void setTrendEvent(QwTrendViewTouchable.ITrendEvent trendEvent) {
        mTrendView.setTrendEvent(trendEvent);
    }

    @Override
    public ListView getTradeDetailList() {
        return mTradeDetailList;
    }

    public void setTrendViewModel(TrendViewModel trendViewModel) {
        mTrendView.setTrendViewModel(trendViewModel);
    }

    /** 行情快照：成交价着色的昨收、折手的每手股数 */
    public void setRealtimeViewModel(RealtimeViewModel realtimeViewModel) {
        mRealtimeViewModel = realtimeViewModel;
        // Visible rows are rebound so their colours and lot sizes use the new snapshot.
        mAdapter.notifyDataSetChanged();
    }

    public void setTickViewModel(TickViewModel tickViewModel) {
        mAdapter.setTicks(tickViewModel);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TickAdapter extends BaseAdapter {
        private List<StockTickItem> mTicks = new ArrayList<>();
        private Stock mStock;

        void setTicks(TickViewModel model) {
            mStock = model.getStock();
            // A model with no deal details clears the list instead of keeping stale rows;
            // otherwise the adapter uses the list the model returns.
            mTicks = model.getDealDetailsData() == null ? new ArrayList<StockTickItem>()
                    : model.getDealDetailsData().getDealDetails();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTicks.size();
        }

        @Override
        public StockTickItem getItem(int position) {
            return mTicks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the three cells are built only for a new row, and every
            // property set below must be reset on each bind.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(4), 0, dp(4), 0);
                for (int i = 0; i < 3; i++) {
                    TextView cell = new TextView(parent.getContext());
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    cell.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
                    row.addView(cell, new LinearLayout.LayoutParams(0, dp(20), 1));
                }
            }
            StockTickItem item = mTicks.get(position);
            // getMinutes divided by 1000 is formatted as hours, minutes and seconds; for example,
            // 93015000 becomes 93015 and prints as 09:30:15.
            int time = item.getMinutes() / 1000;
            float preClose = mRealtimeViewModel == null ? 0 : mRealtimeViewModel.getPreClosePrice();
            // The current size is this tick's cumulative volume minus the previous row's; for
            // example, 12000 after 11500 gives 500. The first row has no predecessor, so it shows
            // its cumulative total.
            long volume = position == 0 ? item.getTotalVolume()
                    : item.getTotalVolume() - mTicks.get(position - 1).getTotalVolume();
            // The lot divisor is 1 for US and Hong Kong stocks, when there is no snapshot, or when
            // shares per hand is not positive. Otherwise, for example, 500 shares at 100 per hand
            // shows 5.
            float hand = mRealtimeViewModel == null || QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)
                    || mRealtimeViewModel.getStocksPerHand() <= 0 ? 1 : mRealtimeViewModel.getStocksPerHand();

            TextView timeView = (TextView) row.getChildAt(0);
            timeView.setText(String.format("%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100));
            timeView.setTextColor(mTextColor);
            TextView priceView = (TextView) row.getChildAt(1);
            priceView.setText(QWFormatUtils.formatPrice(mStock, item.getPrice()));
            // Without a positive previous close there is nothing to compare against, so the price
            // keeps the time colour.
            priceView.setTextColor(color(preClose > 0 ? QWColorUtils.getColor(item.getPrice(), preClose) : mTextColor));
            TextView volumeView = (TextView) row.getChildAt(2);
            volumeView.setText(QWFormatUtils.formatStockVolume(mStock, volume / hand));
            // Trade flag 1 is coloured with COLOR_RED and flag 2 with COLOR_GREEN; any other flag
            // uses the text colour.
            volumeView.setTextColor(color(item.getTradeFlag() == 1 ? QWColorUtils.COLOR_RED
                    : item.getTradeFlag() == 2 ? QWColorUtils.COLOR_GREEN : mTextColor));
            // Only the last row, the newest trade, is highlighted; the 0 (transparent) background
            // clears any highlight left on a recycled row.
            boolean newest = position == mTicks.size() - 1 && mHighlightColor != Integer.MIN_VALUE;
            row.setBackgroundColor(newest ? mHighlightColor : 0);
            return row;
        }

        // 平盘色为白色（深色底配色）时在白底上看不见，用文字色
        private int color(int color) {
            return color == Color.WHITE ? mTextColor : color;
        }
    }
}
