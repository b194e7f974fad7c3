/*
 * Builds a page's root view as three stacked rows. When an AssistiveTouchListener is set, it also
 * receives the layout pass, attach and detach, touch and scroll callbacks. Layout, lifecycle and
 * scroll callbacks reach the listener after the RelativeLayout's own work, while touch callbacks
 * go to the listener in place of it.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.frameworkgmu.AssistiveTouchListener;

/**
 * 页面根布局，自上而下：状态栏占位、标题栏位置(getfillEmptyPostionView，其中放 Header)、内容区(getContent)。
 * 设置了 AssistiveTouchListener(拖动球)时，把布局、挂接/移除、触摸与滚动事件转给它。
 */
public class BaseLayout extends RelativeLayout {
    private final View mStatusbarContent;
    private final FrameLayout mFillEmptyPostionView;
    private final FrameLayout mContent;
    private AssistiveTouchListener mAssistiveTouchListener;

    public BaseLayout(Context context) {
        super(context);
        mStatusbarContent = new View(context);
        // Each row needs an id because the BELOW rule of the next row refers to it.
        mStatusbarContent.setId(View.generateViewId());
        // The placeholder starts at height 0, so it takes no space until its layout height is
        // changed.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.addRule(ALIGN_PARENT_TOP);
        addView(mStatusbarContent, lp);

        mFillEmptyPostionView = new FrameLayout(context);
        mFillEmptyPostionView.setId(View.generateViewId());
        // The title row has the fixed height of the hlgb_header_height dimension, whatever its
        // child asks for.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.hlgb_header_height));
        lp.addRule(BELOW, mStatusbarContent.getId());
        addView(mFillEmptyPostionView, lp);

        mContent = new FrameLayout(context);
        mContent.setId(View.generateViewId());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The content row fills the rest of the layout below the title row.
        lp.addRule(BELOW, mFillEmptyPostionView.getId());
        addView(mContent, lp);
    }

    /**
     * @return 状态栏占位，沉浸模式下隐藏
     */
    public View getStatusbarContent() {
        return mStatusbarContent;
    }

    /**
     * @return 标题栏所在的位置
     */
    public ViewGroup getfillEmptyPostionView() {
        return mFillEmptyPostionView;
    }

    /**
     * @return 页面内容区
     */
    public ViewGroup getContent() {
        return mContent;
    }

    public void setAssistiveTouchListener(AssistiveTouchListener listener) {
        // Passing null turns off all forwarding and restores the default touch handling.
        mAssistiveTouchListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out first, so the listener sees their final positions.
        super.onLayout(changed, l, t, r, b);
        if (mAssistiveTouchListener != null) {
            mAssistiveTouchListener.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAssistiveTouchListener != null) {
            mAssistiveTouchListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAssistiveTouchListener != null) {
            mAssistiveTouchListener.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a listener set, its answer fully replaces the RelativeLayout behaviour, and super
        // is not called for that event.
        return mAssistiveTouchListener != null ? mAssistiveTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAssistiveTouchListener != null ? mAssistiveTouchListener.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mAssistiveTouchListener != null) {
            mAssistiveTouchListener.computeScroll();
        }
    }
}
