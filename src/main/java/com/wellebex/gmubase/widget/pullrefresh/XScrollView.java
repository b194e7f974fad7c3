/*
 * Scroll view wrapping a vertical layout that holds a collapsed header above a content frame;
 * dragging down while at the top grows the header instead of scrolling. onInterceptTouchEvent and
 * onTouchEvent share the down position and the mPulling flag. Once a downward drag passes the
 * touch slop at scroll 0, each move sets the header height to half the drag and switches between
 * normal and ready. A release while ready moves to refreshing at full header height and calls
 * onRefresh. setState is the one place where state, hint text and header height change together,
 * and mLoading guards load-more until stopLoadMore.
 */
package com.wellebex.gmubase.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 可下拉刷新的纵向滚动视图：内容（setView 放入）在顶部时下拉，拉过提示高度再松手即进入刷新状态并回调
 * IXScrollViewListener.onRefresh，数据到达后调用 stopRefresh() 收起提示；开启上拉加载（setPullLoadEnable）后，
 * 在底部上拉松手（或开启自动加载时滚到底部）回调 onLoadMore，stopLoadMore() 结束。内容不满一屏时撑满视图高度。
 */
public class XScrollView extends ScrollView {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    /**
     * Only a release in READY leads to REFRESHING; while refreshing, no new pull starts until
     * stopRefresh.
     */
    private static final int STATE_REFRESHING = 2;
    // 提示的高度（dp），拉过它松手才刷新
    private static final int HEADER_HEIGHT_DP = 60;
    // 手指移动距离与提示拉开距离之比
    private static final float FRICTION = 2.0f;

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * @return true 时只接管竖直方向为主的拖动，横向为主的留给内容（如横向滚动的标签栏）
         */
        Boolean computeScrollVerticalDistance();

        void onStopRefresh();

        void onStopLoadMore();
    }

    private final LinearLayout mHeader;
    private final TextView mHintView;
    private final TextView mTimeView;
    private final FrameLayout mContent;
    /**
     * Minimum drag in pixels, taken from the system, before a pull or a pull-up counts.
     */
    private final int mTouchSlop;
    private final int mHeaderHeight;
    private IXScrollViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadEnable;
    private boolean mEnableScroll = true;
    /**
     * Changed only through setState, so the hint text and header height always match it.
     */
    private int mState = STATE_NORMAL;
    /**
     * True from loadMore until stopLoadMore, which blocks repeated onLoadMore calls.
     */
    private boolean mLoading;
    /**
     * Set once a pull-to-refresh drag has started in the current gesture; reset on each down and
     * on release.
     */
    private boolean mPulling;
    private float mDownX;
    private float mDownY;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the wrapper layout, and through its MATCH_PARENT child the
        // content frame, to the view's height when the content is shorter.
        setFillViewport(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // For example, 60 dp at density 2 gives 120 px, so with the friction a drag of 240 px is
        // needed to reach ready.
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mHintView.setTextColor(0xFF8A8F99);
        mTimeView.setTextColor(0xFF8A8F99);
        mHeader.addView(mHintView);
        mHeader.addView(mTimeView);
        mContent = new FrameLayout(context);
        // Height 0 hides the header until setState grows it.
        layout.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        layout.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 滚动的内容
     */
    public void setView(View content) {
        // Replaces any previous content, so only one content view is held.
        mContent.removeAllViews();
        mContent.addView(content);
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /**
     * 滚到底部即加载更多（需同时开启上拉加载）
     */
    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    /**
     * 是否响应拖动滚动
     */
    public void setEnableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    /**
     * 刷新提示中的上次更新时间
     */
    public void setRefreshTime(String time) {
        mTimeView.setText("最后更新：" + time);
    }

    /**
     * 刷新结束：收起提示
     */
    public void stopRefresh() {
        // Ignored unless refreshing, so an extra call does not fire onStopRefresh.
        if (mState == STATE_REFRESHING) {
            setState(STATE_NORMAL, 0);
            if (mListener != null) {
                mListener.onStopRefresh();
            }
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            if (mListener != null) {
                mListener.onStopLoadMore();
            }
        }
    }

    private boolean isAtBottom() {
        // The only child is the wrapper layout added in the constructor, so its height includes
        // the header as well as the content.
        return getScrollY() + getHeight() >= getChildAt(0).getHeight();
    }

    private void loadMore() {
        // Does nothing unless load-more is enabled, no load is running and a listener is set.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling turned off, touches go straight to the children.
        if (!mEnableScroll) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // When the listener returns TRUE, mostly horizontal moves are left to the children; a
            // null return counts as false.
            if (mListener != null && Boolean.TRUE.equals(mListener.computeScrollVerticalDistance())
                    && Math.abs(dx) > Math.abs(dy)) {
                return false;
            }
            // 内容不满一屏时 ScrollView 不拦截，下拉刷新由这里接管
            if (mPullRefreshEnable && mState != STATE_REFRESHING && getScrollY() == 0 && dy > mTouchSlop) {
                // Intercepting sends the rest of the gesture to onTouchEvent, which finds mPulling
                // already set.
                mPulling = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableScroll) {
            // Returning false here also means the view does not receive the rest of the gesture.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Starts a pull when the down landed on this view itself rather than being
                // intercepted from a child.
                if (!mPulling && mPullRefreshEnable && mState != STATE_REFRESHING && getScrollY() == 0 && dy > mTouchSlop) {
                    mPulling = true;
                }
                if (mPulling) {
                    // Upward movement counts as 0, and the friction halves the drag; for example,
                    // 300 px down gives a 150 px header.
                    int distance = (int) (Math.max(0, dy) / FRICTION);
                    // Each move re-evaluates the threshold, so moving back up returns the state to
                    // normal.
                    setState(distance >= mHeaderHeight ? STATE_READY : STATE_NORMAL, distance);
                    // Consuming the move keeps the scroll view from also scrolling during a pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // A cancel, or a release below the threshold, collapses the header instead.
                    if (mState == STATE_READY && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(STATE_REFRESHING, mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setState(STATE_NORMAL, 0);
                    }
                    return true;
                }
                // Pull-up to load: the finger must end more than the slop above where it went
                // down, with the view at the bottom.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() < mDownY - mTouchSlop && isAtBottom()) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t > oldt limits this to scrolling toward the end; the mLoading guard in loadMore stops
        // repeat calls while the view stays at the bottom.
        if (mAutoLoadEnable && t > oldt && isAtBottom()) {
            loadMore();
        }
    }

    // 提示的文字和拉开的高度
    private void setState(int state, int height) {
        mState = state;
        mHintView.setText(state == STATE_REFRESHING ? "正在刷新…" : state == STATE_READY ? "松开刷新" : "下拉刷新");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
        // Skips setLayoutParams, and the relayout it requests, when the height is unchanged.
        if (params.height != height) {
            params.height = height;
            mHeader.setLayoutParams(params);
        }
    }
}
