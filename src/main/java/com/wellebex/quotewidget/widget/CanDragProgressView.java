/*
 * Draws a horizontal track, a filled part and a round thumb, placing the thumb by mapping
 * mFirstValue linearly between mMinValue and mMaxValue. The mapping spans the width minus one
 * radius at each end. Touches map back the same way, rounded to an integer, and only a changed
 * value is stored, redrawn and reported to the DragListener. Values are clamped only for drawing;
 * the stored value is whatever setmFirstValue was given.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动的进度条：在最小值与最大值之间取整数值，拖动滑块时改变当前值并回调 DragListener；
 * setmFirstValue 只设值、不回调，可设小于最小值的值（画在最小值处）。
 */
public class CanDragProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private float mFirstValue;
    private DragListener mDragListener;

    public interface DragListener {
        void onDrag(CanDragProgressView progressView, float value);
    }

    public CanDragProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setmMinValue(int minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setmFirstValue(float value) {
        mFirstValue = value;
        invalidate();
    }

    public float getmFirstValue() {
        return mFirstValue;
    }

    public void setmDragListener(DragListener listener) {
        mDragListener = listener;
    }

    // 滑块半径，轨道两端各留出半径
    private float radius() {
        // The radius is a third of the view height, so the thumb's diameter covers two thirds of
        // it.
        return getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float y = getHeight() / 2f;
        float width = getWidth() - 2 * r;
        // Clamped only for drawing: with min 0, max 100 and value -5, the thumb is drawn at 0.
        float value = Math.max(mMinValue, Math.min(mMaxValue, mFirstValue));
        // Example: width 300 px and r 10 give a 280 px track; value 25 of 0..100 gives x = 10 +
        // 0.25 * 280 = 80. When max is not above min, the thumb stays at the left end.
        float x = r + (mMaxValue > mMinValue ? (value - mMinValue) / (mMaxValue - mMinValue) * width : 0);
        mPaint.setStrokeWidth(r / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, r + width, y, mPaint);
        mPaint.setColor(Color.rgb(0xFA, 0x5D, 0x5D));
        canvas.drawLine(r, y, x, y, mPaint);
        canvas.drawCircle(x, y, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once a drag starts. There
                // is no break, so ACTION_DOWN falls through and also sets the value at the touch
                // point.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float r = radius();
                float width = getWidth() - 2 * r;
                // Clamped to 0..1 so touches past either end pin to min or max; a zero or negative
                // track width gives min.
                float ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - r) / width));
                // Rounding keeps values whole, e.g. ratio 0.254 on 0..100 gives 25.
                float value = Math.round(mMinValue + ratio * (mMaxValue - mMinValue));
                // Equal values are skipped, so moves within the same integer step fire no
                // callback.
                if (value != mFirstValue) {
                    setmFirstValue(value);
                    if (mDragListener != null) {
                        mDragListener.onDrag(this, value);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
