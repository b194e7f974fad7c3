/*
 * Runs a touch state machine around a ScrollView with two collapsible TextView indicators above
 * and below it. onInterceptTouchEvent watches moves that pass to the content; once startDragging
 * accepts one, events come to onTouchEvent. There the finger distance divided by FRICTION sets the
 * indicator height and the state. On ACTION_UP past the indicator height, the state becomes
 * refreshing, the indicator stays open and the listener is called. The indicators collapse only
 * when onRefreshComplete is called. mCurrentMode is shared by startDragging, onTouchEvent and
 * setState, and decides which indicator moves.
 */
package com.wellebex.quotationbase.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的列表体：上方刷新提示、中间纵向滚动的内容（setContentView 放入）、下方加载提示。
 * 内容在顶部时下拉、在底部时上拉（setPullUpEnable 开启后），拉过提示高度再松手即进入刷新状态并回调
 * OnRefreshListener；回调里 getCurrentMode() 说明是哪一种：1 下拉刷新，2 上拉加载更多。
 * 数据到达后调用 onRefreshComplete() 收起提示。
 */
public class QwRefreshListBodyWidget extends LinearLayout {
    /**
     * Bit flags that can be combined in mModes. The same values are reported by getCurrentMode.
     */
    private static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    private static final int MODE_PULL_UP_TO_REFRESH = 0x2;

    /**
     * The state goes from reset to pulling or release-to-refresh while dragging, then to
     * refreshing on release or back to reset.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    // 提示的高度（dp），拉过它松手才刷新
    private static final int INDICATOR_HEIGHT_DP = 50;
    // 手指移动距离与提示拉开距离之比
    private static final float FRICTION = 2.0f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final ScrollView mBody;
    private final int mTouchSlop;
    private final int mIndicatorHeight;

    private OnRefreshListener mOnRefreshListener;
    /**
     * Starts with pull-down only. setPullUpEnable can add pull-up.
     */
    private int mModes = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * Keeps the mode of the last accepted drag, even after a reset.
     */
    private int mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
    private int mState = STATE_RESET;
    private boolean mDragging;
    private float mInitialY;

    public QwRefreshListBodyWidget(Context context) {
        this(context, null);
    }

    public QwRefreshListBodyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Touch slop is the distance a finger must move before a drag can start.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mHeaderView = createIndicator(context);
        mBody = new ScrollView(context);
        mBody.setVerticalScrollBarEnabled(false);
        mFooterView = createIndicator(context);
        // Both indicators start at height 0. The body has weight 1 and takes the remaining space.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        indicator.setTextColor(getResources().getColor(R.color.hlqb_refresh_hint_text));
        return indicator;
    }

    /**
     * 纵向滚动的内容
     */
    protected void setContentView(View content) {
        mBody.removeAllViews();
        // Content uses wrap_content height, so isBodyAtBottom can compare its height with the
        // scroll position.
        mBody.addView(content, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 内容的纵向滚动视图
     */
    protected ScrollView getBody() {
        return mBody;
    }

    /**
     * 是否可上拉加载更多（下拉刷新总是可用）
     */
    protected void setPullUpEnable(boolean enable) {
        mModes = enable ? MODE_PULL_DOWN_TO_REFRESH | MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isPullToRefreshEnabled() {
        // mModes always keeps the pull-down bit, so this returns true.
        return mModes != 0;
    }

    /**
     * @return 当前（最近一次）拉动的方式：1 下拉刷新，2 上拉加载更多
     */
    public int getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * 刷新结束：收起提示；不在刷新中时（例如用户正在拉动）不变
     */
    public void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            // Collapses both indicators. The mode remains available through getCurrentMode.
            setState(STATE_RESET, 0);
        }
    }

    private boolean isBodyAtTop() {
        return mBody.getScrollY() <= 0;
    }

    private boolean isBodyAtBottom() {
        View content = mBody.getChildAt(0);
        // Having no content counts as the bottom. With scrollY 400, height 600 and content height
        // 1000, 400 + 600 >= 1000 holds, so the body is at the bottom.
        return content == null || mBody.getScrollY() + mBody.getHeight() >= content.getHeight();
    }

    // 从按下处竖直移动 dy 后是否开始拉动；开始时记下拉动方式
    private boolean startDragging(float dy) {
        // No new drag can start while a refresh is still open.
        if (mState == STATE_REFRESHING) {
            return false;
        }
        // A positive dy means the finger moved down. With a slop of 16 px, a move of 20 px down at
        // the top starts a pull-down.
        if (dy > mTouchSlop && (mModes & MODE_PULL_DOWN_TO_REFRESH) != 0 && isBodyAtTop()) {
            mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
            return true;
        }
        if (dy < -mTouchSlop && (mModes & MODE_PULL_UP_TO_REFRESH) != 0 && isBodyAtBottom()) {
            mCurrentMode = MODE_PULL_UP_TO_REFRESH;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Once this returns true, the move is intercepted and the rest of the gesture
                    // goes to onTouchEvent instead of the content.
                    mDragging = startDragging(ev.getY() - mInitialY);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                // Returning true on down keeps later events of the gesture coming here when no
                // child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = startDragging(ev.getY() - mInitialY);
                }
                if (mDragging) {
                    // The sign is flipped for pull-up, so distance is positive in both directions.
                    float dy = mCurrentMode == MODE_PULL_DOWN_TO_REFRESH ? ev.getY() - mInitialY : mInitialY - ev.getY();
                    // For example, at density 2 the indicator height is 100 px. A 240 px move
                    // gives a distance of 120, which is at least 100, so the state becomes
                    // release-to-refresh.
                    int distance = (int) (Math.max(0f, dy) / FRICTION);
                    setState(distance >= mIndicatorHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only ACTION_UP can start a refresh. ACTION_CANCEL, or a release short of the
                    // threshold, collapses the indicators.
                    if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // The indicator is held at full height until onRefreshComplete resets it.
                        setState(STATE_REFRESHING, mIndicatorHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        setState(STATE_RESET, 0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    // 提示的文字和拉开的高度；收起时两个提示都收起
    private void setState(int state, int height) {
        mState = state;
        boolean pullDown = mCurrentMode == MODE_PULL_DOWN_TO_REFRESH;
        TextView indicator = pullDown ? mHeaderView : mFooterView;
        if (state == STATE_RESET) {
            // Both indicators are collapsed on reset, whichever mode was active.
            setIndicatorHeight(mHeaderView, 0);
            setIndicatorHeight(mFooterView, 0);
            return;
        }
        if (state == STATE_PULLING) {
            indicator.setText(pullDown ? "下拉刷新" : "上拉加载更多");
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            indicator.setText(pullDown ? "松开刷新" : "松开加载更多");
        } else {
            indicator.setText(pullDown ? "正在刷新…" : "正在加载…");
        }
        setIndicatorHeight(indicator, height);
        // The scroll is posted so it runs after the footer's new height is laid out and the
        // content's end is known.
        if (!pullDown) {
            // 上拉时内容随提示一起上移，保持在底部
            mBody.post(new Runnable() {
                @Override
                public void run() {
                    mBody.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    private static void setIndicatorHeight(View indicator, int height) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Skips a relayout when the height is unchanged. The cast holds because both indicators
        // were added with LinearLayout.LayoutParams.
        if (params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }
}
