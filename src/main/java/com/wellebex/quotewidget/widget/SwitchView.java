/*
 * Draws a pill-shaped switch whose fill colour and knob side follow mOpened, and reports taps to a
 * listener without changing its own state. The view registers itself as its own click listener, so
 * a setOnClickListener call elsewhere would replace this behaviour.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击时按当前状态回调 toggleToOn（关着时）或 toggleToOff（开着时），状态由回调方以 setOpened 改变。
 */
public class SwitchView extends View implements View.OnClickListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpened;
    private OnStateChangedListener mListener;

    public interface OnStateChangedListener {
        void toggleToOn(View v);

        void toggleToOff(View v);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing.
        if (mListener == null) {
            return;
        }
        if (mOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(mOpened ? Color.rgb(0xFA, 0x5D, 0x5D) : Color.LTGRAY);
        // A corner radius of half the height rounds the ends into a pill; the knob sits half a
        // height from the right end when open and from the left when closed, with a radius 3 px
        // smaller.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOpened ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
    }
}
