/*
 * Draws an intraday price chart in three bands: a price area with the last-price line, its filled
 * area and the average line, a row of time labels, and per-point volume bars. Each onDraw lays out
 * the bands, asks the subclass for point positions, grid columns and time labels, then derives a
 * vertical scale centred on the previous close so priceY maps prices symmetrically. getPointX
 * reads the positions cached by the last onDraw, so it returns 0 for every index before the first
 * draw. Subclasses also decide where cumulative volume restarts, through isDayStart.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图与5日分时图的共同画法：上部价格线（蓝）与均价线（橙），以昨收为中线上下对称；
 * 中间一行时间；下部每分钟的成交量柱（按涨跌着色）。各点的横向位置由子类按交易时段给出。
 */
abstract class QwTrendChartView extends QwChartViewTouchable {
    static final int PRICE_COLOR = 0xFF3D7FD6;
    static final int PRICE_AREA_COLOR = 0x223D7FD6;
    static final int AVG_COLOR = 0xFFFF8F2D;

    protected TrendViewModel mTrendViewModel;
    protected boolean mIsShowBjTime;
    protected boolean mShowMorePrice;

    protected final RectF mPriceRect = new RectF();
    protected final RectF mVolumeRect = new RectF();
    // 各点的横向位置（0..1），画图时算出
    private float[] mPositions = new float[0];
    /**
     * Centre price (previous close or first price) and the half-height of the price scale, both
     * set by computeRange and read by priceY and the axis labels.
     */
    private float mBase;
    private float mRange;

    QwTrendChartView(Context context) {
        super(context);
    }

    public void setIsShowBjTime(boolean isShowBjTime) {
        mIsShowBjTime = isShowBjTime;
        invalidate();
    }

    /** 价格轴多显示两档价格（横屏） */
    public void setShowMorePrice(boolean showMorePrice) {
        mShowMorePrice = showMorePrice;
        invalidate();
    }

    public void setTrendViewModel(TrendViewModel trendViewModel) {
        mTrendViewModel = trendViewModel;
        checkFocus();
    }

    /** 显示十字线：在当前焦点，没有焦点时在最新一点 */
    public void showCursor() {
        if (getCount() > 0) {
            focus(mFocusIndex >= 0 ? mFocusIndex : getCount() - 1);
        }
    }

    public void hideCursor() {
        unFocus();
    }

    /**
     * 各点的横向位置（0..1）
     *
     * @param sessions 交易时段，可能为空
     */
    abstract float[] positions(List<StockTrend.Item> items, List<TradeTime> sessions);

    /** 竖向网格线的位置（0..1） */
    abstract float[] gridColumns(List<StockTrend.Item> items, List<TradeTime> sessions);

    /** 价格区与成交量区之间的时间文字 */
    abstract void drawTimeAxis(Canvas canvas, List<StockTrend.Item> items, List<TradeTime> sessions, float top);

    /** index 是一天的第一点（累计成交量从零开始） */
    abstract boolean isDayStart(List<StockTrend.Item> items, int index);

    @Override
    int getCount() {
        return mTrendViewModel == null ? 0 : mTrendViewModel.getTrendsCount();
    }

    @Override
    float getPointX(int index) {
        // Indices past the cached positions fall back to x = 0; a position of 0.5 in a 400 px wide
        // price rect starting at 46 lands at 46 + 200 = 246.
        return index < mPositions.length ? mPriceRect.left + mPositions[index] * mPriceRect.width() : 0;
    }

    /** 一个时段的分钟数（可跨越午夜） */
    static int sessionMinutes(TradeTime time) {
        // Adding 1440 before the modulo keeps overnight sessions positive: 21:00–02:30 gives (150
        // − 1260 + 1440) % 1440 = 330 minutes. An open equal to its close yields 0, not a full
        // day.
        return (minutes(time.getCloseTime()) - minutes(time.getOpenTime()) + 1440) % 1440;
    }

