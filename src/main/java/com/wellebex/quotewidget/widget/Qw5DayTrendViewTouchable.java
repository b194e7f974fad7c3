/*
 * Specialises QwTrendChartView for five days by overriding how points are placed, where the grid
 * columns go and what the time axis shows. Items are grouped into days wherever
 * getDay5TrendDipPlayDate changes from the previous item. Each day gets one column of equal width,
 * with at least five columns even when fewer days are present. Focus and click callbacks are
 * forwarded to ITrendEvent and ISwitchtoLandscape when these are set.
 */
package com.wellebex.quotewidget.widget;

import android.graphics.Canvas;
import android.content.Context;
import android.graphics.Paint;

import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 5日分时图：五个交易日各占一栏（按 getDay5TrendDipPlayDate 分日），栏内按交易时段排布，栏下标出日期。
 * 长按显示十字线并回调 ITrendEvent，轻点回调 ISwitchtoLandscape。
 */
public class Qw5DayTrendViewTouchable extends QwTrendChartView {
    private static final int DAYS = 5;

    public interface ITrendEvent {
        void onFocus(int index, TrendViewModel viewModel, Qw5DayTrendViewTouchable trendView);

        void onUnFocus(TrendViewModel viewModel, Qw5DayTrendViewTouchable trendView);
    }

    public interface ISwitchtoLandscape {
        void clickToLandScape();
    }

    private ITrendEvent mTrendEvent;
    private ISwitchtoLandscape mSwitchtoLandscape;

    public Qw5DayTrendViewTouchable(Context context) {
        super(context);
    }

    public void setTrendEvent(ITrendEvent trendEvent) {
        mTrendEvent = trendEvent;
    }

    public void setISwitchtoLandscapeImple(ISwitchtoLandscape switchtoLandscape) {
        mSwitchtoLandscape = switchtoLandscape;
    }

    @Override
    void onFocusIndex(int index) {
        // Both callbacks are optional; with none set, focus still draws but nothing is reported.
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

    /** 各日的日期（yyyyMMdd），按数据顺序 */
    private static List<Integer> days(List<StockTrend.Item> items) {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Day boundaries depend only on adjacent items, so the items must be grouped by date;
            // a date that reappears later counts as a new day.
            if (isNewDay(items, i)) {
                days.add(items.get(i).getDay5TrendDipPlayDate());
            }
        }
        return days;
    }

    private static boolean isNewDay(List<StockTrend.Item> items, int index) {
        return index == 0 || items.get(index).getDay5TrendDipPlayDate() != items.get(index - 1).getDay5TrendDipPlayDate();
    }

    private static int columns(List<StockTrend.Item> items) {
        // There are at least five columns, so fewer days leave empty columns on the right; more
        // than five days widen the count to fit.
        return Math.max(DAYS, days(items).size());
    }

    /** 第几日的栏，加上时间在该日交易时段中的位置；没有交易时段时按该日内的序号 */
    @Override
    float[] positions(List<StockTrend.Item> items, List<TradeTime> sessions) {
        float[] positions = new float[items.size()];
        int columns = columns(items);
        int total = totalMinutes(sessions);
        int day = -1;
        int dayStart = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isNewDay(items, i)) {
                day++;
                dayStart = i;
            }
            float inDay;
            // A non-negative session offset places the item by offset / total within its day. For
            // example, with 5 columns, the third day and an offset of 120 out of 240 give (2 +
            // 0.5) / 5 = 0.5.
            int offset = total > 0 ? sessionOffset(sessions, items.get(i).getTime()) : -1;
            if (offset >= 0) {
                inDay = (float) offset / total;
            } else if (total > 0) {
                // An item outside the sessions repeats the previous item's in-day fraction,
                // recovered from its stored position, or gets 0 if it is the day's first item.
                inDay = i > dayStart ? positions[i - 1] * columns - day : 0;
            } else {
                // With no sessions, items are spread evenly across their day by index; a day with
                // a single item sits at its column's left edge.
                int dayEnd = i;
                while (dayEnd + 1 < items.size() && !isNewDay(items, dayEnd + 1)) {
                    dayEnd++;
                }
                inDay = dayEnd > dayStart ? (float) (i - dayStart) / (dayEnd - dayStart) : 0;
            }
            positions[i] = (day + inDay) / columns;
        }
        return positions;
    }

    @Override
    float[] gridColumns(List<StockTrend.Item> items, List<TradeTime> sessions) {
        int columns = columns(items);
        // There are columns - 1 inner lines; for 5 columns they fall at 0.2, 0.4, 0.6 and 0.8 of
        // the width.
        float[] lines = new float[columns - 1];
        for (int i = 1; i < columns; i++) {
            lines[i - 1] = (float) i / columns;
        }
        return lines;
    }

    /** 每栏下标出该日 MM-dd */
    @Override
    void drawTimeAxis(Canvas canvas, List<StockTrend.Item> items, List<TradeTime> sessions, float top) {
        List<Integer> days = days(items);
        int columns = columns(items);
        for (int i = 0; i < days.size(); i++) {
            int date = days.get(i);
            // Month and day are taken from the yyyyMMdd value, and the label is centred in its
            // column at (i + 0.5) / columns of the price area width.
            String text = String.format("%02d-%02d", date / 100 % 100, date % 100);
            drawText(canvas, text, mPriceRect.left + (i + 0.5f) * mPriceRect.width() / columns, top, Paint.Align.CENTER, TEXT_COLOR);
        }
    }

    @Override
    boolean isDayStart(List<StockTrend.Item> items, int index) {
        // The base class gets its day starts from the same date test used for the columns.
        return isNewDay(items, index);
    }
}
