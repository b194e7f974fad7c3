/*
 * Events a page's root layout hands on to the drag ball: layout, window attach and detach, touch
 * interception and handling, scroll computation, and showing or hiding the ball.
 */
package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

/**
 * 页面根布局(BaseLayout)转给拖动球的事件。
 */
public interface AssistiveTouchListener {
    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onDetachedFromWindow();

    void onAttachedToWindow();

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void computeScroll();

    void hiddenDragBall();

    void showDragBall();
}
