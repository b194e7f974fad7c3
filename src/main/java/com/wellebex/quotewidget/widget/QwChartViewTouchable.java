/*
 * Base for touchable charts: it turns raw touches into focus and click events and leaves the data
 * and point positions to subclasses through getCount and getPointX. A down event arms a delayed
 * long-press runnable. If that fires, the parent stops intercepting and the nearest point takes
 * focus, which later moves follow until up or cancel clears it. A down then up with no long press
 * and no move beyond touch slop becomes performClick and then onChartClick. The class also holds
 * shared paints and small drawing helpers for focus lines and axis text.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

/**
 * 可触摸的行情图（分时、5日分时、基金净值）的共同部分：
 * 长按进入焦点（十字线），按住移动时焦点跟随，抬起时退出焦点；轻点为切换横屏；
 * 坐标轴文字画在图内（竖屏）或图外两侧（横屏）。
 */
abstract class QwChartViewTouchable extends View {
    static final int GRID_COLOR = 0xFFE5E5E5;
    static final int TEXT_COLOR = 0xFF999999;
    static final int FOCUS_COLOR = 0xFF555555;

    protected boolean mIsDrawAxisInside = true;
    protected boolean mShowFocusLine = true;
    protected boolean mChartLongClickable = true;
    protected boolean mEnableTouch = true;
    // 焦点所在的点，-1 为没有焦点
    protected int mFocusIndex = -1;

    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint();
    protected final Paint mDashPaint = new Paint();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX;
    private float mDownY;
    /**
     * This is true from a down event until the long press fires, the finger moves past slop, or
     * the gesture ends; an up while it is still true counts as a click.
     */
    private boolean mLongPressPending;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressPending = false;
            // Long-press focus is only taken when allowed and when there is at least one point,
            // because indexAt returns 0 even with no data.
            if (mChartLongClickable && getCount() > 0) {
                // This stops scrolling parents from taking the moves that follow, so dragging
                // moves the focus instead.
                getParent().requestDisallowInterceptTouchEvent(true);
                focus(indexAt(mDownX));
            }
        }
    };

    QwChartViewTouchable(Context context) {
        super(context);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1));
        mGridPaint.setColor(GRID_COLOR);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setColor(0xFFBBBBBB);
        mDashPaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are 3dp each.
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{dp(3), dp(3)}, 0));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(TEXT_COLOR);
    }

    /** 点数 */
    abstract int getCount();

    /** 第 index 个点的横坐标 */
    abstract float getPointX(int index);

    /** 焦点移到 index（已画出十字线后调用） */
    abstract void onFocusIndex(int index);

    /** 焦点退出 */
    abstract void onFocusCleared();

    /** 轻点图表 */
    abstract void onChartClick();

    public void setIsDrawAxisInside(boolean inside) {
        mIsDrawAxisInside = inside;
        invalidate();
    }

    public void setShowFocusLine(boolean show) {
        mShowFocusLine = show;
        invalidate();
    }

    public void setChartLongClickable(boolean clickable) {
        mChartLongClickable = clickable;
    }

    float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** 离 x 最近的点 */
    int indexAt(float x) {
        int best = 0;
        // A linear scan finds the nearest x; on a tie the earlier index is kept, and with no
        // points it returns 0.
        for (int i = 1; i < getCount(); i++) {
            if (Math.abs(getPointX(i) - x) < Math.abs(getPointX(best) - x)) {
                best = i;
            }
        }
        return best;
    }

    void focus(int index) {
        mFocusIndex = index;
        invalidate();
        // Focus is set and a redraw requested before the callback, so a subclass already sees the
        // new index.
        onFocusIndex(index);
    }

    void unFocus() {
        // This only acts when focused, so onFocusCleared runs once per focus even if unFocus is
        // called repeatedly.
        if (mFocusIndex >= 0) {
            mFocusIndex = -1;
            invalidate();
            onFocusCleared();
        }
    }

    /** 数据换了：焦点超出新数据时退出 */
    void checkFocus() {
        // After new data arrives, a focus index now past the end is cleared; a focus index that is
        // still valid stays on the same index.
        if (mFocusIndex >= getCount()) {
            unFocus();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableTouch) {
            // Returning false lets the touch pass to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLongPressPending = true;
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                // The down event must be consumed to receive the moves and the up that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mFocusIndex >= 0) {
                    int index = indexAt(event.getX());
                    // Focus callbacks fire only when the nearest point changes, not on every move.
                    if (index != mFocusIndex) {
                        focus(index);
                    }
                } else if (mLongPressPending) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                        // 移动了就不是长按，交给外层滚动
                        mLongPressPending = false;
                        removeCallbacks(mLongPress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // Intercepting is always re-allowed at the end of the gesture, undoing the
                // long-press request.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mFocusIndex >= 0) {
                    unFocus();
                } else if (mLongPressPending && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                mLongPressPending = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // onChartClick runs after the standard click handling, and the method always reports the
        // click as handled.
        onChartClick();
        return true;
    }

    /** 十字线：过焦点的竖线（穿过 rects）和价格处的横线 */
    void drawFocusLine(Canvas canvas, float x, float y, RectF area, RectF lower) {
        if (!mShowFocusLine) {
            return;
        }
        // This changes mLinePaint's colour and width, so any drawing that follows with that paint
        // must set its own.
        mLinePaint.setColor(FOCUS_COLOR);
        mLinePaint.setStrokeWidth(dp(0.8f));
        canvas.drawLine(x, area.top, x, area.bottom, mLinePaint);
        if (lower != null) {
            canvas.drawLine(x, lower.top, x, lower.bottom, mLinePaint);
        }
        canvas.drawLine(area.left, y, area.right, y, mLinePaint);
        mFillPaint.setColor(FOCUS_COLOR);
        canvas.drawCircle(x, y, dp(2.5f), mFillPaint);
    }

    /** 文字：align 为 Paint.Align，基线由 top 算出 */
    void drawText(Canvas canvas, String text, float x, float top, Paint.Align align, int color) {
        mTextPaint.setTextAlign(align);
        mTextPaint.setColor(color);
        // ascent is negative, so subtracting it puts the baseline that far below top, and the
        // tallest glyphs start at top.
        canvas.drawText(text, x, top - mTextPaint.ascent(), mTextPaint);
    }

    float textHeight() {
        // This is the full line height, from ascent to descent, of the axis text paint.
        return mTextPaint.descent() - mTextPaint.ascent();
    }

    /** 颜色没有时取文字灰 */
    static int orGray(int color) {
        // White is mapped to the grey text colour; any other colour is returned unchanged.
        return color == Color.WHITE ? TEXT_COLOR : color;
    }
}
