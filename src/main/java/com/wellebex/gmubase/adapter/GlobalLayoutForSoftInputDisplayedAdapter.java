/*
 * Listens to every layout pass of the activity's base layout and keeps the focused input visible
 * while the soft keyboard is open. When a keyboard listener is set, it first derives the keyboard
 * height from how far the visible window bottom moved and reports each new value once. For a
 * non-WebView focus it then either scrolls a parent (pan mode) or grows the base layout's bottom
 * margin (resize mode); for a WebView focus it sets the base layout height to the visible height.
 * Fields carry baselines between passes, and hideSoftInputWindow undoes the height change.
 */
package com.wellebex.gmubase.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

/**
 * android 环境中根据软键盘是否被显示调整下面的控件高度，以显示全输入框
 */

public class GlobalLayoutForSoftInputDisplayedAdapter implements ViewTreeObserver.OnGlobalLayoutListener {
    private PageBaseActivity mActivity;
    /**
     * Visible bottom from the previous pass; in resize mode 0 means not yet seeded.
     */
    private int mPreviousBottom;
    /**
     * Never reassigned, so each scrollBy here moves only vertically.
     */
    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    private boolean mOldScrollContainer = true;
    /**
     * True while a pan scroll is applied; allows one scroll per keyboard opening and gates the
     * undo on close.
     */
    private boolean mScrolled = false;
    private View mSoftInputAttachedWindow = null;
    /**
     * -1 means no baseline yet for the keyboard height.
     */
    private int mLastActivityBottom = -1;
    private int mLastActivityRight = -1;
    private int mHeightDifferece = Integer.MIN_VALUE;
    /**
     * Set only when the parent search forced a view to scroll; the undo on close runs only then.
     */
    private View mViewParent = null;
    /**
     * Held by the base layout, so changes to bottomMargin and height apply on its next layout.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private int mLastKeyBoardHeight = -1;
    private IKeyBoardHeightChanged mKeyBoardListener;
    private int mLastOritation = -1;
    private int BaseLayoutHeight = -1;

    public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity activity) {
        mActivity = activity;
        BaseLayout layout = mActivity.getBaseLayout();
        // The base layout must carry FrameLayout.LayoutParams, or this cast throws
        // ClassCastException.
        frameLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // From here on onGlobalLayout runs on every layout pass of the base layout.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (mActivity != null) {
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            Rect rectDisplay = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectDisplay);

            Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            // Below API 17 point stays 0,0, so the quarter-height threshold is 0 and any nonzero
            // shift counts.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(point);
            }
            if (mKeyBoardListener != null) {
                // Resets the baseline on the first pass, on a right-edge change, or in portrait
                // when the visible bottom lies above the screen width; kh is then 0 and nothing is
                // reported.
                if (mLastActivityRight != rectDisplay.right || (point.x < point.y && rectDisplay.bottom < point.x)) {
                    mLastActivityBottom = rectDisplay.bottom;
                    mLastKeyBoardHeight = -1;
                }
                if (mLastActivityBottom != -1) {
                    // Positive kh means the visible bottom rose. Example: height 2000, last bottom
                    // 2000, now 1200 gives kh 800, above the 500 threshold, so onChanged(800).
                    int kh = (mLastActivityBottom - rectDisplay.bottom);
                    if (kh == 0) {
                        //kh == 0时也改变了mLastActivityBottom，不适用
                    } else if ((Math.abs(kh) > (point.y / 4))) {
                        // A closing keyboard gives a negative kh, reported as height 0.
                        kh = kh < 0 ? 0 : kh;

                        if (kh != 0 || rectDisplay.bottom > (point.y * 4 / 5))//隐藏键盘时出现的反弹情况排除
                        {
                            if(kh != mLastKeyBoardHeight)//被调用addOnGlobalLayoutListener(this)后会被多次调用，处理之
                            {
                                mKeyBoardListener.onChanged(kh);
                                mLastKeyBoardHeight = kh;
                            }
                        }
                    }
                }

                // The baseline advances on every pass, so each comparison is against the previous
                // pass, not the full height.
                mLastActivityBottom = rectDisplay.bottom;
                mLastActivityRight = rectDisplay.right;
            }
            int orientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            // A rotation after the first recorded one clears the stored touch position used by the
            // pan path.
            if (mLastOritation != orientation && mLastOritation != -1) {
                mActivity.resetTouchDown();
            }
            int lastTouchY = mActivity.getLastTouchDownY();
            View focusView = mActivity.getCurrentFocus();
            if (focusView == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                mSoftInputAttachedWindow = focusView;
            }

            location = new int[2];
            focusView.getLocationOnScreen(location);
            //记录焦点view在屏幕上的y坐标
            locationY = location[1];

            if (!focusView.getClass().getName().contains("WebView")) {

                // Tests the pan bit (0x20); adjust-nothing (0x30) sets it too and also takes this
                // branch.
                if ((attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 32) {
                    View viewParent = (View) focusView.getParent();
                    if (viewParent != null) {

                        //通过可见区域底部是否在屏幕高度的4/5以上判断软键盘打开与否
                        int screenHeight = mActivity.getWindow().getDecorView().getHeight();
                        if (rectDisplay.bottom < screenHeight * 4 / 5) {
                            // 软件盘打开的情况，此时的rectDisplay.bottom表示显示裸空间框的底部y值
                            if (!mScrolled && lastTouchY + 150 > rectDisplay.bottom && !focusView.getClass().getName().contains("WXEditText")) {
                                //根据API版本设置mOldScrollContainer值
                                if (Build.VERSION.SDK_INT < 16) {
                                    mOldScrollContainer = true;
                                } else {
                                    mOldScrollContainer = viewParent.isScrollContainer();
                                }
                                // Walks up until a parent is a scroll container; if the content or
                                // base layout is reached first, it is forced to scroll and
                                // remembered. When the direct parent already scrolls, nothing is
                                // remembered and no undo happens on close.
                                boolean canscroll = mOldScrollContainer;
                                //向上查找可滚动的父view
                                while (canscroll == false) {
                                    canscroll = viewParent.isScrollContainer();
                                    if (viewParent == mActivity.getmLayout().getContent() || viewParent == mActivity.getBaseLayout()) {
                                        viewParent.setScrollContainer(true);
                                        //记录下本次被修改了isScrollContainer值的edittext的父view
                                        mViewParent = viewParent;
                                        break;
                                    }
                                    if (canscroll == false) {
                                        viewParent = (View) viewParent.getParent();
                                    }
                                }

                                // Set before scrolling so later passes with the keyboard still
                                // open do not scroll again. Example: touch at 1500 and visible
                                // bottom 1200 scroll the parent by 450.
                                mScrolled = true;
                                //最后一次点击位置+150 - 可见区域底部位置
                                int heightDifferece = (lastTouchY + 150) - rectDisplay.bottom;
                                viewParent.scrollBy(mOldScrollX, heightDifferece);
                                mHeightDifferece = heightDifferece;
                                viewParent.requestLayout();
                            } else if (!mScrolled && (locationY + 150 > rectDisplay.bottom) && focusView.getClass().getName().contains("WXEditText")) {
                                //根据API版本设置mOldScrollContainer值
                                if (Build.VERSION.SDK_INT < 16) {
                                    mOldScrollContainer = true;
                                } else {
                                    mOldScrollContainer = viewParent.isScrollContainer();
                                }
                                // Same parent search as above; this branch measures from the
                                // focused view's own screen y instead of the last touch.
                                boolean canscroll = mOldScrollContainer;
                                //向上查找可滚动的父view
                                while (canscroll == false) {
                                    canscroll = viewParent.isScrollContainer();
                                    if (viewParent == mActivity.getmLayout().getContent() || viewParent == mActivity.getBaseLayout()) {
                                        viewParent.setScrollContainer(true);
                                        //记录下本次被修改了isScrollContainer值的edittext的父view
                                        mViewParent = viewParent;
                                        break;
                                    }
                                    if (canscroll == false) {
                                        viewParent = (View) viewParent.getParent();
                                    }
                                }

                                mScrolled = true;
                                //焦点view位置+150 - 可见区域底部位置
                                int heightDifferece = (locationY + 150) - rectDisplay.bottom;
                                viewParent.scrollBy(mOldScrollX, heightDifferece);
                                mHeightDifferece = heightDifferece;
                                viewParent.requestLayout();
                            }
                        } else {
                            if (mScrolled) {
                                //软件盘收起的情况，此时的rectDisplay.bottom表示显示裸空间框的底部y值
                                //恢复到之前的滚动位置
                                mScrolled = false;
                                // Scrolls back by the stored amount and restores the original
                                // scroll-container flag.
                                if (mViewParent != null) {
                                    mViewParent.scrollBy(mOldScrollX, 0 - mHeightDifferece);
                                    mViewParent.setScrollContainer(mOldScrollContainer);
                                    mHeightDifferece = Integer.MIN_VALUE;
                                    mViewParent = null;
                                }
                            }
                        }
                    }
                    mPreviousBottom = rectDisplay.bottom;
                } else if ((attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == 16) {
                    // The first resize pass only seeds the baseline; an unchanged bottom then
                    // returns with nothing to do.
                    if (mPreviousBottom == 0) {
                        mPreviousBottom = rectDisplay.bottom;
                    }
                    if (mPreviousBottom == rectDisplay.bottom) {
                        return;
                    }
                    // Adding the visible top puts the layout bottom in the same screen coordinates
                    // as rectDisplay.bottom.
                    int layoutBottom = mActivity.getBaseLayout().getBottom()+rectDisplay.top;
                    // Positive when the visible area shrank. Example: 2000 to 1200 gives 800, so
                    // bottomMargin grows by 800; the reverse pass gives -800 and takes it back.
                    int heightDifferece = mPreviousBottom - rectDisplay.bottom;
                    if (layoutBottom != 0 && heightDifferece > 0 && layoutBottom <= rectDisplay.bottom) {
                        //已经恢复到原位
                        mPreviousBottom = rectDisplay.bottom;
                        return;
                    }
                    if (layoutBottom != 0 && heightDifferece < 0 && layoutBottom >= rectDisplay.bottom) {
                        //本轮已无需改变
                        mPreviousBottom = rectDisplay.bottom;
                        return;
                    }
                    frameLayoutParams.bottomMargin += heightDifferece;
                    mActivity.getBaseLayout().requestLayout();
                    mPreviousBottom = rectDisplay.bottom;
                }


                mLastOritation = orientation;
            } else {
                // usableHeightPrevious starts at 0, so the first pass with a nonzero bottom
                // enters.
                int usableHeightNow = computeUsableHeight();
                if (usableHeightNow != usableHeightPrevious) {
                    int usableHeightSansKeyboard = mActivity.getBaseLayout().getHeight();
                    int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                    // A drop of over a quarter counts as a keyboard: the full height goes to
                    // BaseLayoutHeight and the layout is cut to the visible bottom. Example: 2000
                    // and 1200 give 800 > 500, so height becomes 1200.
                    if (heightDifference > (usableHeightSansKeyboard / 4)) {
                        BaseLayoutHeight = usableHeightSansKeyboard;

                        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    } else {
                        // Smaller changes restore the remembered full height, or keep the current
                        // one if none was stored.
                        if (BaseLayoutHeight != -1) {
                            frameLayoutParams.height = BaseLayoutHeight;
                        } else {
                            frameLayoutParams.height = usableHeightSansKeyboard;
                        }
                    }
                    mActivity.getBaseLayout().requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        }
    }

    private int usableHeightPrevious;

    /**
     * Uses the visible frame's bottom edge as the usable height.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private int[] location;
    private int locationY;

    /**
     * Hides the keyboard, restores the remembered height and re-seeds usableHeightPrevious, so the
     * next layout pass does not read the restored size as a keyboard change.
     */
    public void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            //如果软键盘处于可见状态，则使其隐藏
            if (mSoftInputAttachedWindow != null) {
                // Uses the view recorded while the input method was active, then clears it so a
                // repeat call hides nothing.
                imm.hideSoftInputFromWindow(mSoftInputAttachedWindow.getWindowToken(), 0);
                mSoftInputAttachedWindow = null;
            }
        }
        if (BaseLayoutHeight != -1) {
            frameLayoutParams.height = BaseLayoutHeight;
        }
        if (mActivity.getBaseLayout() != null) {
            mActivity.getBaseLayout().requestLayout();
            usableHeightPrevious = computeUsableHeight();
        }
    }
}
