/*
 * Draws a fund's unit net value series as one polyline in a gridded box. The box carries top,
 * middle and bottom value labels on the left, the first and last dates below, and a cross-hair at
 * the inherited focus index. Setters supply the view model, the stock used for price formatting,
 * the focus listener and the landscape switcher. Each onDraw recomputes the plot rect and a padded
 * value range into fields, and getPointX and valueY read those fields, so their results follow the
 * last draw. Focus changes and chart clicks from the base class go to the listener or the
 * landscape callback, but only when that callback has been set.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.viewmodel.FundNetWorthViewModel;

/**
 * 基金单位净值走势图：按日期从早到晚一条线，左侧最高、中间、最低净值，下方起止日期。
 * 长按显示十字线并回调 IFundNetWorthEvent。
 */
public class QwFundNetWorthTouchableView extends QwChartViewTouchable {
    static final int LINE_COLOR = 0xFF3D7FD6;

    public interface IFundNetWorthEvent {
        void onFocus(int index, FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView view);

        void onUnFocus(FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView view);
    }

    private FundNetWorthViewModel mViewModel;
    private Stock mStock;
    private IFundNetWorthEvent mEvent;
    private QiiFundNetWorthWidget.ISwitchtoLandscape mSwitchtoLandscape;
    private final RectF mRect = new RectF();
    private float mMin;
    private float mMax;

    public QwFundNetWorthTouchableView(Context context) {
        super(context);
    }

    void setViewModel(FundNetWorthViewModel viewModel) {
        mViewModel = viewModel;
        checkFocus();
    }

    void setStock(Stock stock) {
        mStock = stock;
    }

    void setEvent(IFundNetWorthEvent event) {
        mEvent = event;
    }

    void setSwitchtoLandscape(QiiFundNetWorthWidget.ISwitchtoLandscape switchtoLandscape) {
        mSwitchtoLandscape = switchtoLandscape;
    }

    void setEnableTouch(boolean enableTouch) {
        mEnableTouch = enableTouch;
    }

    @Override
    int getCount() {
        // With no view model the count is 0, so onDraw stops after drawing the empty grid.
        return mViewModel == null ? 0 : mViewModel.getFundNetWorthCount();
    }

    @Override
    float getPointX(int index) {
        // Points are spread evenly from the left to the right edge of the plot rect. With 4 points
        // in a 300 px wide rect starting at x 46, index 2 lands at 46 + 300 × 2 / 3 = 246. A lone
        // point sits at the centre. The rect is the one set by the last onDraw.
        return getCount() > 1 ? mRect.left + mRect.width() * index / (getCount() - 1) : mRect.centerX();
    }

    /**
     * Linear map with mMax at the top edge and mMin at the bottom. The padding step in onDraw
     * keeps mMax above mMin, so the divisor is not zero once a series has been drawn.
     */
    private float valueY(float value) {
        return mRect.top + (mMax - value) / (mMax - mMin) * mRect.height();
    }

    @Override
    void onFocusIndex(int index) {
        if (mEvent != null) {
            mEvent.onFocus(index, mViewModel, this);
        }
    }

    @Override
    void onFocusCleared() {
        if (mEvent != null) {
            mEvent.onUnFocus(mViewModel, this);
        }
    }

    @Override
    void onChartClick() {
        if (mSwitchtoLandscape != null) {
            mSwitchtoLandscape.clickToLandScape();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textH = textHeight();
        // Outside mode reserves a 46 dp column on each side for labels; inside mode keeps only a
        // half-pixel inset.
        float side = mIsDrawAxisInside ? 0.5f : dp(46);
        // The top leaves half a text height so the top label fits. The bottom leaves one text row
        // plus 4 dp for the date labels.
        mRect.set(side, textH / 2, getWidth() - side, getHeight() - textH - dp(4));
        mGridPaint.setStrokeWidth(1);
        canvas.drawRect(mRect, mGridPaint);
        // Three inner lines split the box into four equal bands.
        for (int i = 1; i < 4; i++) {
            float y = mRect.top + mRect.height() * i / 4;
            canvas.drawLine(mRect.left, y, mRect.right, y, mGridPaint);
        }
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Both bounds start at the opposite extreme, so the first value sets both of them.
        mMin = Float.MAX_VALUE;
        mMax = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float value = mViewModel.getFundNetWorthItem(i).getUnitNetValue();
            mMin = Math.min(mMin, value);
            mMax = Math.max(mMax, value);
        }
        // A 5% margin goes on each side of the range, so 1.20 to 1.30 becomes 1.195 to 1.305. A
        // flat series pads by 1% of its value, at least 0.001, so the range is never empty.
        float pad = mMax > mMin ? (mMax - mMin) * 0.05f : Math.max(mMax * 0.01f, 0.001f);
        mMin -= pad;
        mMax += pad;

        Path line = new Path();
        for (int i = 0; i < count; i++) {
            float y = valueY(mViewModel.getFundNetWorthItem(i).getUnitNetValue());
            if (i == 0) {
                line.moveTo(getPointX(i), y);
            } else {
                line.lineTo(getPointX(i), y);
            }
        }
        mLinePaint.setStrokeWidth(dp(1));
        mLinePaint.setColor(LINE_COLOR);
        canvas.drawPath(line, mLinePaint);

        // Inside mode starts labels 2 dp right of the border, left-aligned. Outside mode ends them
        // 2 dp left of it, right-aligned into the side column.
        float leftX = mIsDrawAxisInside ? mRect.left + dp(2) : mRect.left - dp(2);
        Paint.Align align = mIsDrawAxisInside ? Paint.Align.LEFT : Paint.Align.RIGHT;
        // The three labels show the padded top, middle and bottom of the scale, not the raw
        // highest and lowest values.
        drawText(canvas, QWFormatUtils.formatPrice(mStock, mMax), leftX, mRect.top, align, TEXT_COLOR);
        drawText(canvas, QWFormatUtils.formatPrice(mStock, (mMax + mMin) / 2), leftX, mRect.centerY() - textH / 2, align, TEXT_COLOR);
        drawText(canvas, QWFormatUtils.formatPrice(mStock, mMin), leftX, mRect.bottom - textH, align, TEXT_COLOR);
        float dateTop = mRect.bottom + dp(2);
        drawText(canvas, mViewModel.getDateString(0), mRect.left, dateTop, Paint.Align.LEFT, TEXT_COLOR);
        drawText(canvas, mViewModel.getDateString(count - 1), mRect.right, dateTop, Paint.Align.RIGHT, TEXT_COLOR);

        // The bounds check skips an inherited focus index that is out of range for the current
        // count.
        if (mFocusIndex >= 0 && mFocusIndex < count) {
            drawFocusLine(canvas, getPointX(mFocusIndex), valueY(mViewModel.getFundNetWorthItem(mFocusIndex).getUnitNetValue()),
                    mRect, null);
        }
    }
}