    static int minutes(int hhmm) {
        // Converts an hhmm integer to minutes since midnight, e.g. 930 → 9·60 + 30 = 570; no range
        // check is made.
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /** 交易时段的总分钟数 */
    static int totalMinutes(List<TradeTime> sessions) {
        int total = 0;
        for (TradeTime time : sessions) {
            total += sessionMinutes(time);
        }
        return total;
    }

    /** 时间 hhmm 在交易时段中的分钟位置；不在任何时段中时为 -1 */
    static int sessionOffset(List<TradeTime> sessions, int hhmm) {
        int passed = 0;
        for (TradeTime time : sessions) {
            int offset = (minutes(hhmm) - minutes(time.getOpenTime()) + 1440) % 1440;
            // Sessions 09:30–11:30 and 13:00–15:00 with 13:05: the first offset is 215, past its
            // 120 minutes, so 120 is carried; the second gives 5, returning 125. The comparison is
            // inclusive, so a session's close minute still maps into it, and a time before an open
            // wraps to a large offset and is skipped.
            if (offset <= sessionMinutes(time)) {
                return passed + offset;
            }
            passed += sessionMinutes(time);
        }
        return -1;
    }

    /** 坐标轴上的时间：美股显示北京时间时换算（夏令时差 12 小时，否则 13 小时） */
    String timeText(int hhmm) {
        int m = minutes(hhmm);
        Stock stock = mTrendViewModel == null ? null : mTrendViewModel.getStock();
        if (mIsShowBjTime && stock != null && QWQuoteBase.isUsStock(stock)) {
            // With the summer-time flag 12 hours are added, otherwise 13, wrapping past midnight:
            // 09:30 becomes 21:30 or 22:30.
            m = (m + (QWQuoteBase.getMarketTypeSummerTimeFlag(stock.getCodeType()) > 0 ? 12 : 13) * 60) % 1440;
        }
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    float priceY(float price) {
        // The price rect spans mBase + mRange at the top down to mBase − mRange at the bottom;
        // with base 10 and range 1, 11 maps to the top, 10 to the middle and 9 to the bottom.
        return mPriceRect.top + (mBase + mRange - price) / (2 * mRange) * mPriceRect.height();
    }

    private void layoutRects() {
        float textH = textHeight();
        // Side margins are 0.5 px when axis labels sit inside and 46 dp when they sit outside;
        // half a text height is left above the price rect, one text height plus 4 dp is reserved
        // for the time row, and the price rect takes 72% of the remaining height, with the volume
        // rect below the time row.
        float side = mIsDrawAxisInside ? 0.5f : dp(46);
        float timeRow = textH + dp(4);
        float top = textH / 2;
        float priceBottom = top + (getHeight() - top - timeRow) * 0.72f;
        mPriceRect.set(side, top, getWidth() - side, priceBottom);
        mVolumeRect.set(side, priceBottom + timeRow, getWidth() - side, getHeight() - 1);
    }

    private void computeRange(List<StockTrend.Item> items) {
        float base = mTrendViewModel.getPreClosePrice();
        // !(base > 0) also catches NaN; without a positive previous close the first trend price
        // becomes the centre.
        if (!(base > 0) && !items.isEmpty()) {
            base = items.get(0).getPrice();
        }
        float range = 0;
        // The half-range is the largest distance of any price, or any positive average, from the
        // centre, so both lines fit inside the symmetric scale.
        for (StockTrend.Item item : items) {
            range = Math.max(range, Math.abs(item.getPrice() - base));
            if (item.getWavg() > 0) {
                range = Math.max(range, Math.abs(item.getWavg() - base));
            }
        }
        // A flat day would give zero range and divide by zero in priceY, so it falls back to 1% of
        // base, or 1 when base is not positive.
        if (!(range > 0)) {
            range = base > 0 ? base * 0.01f : 1;
        }
        mBase = base;
        // 5% headroom keeps the extreme points off the rect edges: a largest move of 0.30 yields
        // 0.315.
        mRange = range * 1.05f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout and positions are recomputed on every draw, so size changes and new data need no
        // extra hook; positions must be cached before any getPointX call below.
        layoutRects();
        List<StockTrend.Item> items = getCount() == 0 ? new ArrayList<StockTrend.Item>()
                : mTrendViewModel.getTrends().getItems();
        List<TradeTime> sessions = mTrendViewModel == null ? new ArrayList<TradeTime>()
                : mTrendViewModel.getOpenCloseTime();
        mPositions = positions(items, sessions);
        drawGrid(canvas, gridColumns(items, sessions));
        drawTimeAxis(canvas, items, sessions, mPriceRect.bottom + dp(2));
        // Grid and time axis still draw without data; every step after this needs at least one
        // item and a computed range.
        if (items.isEmpty()) {
            return;
        }
        // Must run before lines, volumes and labels, since all of them use mBase and mRange
        // through priceY.
        computeRange(items);
        drawLines(canvas, items);
        drawVolumes(canvas, items);
        drawPriceAxis(canvas);
        // A stale focus index beyond the current items is not drawn.
        if (mFocusIndex >= 0 && mFocusIndex < items.size()) {
            drawFocusLine(canvas, getPointX(mFocusIndex), priceY(items.get(mFocusIndex).getPrice()),
                    mPriceRect, mVolumeRect);
        }
    }

    private void drawGrid(Canvas canvas, float[] columns) {
        mGridPaint.setStrokeWidth(1);
        canvas.drawRect(mPriceRect, mGridPaint);
        canvas.drawRect(mVolumeRect, mGridPaint);
        for (int i = 1; i < 4; i++) {
            // Three horizontal lines split the price rect into quarters; the middle one, dashed,
            // is the centre price level.
            float y = mPriceRect.top + mPriceRect.height() * i / 4;
            canvas.drawLine(mPriceRect.left, y, mPriceRect.right, y, i == 2 ? mDashPaint : mGridPaint);
        }
        canvas.drawLine(mVolumeRect.left, mVolumeRect.centerY(), mVolumeRect.right, mVolumeRect.centerY(), mGridPaint);
        // Each grid column crosses both the price and volume rects at the same x.
        for (float column : columns) {
            float x = mPriceRect.left + column * mPriceRect.width();
            canvas.drawLine(x, mPriceRect.top, x, mPriceRect.bottom, mGridPaint);
            canvas.drawLine(x, mVolumeRect.top, x, mVolumeRect.bottom, mGridPaint);
        }
    }

    private void drawLines(Canvas canvas, List<StockTrend.Item> items) {
        Path price = new Path();
        Path average = new Path();
        // The average path starts at the first point with a positive average and afterwards skips
        // any non-positive ones, joining across them.
        boolean averageStarted = false;
        for (int i = 0; i < items.size(); i++) {
            StockTrend.Item item = items.get(i);
            float x = getPointX(i);
            if (i == 0) {
                price.moveTo(x, priceY(item.getPrice()));
            } else {
                price.lineTo(x, priceY(item.getPrice()));
            }
            if (item.getWavg() > 0) {
                if (averageStarted) {
                    average.lineTo(x, priceY(item.getWavg()));
                } else {
                    average.moveTo(x, priceY(item.getWavg()));
                    averageStarted = true;
                }
            }
        }
        // The fill copies the price path and closes it down to the bottom edge between the first
        // and last x; it is drawn before the lines so it stays beneath them.
        Path area = new Path(price);
        area.lineTo(getPointX(items.size() - 1), mPriceRect.bottom);
        area.lineTo(getPointX(0), mPriceRect.bottom);
        area.close();
        mFillPaint.setColor(PRICE_AREA_COLOR);
        canvas.drawPath(area, mFillPaint);
        mLinePaint.setStrokeWidth(dp(1));
        mLinePaint.setColor(PRICE_COLOR);
        canvas.drawPath(price, mLinePaint);
        mLinePaint.setColor(AVG_COLOR);
        canvas.drawPath(average, mLinePaint);
    }

    private void drawVolumes(Canvas canvas, List<StockTrend.Item> items) {
        long[] volumes = new long[items.size()];
        long max = 0;
        for (int i = 0; i < items.size(); i++) {
            // Item volumes are cumulative, so each bar is the difference from the previous item
            // except at a day start: cumulative 100, 250, 400 gives bars 100, 150, 150.
            volumes[i] = isDayStart(items, i) ? items.get(i).getVol() : items.get(i).getVol() - items.get(i - 1).getVol();
            max = Math.max(max, volumes[i]);
        }
        // Nothing is drawn when no bar is positive, which also avoids dividing by zero in the bar
        // heights.
        if (max <= 0) {
            return;
        }
        // Bars take 60% of each point's slot and at least 1 px: 600 px over 240 points gives 1.5
        // px.
        float width = Math.max(1, mVolumeRect.width() / Math.max(items.size(), 1) * 0.6f);
        mLinePaint.setStrokeWidth(width);
        for (int i = 0; i < items.size(); i++) {
            // Colour compares each price with the previous item's price, and the first one with
            // the centre price.
            float before = i == 0 ? mBase : items.get(i - 1).getPrice();
            mLinePaint.setColor(orGray(QWColorUtils.getColor(items.get(i).getPrice(), before)));
            float x = getPointX(i);
            canvas.drawLine(x, mVolumeRect.bottom, x, mVolumeRect.bottom - volumes[i] * mVolumeRect.height() / max, mLinePaint);
        }
        // Resets the stroke width this paint shares with the line paths.
        mLinePaint.setStrokeWidth(dp(1));
        drawText(canvas, QWFormatUtils.formatBigNumber(max), mVolumeRect.left + dp(2), mVolumeRect.top + dp(1),
                Paint.Align.LEFT, TEXT_COLOR);
    }

    /** 左侧价格、右侧涨跌幅，竖屏画在图内，横屏画在图外 */
    private void drawPriceAxis(Canvas canvas) {
        Stock stock = mTrendViewModel.getStock();
        int levels = mShowMorePrice ? 5 : 3;
        float textH = textHeight();
        float leftX = mIsDrawAxisInside ? mPriceRect.left + dp(2) : mPriceRect.left - dp(2);
        float rightX = mIsDrawAxisInside ? mPriceRect.right - dp(2) : mPriceRect.right + dp(2);
        Paint.Align leftAlign = mIsDrawAxisInside ? Paint.Align.LEFT : Paint.Align.RIGHT;
        Paint.Align rightAlign = mIsDrawAxisInside ? Paint.Align.RIGHT : Paint.Align.LEFT;
        for (int i = 0; i < levels; i++) {
            // Levels are spread evenly from mBase + mRange down to mBase − mRange; the middle
            // index (1 of 3, 2 of 5) uses mBase itself so its percentage is exactly zero. With
            // five levels the prices are base + range, base + range/2, base, base − range/2 and
            // base − range.
            float price = i == (levels - 1) / 2 ? mBase : mBase + mRange - 2 * mRange * i / (levels - 1);
            float y = priceY(price);
            // The first label's top starts at its line, the last is raised a full text height and
            // the others half a height.
            float top = i == 0 ? y : i == levels - 1 ? y - textH : y - textH / 2;
            int color = orGray(QWColorUtils.getColor(price, mBase));
            drawText(canvas, QWFormatUtils.formatPrice(stock, price), leftX, top, leftAlign, color);
            drawText(canvas, QWFormatUtils.formatPercent((price - mBase) / mBase), rightX, top, rightAlign, color);
        }
    }
}
