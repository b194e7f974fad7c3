/*
 * Lays one trading day along the x axis by minute within its trading sessions, with grid lines and
 * combined close/open labels at session boundaries. Focus changes and taps from the touchable base
 * are forwarded to optional listeners, and volume restarts only at the first item.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;

import java.util.List;

/**
 * 当日分时图：横轴为当日的交易时段（每分钟一点），时段交界处画竖线并标出时间。
 * 长按显示十字线并回调 ITrendEvent，轻点回调 ISwitchtoLandscape。
 */
public class QwTrendViewTouchable extends QwTrendChartView {

    public interface ITrendEvent {
        void onFocus(int index, TrendViewModel viewModel, QwTrendViewTouchable trendView);

        void onUnFocus(TrendViewModel viewModel, QwTrendViewTouchable trendView);
    }

    public interface ISwitchtoLandscape {
        void clickToLandScape();
    }

    /**
     * Optional listeners; each callback is skipped while its listener is null.
     */
    private ITrendEvent mTrendEvent;
    private ISwitchtoLandscape mSwitchtoLandscape;
    // 多于两个时段（期货夜盘等）时也标出中间时段的时间
    private boolean mShowFutureMidTime;

    public QwTrendViewTouchable(Context context) {
        super(context);
    }

    public void setTrendEvent(ITrendEvent trendEvent) {
        mTrendEvent = trendEvent;
    }

    public void setISwitchtoLandscapeImple(ISwitchtoLandscape switchtoLandscape) {
        mSwitchtoLandscape = switchtoLandscape;
    }

    public void setShowFutureMidTime(boolean showFutureMidTime) {
        mShowFutureMidTime = showFutureMidTime;
        invalidate();
    }

    @Override
    void onFocusIndex(int index) {
        if (mTrendEvent != null) {
            mTrendEvent.onFocus(index, mTrendViewModel, this);
        }
    }

    @Override
    void onFocusCleared() {
        if (mTrendEvent != null) {
            mTrendEvent.onUnFocus(mTrendViewModel, this);
        }
    }

    @Override
    void onChartClick() {
        if (mSwitchtoLandscape != null) {
            mSwitchtoLandscape.clickToLandScape();
        }
    }

    /** 按时间在交易时段中的位置；没有交易时段时按序号铺满 */
    @Override
    float[] positions(List<StockTrend.Item> items, List<TradeTime> sessions) {
        float[] positions = new float[items.size()];
        int total = totalMinutes(sessions);
        for (int i = 0; i < items.size(); i++) {
            // Items are placed at their minute offset over the total session minutes; 13:05 in
            // 09:30–11:30 plus 13:00–15:00 sits at 125/240. A time outside every session repeats
            // the previous position (0 for the first), and with no session minutes the items are
            // spread by index, three items landing at 0, 0.5 and 1.
            int offset = total > 0 ? sessionOffset(sessions, items.get(i).getTime()) : -1;
            if (offset >= 0) {
                positions[i] = (float) offset / total;
            } else if (total > 0) {
                positions[i] = i > 0 ? positions[i - 1] : 0;
            } else {
                positions[i] = items.size() > 1 ? (float) i / (items.size() - 1) : 0;
            }
        }
        return positions;
    }

    @Override
    float[] gridColumns(List<StockTrend.Item> items, List<TradeTime> sessions) {
        int total = totalMinutes(sessions);
        // One column per boundary between sessions, none for zero or one session; two 120-minute
        // sessions give a single column at 0.5.
        float[] columns = new float[Math.max(sessions.size() - 1, 0)];
        int passed = 0;
        for (int i = 0; i < columns.length; i++) {
            passed += sessionMinutes(sessions.get(i));
            columns[i] = (float) passed / total;
        }
        return columns;
    }

    @Override
    void drawTimeAxis(Canvas canvas, List<StockTrend.Item> items, List<TradeTime> sessions, float top) {
        if (sessions.isEmpty()) {
            return;
        }
        // Labels drawn inside the chart are inset 2 dp from the rect edges.
        float inset = mIsDrawAxisInside ? dp(2) : 0;
        drawText(canvas, timeText(sessions.get(0).getOpenTime()), mPriceRect.left + inset, top, Paint.Align.LEFT, TEXT_COLOR);
        drawText(canvas, timeText(sessions.get(sessions.size() - 1).getCloseTime()), mPriceRect.right - inset, top,
                Paint.Align.RIGHT, TEXT_COLOR);
        // Boundary labels join the earlier session's close and the next session's open, e.g.
        // 11:30/13:00, centred on that column; with three or more sessions they appear only when
        // the mid-time flag is set.
        if (sessions.size() == 2 || mShowFutureMidTime) {
            float[] columns = gridColumns(items, sessions);
            for (int i = 0; i < columns.length; i++) {
                String text = timeText(sessions.get(i).getCloseTime()) + "/" + timeText(sessions.get(i + 1).getOpenTime());
                drawText(canvas, text, mPriceRect.left + columns[i] * mPriceRect.width(), top, Paint.Align.CENTER, TEXT_COLOR);
            }
        }
    }

    @Override
    boolean isDayStart(List<StockTrend.Item> items, int index) {
        // Only index 0 starts the cumulative volume, as this chart holds a single day.
        return index == 0;
    }
}
