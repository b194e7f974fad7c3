/*
 * Draws a candlestick chart in three stacked panels: price candles with moving averages, volume
 * bars with their averages, and an optional technical indicator panel. The chart covers a window
 * of mVisibleCount bar slots starting at mStartIndex. Each onDraw reads the "gmu" preferences,
 * computes the averages and the chosen indicator over the whole series, and scales only the
 * visible window. It also records the panel rects and bar width that touch handling later uses.
 * onTouchEvent turns a long press into a cross-hair reported through IKlineEvent, drags and
 * pinches into window moves, and taps into indicator cycling or the landscape callback. After
 * earlier bars are prepended, callers must call dataAdded so that indices keep pointing at the
 * same bars.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * K线图：上为K线柱和均线（周期取自 KlineViewModel 的 MA_PARAM），中为成交量和它的均线（cjl_1..3、cjlcount），
 * 下为所选的技术指标（参数取自各指标的设置）。长按显示十字线（onFocus/onUnFocus），拖动看更早的K线，
 * 拖到离左边不远时 onLeftDataChanged 请求更早的K线，dataAdded 告诉本图在前面加了几根。
 * 设置存于 SharedPreferences "gmu"（KlineSetFragment、EditKlineFragment 写入）。
 */
public class QwKlineView extends View {
    // K线设置所在的文件
    static final String PREFS = "gmu";
    // 指标设置列表的默认顺序（EditKlineFragment 首次的列表）
    private static final String[] DEFAULT_INDICATOR_LIST = {"成交量", "MACD", "KDJ", "RSI", "BOLL", "W%R",
            "BIAS", "ASI", "VR", "DMA", "PSY", "OBV", "CCI"};
    /**
     * Colors are picked by line index modulo the array length, so a seventh line reuses the first
     * color. drawLegend uses the same indexing, so each label matches its line's color.
     */
    private static final int[] LINE_COLORS = {0xFFF5A623, 0xFF4A90E2, 0xFFBD10E0, 0xFF7ED321, 0xFF50E3C2,
            0xFF8B572A};
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFF888888;
    private static final int FOCUS_COLOR = 0xFF555555;
    /**
     * Pinch zoom keeps the window between 20 and 240 bar slots; a new view starts at 60.
     */
    private static final int MIN_VISIBLE = 20, MAX_VISIBLE = 240, DEFAULT_VISIBLE = 60;

    public interface IKlineEvent {
        void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView);

        void onUnFocus(KlineViewModel viewModel, QwKlineView klineView);

        /**
         * 可见的第一根K线之左还有 leftDataSize 根
         */
        void onLeftDataChanged(int leftDataSize, KlineViewModel viewModel, QwKlineView klineView);

        /**
         * 复权方式改变：0 前复权，1 不复权
         */
        void onKlineModeChanged(int klineMode);
    }

    public interface ISwitchtoLandscape {
        void clickToLandScape();
    }

    /**
     * 副图技术指标。名字即指标设置列表里的名字，参数存于 "gmu" 的 名字_1、名字_2…，没有存时取 KlineSetFragment 的默认值。
     */
    public enum TechnicalIndicatorType {
        /**
         * Each constant holds its name in the settings list and its default parameters. The number
         * of defaults fixes how many parameters readParams returns and how many the legend title
         * shows; BOLL, for example, has two.
         */
        MACD("MACD", 12, 26, 9), KDJ("KDJ", 9, 3, 3), RSI("RSI", 6, 12, 24), BOLL("BOLL", 20, 2),
        WR("W%R", 14, 28), BIAS("BIAS", 6, 12, 24), ASI("ASI", 6), VR("VR", 24), DMA("DMA", 10, 50, 10),
        PSY("PSY", 12, 6), OBV("OBV", 5), CCI("CCI", 14);

        final String settingName;
        final int[] defaults;

        TechnicalIndicatorType(String settingName, int... defaults) {
            this.settingName = settingName;
            this.defaults = defaults;
        }

        /**
         * Reads keys name_1, name_2 and so on: KDJ reads KDJ_1 to KDJ_3 and falls back to 9, 3, 3
         * for any key that is missing or not a number.
         */
        int[] readParams(SharedPreferences prefs) {
            int[] params = new int[defaults.length];
            for (int i = 0; i < params.length; i++) {
                params[i] = readInt(prefs, settingName + "_" + (i + 1), defaults[i]);
            }
            return params;
        }

        /**
         * Linear search by settings name; returns null when nothing matches. Entries such as "成交量"
         * in the default list match no constant, so indicatorOrder drops them.
         */
        static TechnicalIndicatorType bySettingName(String name) {
            for (TechnicalIndicatorType type : values()) {
                if (type.settingName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private KlineViewModel mViewModel;
    private IKlineEvent mKlineEvent;
    private ISwitchtoLandscape mSwitchtoLandscape;
    private boolean mShowLeftPrices = true, mShowLeftVolume = true, mEnableTouch = true, mShowFocusLine = true,
            mDrawAxisInside = true, mDisableDragAndZoom, mLongClickable = true, mShowBjTime;
    private TechnicalIndicatorType mIndicatorType = TechnicalIndicatorType.MACD;
    // 指标的切换顺序（指标设置列表里的名字）；没有设置时取存储的指标列表
    private String[] mIndicatorPattern;

    // 可见窗口：第一根的下标和根数；停在最右时新数据来了仍显示最新的K线
    private int mStartIndex, mVisibleCount = DEFAULT_VISIBLE;
    /**
     * While true, clampWindow pins the window to the newest bars, so data that grows on the right
     * stays in view. moveWindow recomputes the flag after each move.
     */
    private boolean mAtRightEnd = true;
    // 十字线所在的K线，-1 为没有
    private int mFocusIndex = -1;

    // 触摸
    private float mDownX, mDownY;
    /**
     * The window start when the touch went down; drag offsets are measured from it. dataAdded
     * shifts it as well, so a drag in progress continues across a prepend.
     */
    private int mDragStartIndex;
    /**
     * mMoved is set once the finger leaves the touch slop, and mScaling once a second finger
     * lands; both stay set until the next ACTION_DOWN. mFocusedAtDown records whether a cross-hair
     * was already showing at ACTION_DOWN, which decides what a tap does.
     */
    private boolean mMoved, mScaling, mFocusedAtDown;
    private final int mTouchSlop;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Posted on ACTION_DOWN with the system long-press delay, and removed on slop movement, a
     * second finger, up or cancel. When it runs, it focuses the bar under the down position and
     * stops the parent from intercepting the moves that follow.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            focusAt(mDownX);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    // 上次绘制的区域
    private final RectF mCandleRect = new RectF(), mVolumeRect = new RectF(), mIndicatorRect = new RectF();
    /**
     * Width of one bar slot from the last draw. It starts at 1 so that touch math divides by a
     * non-zero value before the first draw.
     */
    private float mBarWidth = 1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    /**
     * The padding is 2 dp; the stroke is 1 dp but never under 1 px.
     */
    private final float mPadding, mStroke;

    public QwKlineView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPadding = GmuUtils.dip2px(context, 2);
        mStroke = Math.max(1, GmuUtils.dip2px(context, 1));
        mTextPaint.setTextSize(GmuUtils.dip2px(context, 10));
        mTextPaint.setColor(TEXT_COLOR);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mStroke);
        mFillPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(GRID_COLOR);
        mGridPaint.setStrokeWidth(1);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new slot count is the current count divided by the scale factor, clamped to
                // 20..240. Spreading the fingers by 1.5× turns 60 slots into 40.
                int count = Math.max(MIN_VISIBLE, Math.min(MAX_VISIBLE,
                        Math.round(mVisibleCount / detector.getScaleFactor())));
                // Returning false when the clamped count is unchanged makes the detector keep
                // accumulating the scale until a step actually changes the count.
                if (count == mVisibleCount) {
                    return false;
                }
                // 缩放时右边的K线不动
                moveWindow(mStartIndex + mVisibleCount - count, count);
                // The start moves by the change in count so the right edge stays in place: start
                // 100 with 60 slots zoomed to 40 gives start 120, and both windows end at 160.
                return true;
            }
        });
    }

    /**
     * New data drops the focus without an onUnFocus call and pins the window to the newest bars;
     * the start is fixed at the next clampWindow.
     */
    public void setData(KlineViewModel viewModel) {
        mViewModel = viewModel;
        mAtRightEnd = true;
        mFocusIndex = -1;
        invalidate();
    }

    public void setKlineEvent(IKlineEvent klineEvent) {
        mKlineEvent = klineEvent;
    }

    public void setISwitchtoLandscapeImple(ISwitchtoLandscape switchtoLandscape) {
        mSwitchtoLandscape = switchtoLandscape;
    }

    public void setShowLeftPrices(boolean show) {
        mShowLeftPrices = show;
        invalidate();
    }

    public void setShowLeftVolume(boolean show) {
        mShowLeftVolume = show;
        invalidate();
    }

    public void setEnableTouch(boolean enable) {
        mEnableTouch = enable;
    }

    public void setShowFocusLine(boolean show) {
        mShowFocusLine = show;
        invalidate();
    }

    /**
     * true：坐标文字画在图内；false：画在图左边留出的一栏
     */
    public void setDrawAxisInside(boolean inside) {
        mDrawAxisInside = inside;
        invalidate();
    }

    /**
     * true：不能拖动和缩放
     */
    public void setFouceDisableDragAndZoom(boolean disable) {
        mDisableDragAndZoom = disable;
    }

    public void setChartLongClickable(boolean longClickable) {
        mLongClickable = longClickable;
    }

    /**
     * 美股的分钟K线按北京时间显示
     */
    public void setIsShowBjTime(boolean showBjTime) {
        mShowBjTime = showBjTime;
        invalidate();
    }

    /**
     * 点指标区时依次切换的指标（指标设置列表里的名字，如 "MACD"、"W%R"）
     */
    public void setdatesIndexPattern(String[] pattern) {
        mIndicatorPattern = pattern;
    }

    public void setTechnicalIndicatorType(TechnicalIndicatorType type) {
        if (type != null) {
            mIndicatorType = type;
            invalidate();
        }
    }

    public TechnicalIndicatorType getTechnicalIndicatorType() {
        return mIndicatorType;
    }

    /**
     * 数据改变后调用：prepended 为加在前面的更早的K线根数，0 为整体替换或刷新（停在最右时仍显示最新的K线）
     */
    public void dataAdded(int prepended) {
        // The start, the drag base and the focus all move by the number of bars added in front, so
        // the same bars stay on screen and under the cross-hair.
        if (prepended > 0) {
            mStartIndex += prepended;
            mDragStartIndex += prepended;
            if (mFocusIndex >= 0) {
                mFocusIndex += prepended;
            }
        }
        // A focus index beyond the new data size is dropped without a callback.
        if (mFocusIndex >= getDataSize()) {
            mFocusIndex = -1;
        }
        invalidate();
    }

    /**
     * 显示十字线（在已选的K线上，没有时在最后一根可见的K线上）
     */
    public void doFocusEvent() {
        int size = getDataSize();
        if (size == 0) {
            return;
        }
        // The window is clamped first so the last visible bar is computed for the current size.
        // For example, 100 bars, 60 slots and the window pinned right give start 40 and a focus on
        // bar 99.
        clampWindow(size);
        // An existing focus is kept; setFocus fires onFocus even when the index is unchanged.
        setFocus(mFocusIndex >= 0 ? mFocusIndex : Math.min(size, mStartIndex + mVisibleCount) - 1);
    }

    public void undoFocusEvent() {
        // Does nothing, and sends no callback, when no cross-hair is shown.
        if (mFocusIndex < 0) {
            return;
        }
        mFocusIndex = -1;
        invalidate();
        if (mKlineEvent != null) {
            mKlineEvent.onUnFocus(mViewModel, this);
        }
    }

    private int getDataSize() {
        return mViewModel == null ? 0 : mViewModel.getDataSize();
    }

    private void clampWindow(int size) {
        // When pinned, the start is first set so the last bar fills the last slot. The start is
        // then clamped to 0..size-visibleCount, so 30 bars with 60 slots give start 0 and the bars
        // fill the left half.
        if (mAtRightEnd) {
            mStartIndex = size - mVisibleCount;
        }
        mStartIndex = Math.max(0, Math.min(mStartIndex, size - mVisibleCount));
    }

    private void setFocus(int index) {
        mFocusIndex = index;
        invalidate();
        if (mKlineEvent != null) {
            mKlineEvent.onFocus(index, mViewModel, this);
        }
    }

    private void focusAt(float x) {
        int size = getDataSize();
        if (size == 0) {
            return;
        }
        int last = Math.min(size, mStartIndex + mVisibleCount) - 1;
        // The slot is (x − left) / barWidth truncated: with left 40, bar width 5 and x 123 it is
        // 16, giving bar start+16. The result is clamped to the first and last visible bars, so
        // touches beyond either edge pick the end bar.
        int index = Math.max(mStartIndex, Math.min(last, mStartIndex + (int) ((x - mCandleRect.left) / mBarWidth)));
        // setFocus and its callback run only when the bar changes, so moving within one bar sends
        // no repeats.
        if (index != mFocusIndex) {
            setFocus(index);
        }
    }

    /**
     * 移动可见窗口；第一根K线变了时告诉调用者左边还有几根
     */
    private void moveWindow(int start, int count) {
        int size = getDataSize();
        int oldStart = mStartIndex;
        mVisibleCount = count;
        // The start is clamped to 0..size-count. The window counts as pinned right once it reaches
        // the last bar.
        mStartIndex = Math.max(0, Math.min(start, size - count));
        mAtRightEnd = mStartIndex + count >= size;
        invalidate();
        // onLeftDataChanged fires only when the start changed, with the new start as the number of
        // bars to its left. A zoom that keeps the start sends nothing.
        if (mStartIndex != oldStart && mKlineEvent != null) {
            mKlineEvent.onLeftDataChanged(mStartIndex, mViewModel, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableTouch) {
            // Returning false lets the touch go to other handlers.
            return false;
        }
        // The scale detector only sees events when zooming is allowed and no cross-hair is shown,
        // so pinching never zooms while a bar is focused.
        if (!mDisableDragAndZoom && mFocusIndex < 0) {
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mScaling = false;
                mFocusedAtDown = mFocusIndex >= 0;
                // The window is clamped as onDraw does, so the drag base matches what is on
                // screen.
                clampWindow(getDataSize());
                mDragStartIndex = mStartIndex;
                // The long press is armed only when no cross-hair was shown at ACTION_DOWN.
                if (mLongClickable && !mFocusedAtDown) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the whole gesture as a pinch, which blocks both dragging
                // and the tap action.
                mScaling = true;
                removeCallbacks(mLongPress);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from ACTION_DOWN. A drag moves the start by round(dx / barWidth)
                // bars against the finger: at 5 px per bar, dx +52 shows 10 earlier bars.
                float dx = event.getX() - mDownX;
                // Once movement passes the slop on either axis, the long press is cancelled. The
                // parent is told not to intercept only if the moves will be used, either to track
                // the cross-hair or to drag.
                if (!mMoved && (Math.abs(dx) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                    if (getParent() != null && (mFocusIndex >= 0 || !mDisableDragAndZoom)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // A cross-hair that was already showing at ACTION_DOWN follows the finger only
                // after slop movement. One created by the long press in this gesture follows it at
                // once.
                if (mFocusIndex >= 0) {
                    // 十字线跟着手指
                    if (mMoved || !mFocusedAtDown) {
                        focusAt(event.getX());
                    }
                } else if (mMoved && !mScaling && !mDisableDragAndZoom) {
                    // 手指右移看更早的K线
                    moveWindow(mDragStartIndex - Math.round(dx / mBarWidth), mVisibleCount);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                // A tap is an up with no slop movement and no second finger. If the long press
                // fired during this touch, the focus is set but mFocusedAtDown is false, so the up
                // does nothing more.
                if (!mMoved && !mScaling) {
                    // 轻点：十字线显示时收起它，否则切换指标或切到横屏
                    if (mFocusedAtDown) {
                        undoFocusEvent();
                    } else if (mFocusIndex < 0) {
                        onTap(event.getY());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                return true;
            default:
                return true;
        }
    }

    private void onTap(float y) {
        // Taps inside the indicator panel, or within one legend row (1.6 text heights) above it,
        // cycle the indicator; anywhere else goes to the landscape callback. When the indicator
        // panel is hidden its rect is empty, so every tap goes to the landscape callback.
        if (mIndicatorRect.height() > 0 && y >= mIndicatorRect.top - mTextPaint.getTextSize() * 1.6f) {
            nextIndicator();
        } else if (mSwitchtoLandscape != null) {
            mSwitchtoLandscape.clickToLandScape();
        }
        performClick();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 换到指标列表中的下一个指标：列表取 setdatesIndexPattern 的，否则取指标设置存的 mKlineList（标为 false 的不显示）
     */
    private void nextIndicator() {
        List<TechnicalIndicatorType> order = indicatorOrder();
        if (order.isEmpty()) {
            return;
        }
        // A current type missing from the list gives indexOf −1, so the cycle starts at the first
        // entry; the modulo wraps from the last entry back to the first.
        int at = order.indexOf(mIndicatorType);
        setTechnicalIndicatorType(order.get((at + 1) % order.size()));
    }

    List<TechnicalIndicatorType> indicatorOrder() {
        // An explicit pattern wins, and stored flags are then ignored.
        String[] names = mIndicatorPattern;
        String[] flags = null;
        if (names == null) {
            SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String list = prefs.getString("mKlineList", "");
            // A stored list longer than two characters has its first two characters skipped and
            // the rest split on "<>"; otherwise the default list is used.
            names = list.length() > 2 ? list.substring(2).split("<>") : DEFAULT_INDICATOR_LIST;
            String booleans = prefs.getString("mKlineListBoolean", "");
            // Flags are used only with a stored list, and are matched to names by position.
            flags = list.length() > 2 && booleans.length() > 2 ? booleans.substring(2).split("<>") : null;
        }
        List<TechnicalIndicatorType> order = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            TechnicalIndicatorType type = TechnicalIndicatorType.bySettingName(names[i]);
            // Only a flag that is exactly "false" hides an entry; missing flags count as shown.
            boolean off = flags != null && i < flags.length && "false".equals(flags[i]);
            // Unknown names and repeated types are skipped, so each type appears at most once.
            if (type != null && !off && !order.contains(type)) {
                order.add(type);
            }
        }
        return order;
    }

    private static int readInt(SharedPreferences prefs, String key, int def) {
        try {
            // Settings are stored as strings; a missing key yields the default, and surrounding
            // spaces are trimmed before parsing.
            return Integer.parseInt(prefs.getString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 成交量均线周期：K线设置的 cjl（"none" 为全删了）、cjlcount 和 cjl_1..3
     */
    static int[] readMaPeriods(SharedPreferences prefs, String key, int[] defaults) {
        // A key value of "none" means no average lines at all.
        if ("none".equals(prefs.getString(key, ""))) {
            return new int[0];
        }
        // The line count comes from key+"count", default 3, clamped to the number of defaults.
        // With cjlcount "2", only cjl_1 and cjl_2 are read, with 5 and 10 as their defaults.
        int count = Math.max(0, Math.min(defaults.length, readInt(prefs, key + "count", 3)));
        int[] periods = new int[count];
        for (int i = 0; i < count; i++) {
            periods[i] = readInt(prefs, key + "_" + (i + 1), defaults[i]);
        }
        return periods;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Settings are read on every draw, so changes saved elsewhere appear at the next redraw.
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Price average periods come from the view model; volume periods come from the
        // preferences.
        int[] maPeriods = mViewModel == null || mViewModel.getMA_PARAM() == null ? new int[0] : mViewModel.getMA_PARAM();
        int[] volPeriods = readMaPeriods(prefs, "cjl", new int[]{5, 10, 20});
        // 指标设置的开关：off 时不画指标区
        boolean showIndicator = !"off".equals(prefs.getString("mKlineOnOrOff", ""));
        // Parameters are read even when the panel is hidden, because drawIndicator is skipped in
        // that case anyway.
        int[] params = mIndicatorType.readParams(prefs);

        ArrayList<StockKline.Item> bars = mViewModel == null ? null : mViewModel.getStockDatas();
        int size = bars == null ? 0 : bars.size();
        // The window is clamped against the current size before start and end are taken; end is
        // capped at the data size.
        clampWindow(size);
        int start = mStartIndex, end = Math.min(size, start + mVisibleCount);
        Stock stock = mViewModel == null ? null : mViewModel.getStock();

        // Full-length series let the averages at the window's left edge use bars before it.
        double[] close = new double[size], volume = new double[size];
        for (int i = 0; i < size; i++) {
            close[i] = bars.get(i).getClosePrice();
            volume[i] = bars.get(i).getTotalDealAmount();
        }
        double[][] ma = new double[maPeriods.length][];
        for (int k = 0; k < ma.length; k++) {
            ma[k] = ma(close, maPeriods[k]);
        }
        double[][] volMa = new double[volPeriods.length][];
        for (int k = 0; k < volMa.length; k++) {
            volMa[k] = ma(volume, volPeriods[k]);
        }
        // The indicator is computed only when the panel is on and data exists; its lines have the
        // same length as bars.
        double[][] indicator = size == 0 || !showIndicator ? new double[0][] : compute(mIndicatorType, bars, params);

        // 可见范围的最高、最低
        double high = -Double.MAX_VALUE, low = Double.MAX_VALUE, maxVol = 0;
        // The price scale covers the visible highs, lows and average values, skipping NaN, so the
        // average lines stay inside the panel.
        for (int i = start; i < end; i++) {
            high = Math.max(high, bars.get(i).getMaxPrice());
            low = Math.min(low, bars.get(i).getMinPrice());
            maxVol = Math.max(maxVol, volume[i]);
            for (double[] line : ma) {
                if (!Double.isNaN(line[i])) {
                    high = Math.max(high, line[i]);
                    low = Math.min(low, line[i]);
                }
            }
        }
        // high < low happens only for an empty window, which then gets a 0..1 scale.
        if (high < low) {
            high = 1;
            low = 0;
        } else if (high == low) {
            high += Math.max(0.01, high * 0.01);
            low -= Math.max(0.01, low * 0.01);
        }

        // 区域
        float text = mTextPaint.getTextSize(), row = text * 1.6f;
        // The outside axis column is as wide as the formatted high label plus two paddings; it is
        // 0 when labels are drawn inside or price labels are hidden.
        float axis = mDrawAxisInside || !mShowLeftPrices ? 0
                : mTextPaint.measureText(QWFormatUtils.formatPrice(stock, high)) + mPadding * 2;
        float left = axis + mPadding, right = getWidth() - mPadding;
        // Text rows are taken off the height: one for the average legend, two between the candles
        // and volume (dates and the volume legend), and one for the indicator legend when that
        // panel is shown.
        float body = getHeight() - row * (showIndicator ? 4 : 3) - mPadding;
        // With the indicator panel, the body splits 55% candles, 20% volume and 25% indicator;
        // without it, 70% and 30%.
        float candleH = body * (showIndicator ? 0.55f : 0.7f), volH = body * (showIndicator ? 0.2f : 0.3f);
        mCandleRect.set(left, row, right, row + candleH);
        mVolumeRect.set(left, mCandleRect.bottom + row * 2, right, mCandleRect.bottom + row * 2 + volH);
        if (showIndicator) {
            mIndicatorRect.set(left, mVolumeRect.bottom + row, right, mVolumeRect.bottom + row + body - candleH - volH);
        } else {
            mIndicatorRect.setEmpty();
        }
        // Slot width uses mVisibleCount rather than the bars actually visible, so a short series
        // leaves empty slots on the right.
        mBarWidth = mCandleRect.width() / mVisibleCount;

        // The candle panel gets four grid bands, volume one and the indicator two.
        drawFrame(canvas, mCandleRect, 4);
        drawFrame(canvas, mVolumeRect, 1);
        if (showIndicator) {
            drawFrame(canvas, mIndicatorRect, 2);
        }
        // Legends show the focused bar when valid, or else the last visible bar. With no data this
        // is −1 and every value prints "--".
        int shown = mFocusIndex >= 0 && mFocusIndex < size ? mFocusIndex : end - 1;

        // K线柱和均线
        for (int i = start; i < end; i++) {
            drawCandle(canvas, bars, i, i - start, high, low);
        }
        for (int k = 0; k < ma.length; k++) {
            // Average lines use the same price scale as the candles.
            drawLine(canvas, ma[k], start, end, mCandleRect, high, low, LINE_COLORS[k % LINE_COLORS.length]);
        }
        String[] maLabels = new String[ma.length];
        for (int k = 0; k < ma.length; k++) {
            maLabels[k] = "MA" + maPeriods[k] + ":" + (shown < 0 || Double.isNaN(ma[k][shown]) ? "--"
                    : QWFormatUtils.formatPrice(stock, ma[k][shown]));
        }
        // A null first color makes the legend color every label by its own index, matching ma[k].
        drawLegend(canvas, maLabels, mCandleRect.top - row * 0.35f, null);
        if (mShowLeftPrices) {
            drawAxisText(canvas, QWFormatUtils.formatPrice(stock, high), mCandleRect.top + text);
            drawAxisText(canvas, QWFormatUtils.formatPrice(stock, (high + low) / 2), mCandleRect.centerY() + text / 2);
            drawAxisText(canvas, QWFormatUtils.formatPrice(stock, low), mCandleRect.bottom - mPadding);
        }
        // 日期
        mTextPaint.setColor(TEXT_COLOR);
        if (end > start) {
            float dateY = mCandleRect.bottom + text * 1.2f;
            // The first visible bar's date is left-aligned; the last is right-aligned but never
            // starts left of the panel.
            canvas.drawText(dateText(bars.get(start)), mCandleRect.left, dateY, mTextPaint);
            String last = dateText(bars.get(end - 1));
            canvas.drawText(last, Math.max(mCandleRect.left, mCandleRect.right - mTextPaint.measureText(last)),
                    dateY, mTextPaint);
        }

        // 成交量
        for (int i = start; i < end; i++) {
            float x = mVolumeRect.left + (i - start) * mBarWidth;
            // Bar height is the volume's share of the largest visible volume. If maxVol is 0,
            // every bar has zero height.
            float top = (float) (mVolumeRect.bottom - (maxVol > 0 ? volume[i] / maxVol : 0) * mVolumeRect.height());
            mFillPaint.setColor(candleColor(bars, i));
            canvas.drawRect(x + mBarWidth * 0.15f, top, x + mBarWidth * 0.85f, mVolumeRect.bottom, mFillPaint);
        }
        for (int k = 0; k < volMa.length; k++) {
            // Volume averages are scaled 0..maxVol. drawLine skips them when maxVol is 0.
            drawLine(canvas, volMa[k], start, end, mVolumeRect, maxVol, 0, LINE_COLORS[k % LINE_COLORS.length]);
        }
        String[] volLabels = new String[volMa.length + 1];
        // Label 0 is the plain volume; with TEXT_COLOR as first color, label k+1 gets line k's
        // color.
        volLabels[0] = "VOL:" + (shown < 0 ? "--" : QWFormatUtils.formatStockVolume(stock, volume[shown]));
        for (int k = 0; k < volMa.length; k++) {
            volLabels[k + 1] = "MA" + volPeriods[k] + ":" + (shown < 0 || Double.isNaN(volMa[k][shown]) ? "--"
                    : QWFormatUtils.formatStockVolume(stock, volMa[k][shown]));
        }
        drawLegend(canvas, volLabels, mVolumeRect.top - row * 0.35f, TEXT_COLOR);
        if (mShowLeftVolume) {
            drawAxisText(canvas, QWFormatUtils.formatStockVolume(stock, maxVol), mVolumeRect.top + text);
        }

        // 技术指标
        if (showIndicator) {
            // All lines are passed in full; drawIndicator scales only the visible slice.
            drawIndicator(canvas, indicator, params, start, end, shown);
        }

        // 十字线
        if (mFocusIndex >= start && mFocusIndex < end && mShowFocusLine) {
            // The cross-hair is drawn only when the focus is inside the visible window. The
            // vertical line runs through the bottom panel shown, and the horizontal line sits at
            // the close.
            StockKline.Item item = bars.get(mFocusIndex);
            float x = mCandleRect.left + (mFocusIndex - start + 0.5f) * mBarWidth;
            float y = yOf(item.getClosePrice(), mCandleRect, high, low);
            mLinePaint.setColor(FOCUS_COLOR);
            mLinePaint.setStrokeWidth(1);
            canvas.drawLine(x, mCandleRect.top, x, showIndicator ? mIndicatorRect.bottom : mVolumeRect.bottom, mLinePaint);
            canvas.drawLine(mCandleRect.left, y, mCandleRect.right, y, mLinePaint);
            mLinePaint.setStrokeWidth(mStroke);
            String price = QWFormatUtils.formatPrice(stock, item.getClosePrice());
            drawBoxText(canvas, price, mCandleRect.left, y);
            String date = dateText(item);
            // The date box is centred on the bar but kept within the panel's left and right edges.
            drawBoxText(canvas, date, Math.max(mCandleRect.left, Math.min(x - mTextPaint.measureText(date) / 2,
                    mCandleRect.right - mTextPaint.measureText(date) - mPadding * 2)), mCandleRect.bottom + row / 2);
        }
    }

    private void drawFrame(Canvas canvas, RectF rect, int rows) {
        canvas.drawRect(rect, mGridPaint);
        // rows bands need rows − 1 inner lines.
        for (int i = 1; i < rows; i++) {
            float y = rect.top + rect.height() * i / rows;
            canvas.drawLine(rect.left, y, rect.right, y, mGridPaint);
        }
    }

    private int candleColor(List<StockKline.Item> bars, int i) {
        StockKline.Item item = bars.get(i);
        // The color comes from the close against the open. Volume bars use the same color.
        if (item.getClosePrice() != item.getOpenPrice()) {
            return QWColorUtils.getColor(item.getClosePrice(), item.getOpenPrice());
        }
        // 开收相同时按前收盘比
        return i > 0 && item.getClosePrice() != bars.get(i - 1).getClosePrice()
                ? QWColorUtils.getColor(item.getClosePrice(), bars.get(i - 1).getClosePrice()) : QWColorUtils.CHAR_COLOR;
    }

    /**
     * The wick runs from high to low through the slot centre, and the body covers 70% of the slot.
     */
    private void drawCandle(Canvas canvas, List<StockKline.Item> bars, int i, int slot, double high, double low) {
        StockKline.Item item = bars.get(i);
        int color = candleColor(bars, i);
        float x = mCandleRect.left + slot * mBarWidth, center = x + mBarWidth / 2;
        float open = yOf(item.getOpenPrice(), mCandleRect, high, low);
        float close = yOf(item.getClosePrice(), mCandleRect, high, low);
        mLinePaint.setColor(color);
        mFillPaint.setColor(color);
        canvas.drawLine(center, yOf(item.getMaxPrice(), mCandleRect, high, low), center,
                yOf(item.getMinPrice(), mCandleRect, high, low), mLinePaint);
        // The body is at least 1 px tall, so a bar with equal open and close still shows.
        float top = Math.min(open, close), bottom = Math.max(Math.max(open, close), top + 1);
        canvas.drawRect(x + mBarWidth * 0.15f, top, x + mBarWidth * 0.85f, bottom, mFillPaint);
    }

    private float yOf(double value, RectF rect, double max, double min) {
        // Linear map with max at the top and min at the bottom; callers keep max above min.
        return (float) (rect.bottom - (value - min) / (max - min) * rect.height());
    }

    private void drawLine(Canvas canvas, double[] values, int start, int end, RectF rect, double max, double min,
                          int color) {
        // An empty or inverted range draws nothing.
        if (max <= min) {
            return;
        }
        Path path = new Path();
        boolean drawing = false;
        for (int i = start; i < end; i++) {
            // A NaN ends the current segment; the next valid point starts a new one with moveTo,
            // so gaps are not bridged.
            if (Double.isNaN(values[i])) {
                drawing = false;
                continue;
            }
            // Points sit at slot centres, aligned with the candle wicks.
            float x = rect.left + (i - start + 0.5f) * mBarWidth, y = yOf(values[i], rect, max, min);
            if (drawing) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                drawing = true;
            }
        }
        mLinePaint.setColor(color);
        canvas.save();
        // Clipping keeps lines inside their panel. It matters for volume averages, whose values
        // can exceed the largest single bar in view.
        canvas.clipRect(rect);
        canvas.drawPath(path, mLinePaint);
        canvas.restore();
    }

    private void drawLegend(Canvas canvas, String[] labels, float y, Integer firstColor) {
        float x = mCandleRect.left;
        for (int i = 0; i < labels.length; i++) {
            // With a first color, label 0 takes it, and label i takes line color i − 1, so each
            // line's label matches its color.
            int k = firstColor == null ? i : i - 1;
            mTextPaint.setColor(k < 0 ? firstColor : LINE_COLORS[k % LINE_COLORS.length]);
            canvas.drawText(labels[i], x, y, mTextPaint);
            // Labels are laid out left to right from the candle panel's left edge, four paddings
            // apart.
            x += mTextPaint.measureText(labels[i]) + mPadding * 4;
        }
        mTextPaint.setColor(TEXT_COLOR);
    }

    private void drawAxisText(Canvas canvas, String value, float y) {
        mTextPaint.setColor(TEXT_COLOR);
        // Inside mode draws labels just right of the panel edge; outside mode right-aligns them in
        // the axis column, never left of x 0.
        float x = mDrawAxisInside ? mCandleRect.left + mPadding
                : mCandleRect.left - mPadding * 2 - mTextPaint.measureText(value);
        canvas.drawText(value, Math.max(0, x), y, mTextPaint);
    }

    private void drawBoxText(Canvas canvas, String value, float x, float centerY) {
        float text = mTextPaint.getTextSize();
        mFillPaint.setColor(FOCUS_COLOR);
        // The box is 1.4 text heights tall, centred on centerY, with one padding each side of the
        // white text.
        canvas.drawRect(x, centerY - text * 0.7f, x + mTextPaint.measureText(value) + mPadding * 2,
                centerY + text * 0.7f, mFillPaint);
        mTextPaint.setColor(Color.WHITE);
        canvas.drawText(value, x + mPadding, centerY + text * 0.35f, mTextPaint);
        mTextPaint.setColor(TEXT_COLOR);
    }

    private void drawIndicator(Canvas canvas, double[][] lines, int[] params, int start, int end, int shown) {
        TechnicalIndicatorType type = mIndicatorType;
        // MACD 的第三条为柱
        int lineCount = type == TechnicalIndicatorType.MACD ? 2 : lines.length;
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        // Every line's visible values share one scale. If all are NaN, or no lines exist, max
        // stays below min and only the legend is drawn.
        for (double[] line : lines) {
            for (int i = start; i < end; i++) {
                if (!Double.isNaN(line[i])) {
                    max = Math.max(max, line[i]);
                    min = Math.min(min, line[i]);
                }
            }
        }
        if (type == TechnicalIndicatorType.MACD) {
            // For MACD, zero is always kept inside the range so the histogram has a baseline.
            max = Math.max(max, 0);
            min = Math.min(min, 0);
        }
        if (max > min) {
            if (type == TechnicalIndicatorType.MACD) {
                float zero = yOf(0, mIndicatorRect, max, min);
                for (int i = start; i < end; i++) {
                    if (!Double.isNaN(lines[2][i])) {
                        float x = mIndicatorRect.left + (i - start + 0.5f) * mBarWidth;
                        // Histogram bars grow from the zero line, red at or above zero and green
                        // below.
                        mLinePaint.setColor(lines[2][i] >= 0 ? QWColorUtils.COLOR_RED : QWColorUtils.COLOR_GREEN);
                        canvas.drawLine(x, zero, x, yOf(lines[2][i], mIndicatorRect, max, min), mLinePaint);
                    }
                }
            }
            for (int k = 0; k < lineCount; k++) {
                drawLine(canvas, lines[k], start, end, mIndicatorRect, max, min, LINE_COLORS[k % LINE_COLORS.length]);
            }
            drawAxisText(canvas, String.format(Locale.US, "%.2f", max), mIndicatorRect.top + mTextPaint.getTextSize());
            drawAxisText(canvas, String.format(Locale.US, "%.2f", min), mIndicatorRect.bottom - mPadding);
        }
        String[] names = lineNames(type, params);
        String[] labels = new String[names.length + 1];
        // The title lists the parameters, so KDJ at its defaults reads "KDJ(9,3,3)".
        StringBuilder title = new StringBuilder(type.settingName).append('(');
        for (int i = 0; i < params.length; i++) {
            title.append(i > 0 ? "," : "").append(params[i]);
        }
        labels[0] = title.append(')').toString();
        for (int k = 0; k < names.length; k++) {
            // When shown is −1 the lines are not read, so a panel without data still gets "--"
            // labels.
            double value = shown < 0 ? Double.NaN : lines[k][shown];
            labels[k + 1] = names[k] + ":" + (Double.isNaN(value) ? "--" : String.format(Locale.US, "%.2f", value));
        }
        drawLegend(canvas, labels, mIndicatorRect.top - mTextPaint.getTextSize() * 0.55f, TEXT_COLOR);
    }

    /**
     * 日K及以上 yyyy-MM-dd；分钟K线 MM-dd HH:mm（美股按设置换成北京时间）
     */
    private String dateText(StockKline.Item item) {
        int date = item.getDate(), time = item.getTime();
        // The date packs year, month and day as yyyymmdd, and the time packs hour and minute as
        // hhmm. Minute format applies when the model's period is below daily or the bar has a
        // nonzero time.
        boolean minutes = mViewModel != null && mViewModel.mPeriod < QWQuoteBase.KLinePeroid.PEROID_DAY || time != 0;
        if (!minutes) {
            return String.format(Locale.US, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
        }
        Stock stock = mViewModel.getStock();
        // For US stocks with the setting on, the bar time is read in GMT-4 when the summer-time
        // flag is positive, otherwise GMT-5, and then shown in GMT+8. So 09:30 becomes 21:30 in
        // summer and 22:30 otherwise.
        if (mShowBjTime && stock != null && QWQuoteBase.isUsStock(stock)) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(
                    QWQuoteBase.getMarketTypeSummerTimeFlag(stock.getCodeType()) > 0 ? "GMT-4" : "GMT-5"));
            // clear() removes the current time's seconds and milliseconds; Calendar months count
            // from 0, hence the − 1.
            cal.clear();
            cal.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 100, time % 100);
            Calendar bj = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            bj.setTimeInMillis(cal.getTimeInMillis());
            return String.format(Locale.US, "%02d-%02d %02d:%02d", bj.get(Calendar.MONTH) + 1,
                    bj.get(Calendar.DAY_OF_MONTH), bj.get(Calendar.HOUR_OF_DAY), bj.get(Calendar.MINUTE));
        }
        return String.format(Locale.US, "%02d-%02d %02d:%02d", date / 100 % 100, date % 100, time / 100, time % 100);
    }

    // ---------------------------------------------------------------- 指标计算（未定义处为 NaN）

    static String[] lineNames(TechnicalIndicatorType type, int[] p) {
        // Names follow compute's line order; RSI, WR and BIAS names carry their periods, such as
        // RSI6.
        switch (type) {
            case MACD:
                return new String[]{"DIF", "DEA", "MACD"};
            case KDJ:
                return new String[]{"K", "D", "J"};
            case RSI:
                return new String[]{"RSI" + p[0], "RSI" + p[1], "RSI" + p[2]};
            case BOLL:
                return new String[]{"MID", "UPPER", "LOWER"};
            case WR:
                return new String[]{"WR" + p[0], "WR" + p[1]};
            case BIAS:
                return new String[]{"BIAS" + p[0], "BIAS" + p[1], "BIAS" + p[2]};
            case ASI:
                return new String[]{"ASI", "ASIT"};
            case VR:
                return new String[]{"VR"};
            case DMA:
                return new String[]{"DIF", "AMA"};
            case PSY:
                return new String[]{"PSY", "PSYMA"};
            case OBV:
                return new String[]{"OBV", "MAOBV"};
            default:
                return new String[]{"CCI"};
        }
    }

    /**
     * 技术指标的各条线（顺序同 lineNames），p 为指标的参数（顺序同设置页）
     */
    static double[][] compute(TechnicalIndicatorType type, List<StockKline.Item> bars, int[] p) {
        // Copies open, high, low, close and volume into arrays once, so every formula indexes
        // plain doubles.
        int n = bars.size();
        double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n], v = new double[n];
        for (int i = 0; i < n; i++) {
            StockKline.Item item = bars.get(i);
            o[i] = item.getOpenPrice();
            h[i] = item.getMaxPrice();
            l[i] = item.getMinPrice();
            c[i] = item.getClosePrice();
            v[i] = item.getTotalDealAmount();
        }
        switch (type) {
            case MACD: {
                // DIF = EMA(C,短) - EMA(C,长)，DEA = EMA(DIF,M)，MACD = 2(DIF - DEA)
                double[] fast = ema(c, p[0]), slow = ema(c, p[1]), dif = new double[n], bar = new double[n];
                // ema seeds from the first close, so DIF, DEA and the histogram are defined from
                // bar 0.
                for (int i = 0; i < n; i++) {
                    dif[i] = fast[i] - slow[i];
                }
                double[] dea = ema(dif, p[2]);
                for (int i = 0; i < n; i++) {
                    bar[i] = 2 * (dif[i] - dea[i]);
                }
                return new double[][]{dif, dea, bar};
            }
            case KDJ: {
                // RSV = (C - N日最低)/(N日最高 - N日最低)×100，K = RSV 的 M1 日平滑，D = K 的 M2 日平滑，J = 3K - 2D
                double[] k = new double[n], d = new double[n], j = new double[n];
                // K and D start at 50. With the defaults, K = (RSV + 2 × previous K) / 3. Early
                // windows are shorter, because max and min start at index 0.
                double pk = 50, pd = 50;
                for (int i = 0; i < n; i++) {
                    double hh = max(h, i - p[0] + 1, i), ll = min(l, i - p[0] + 1, i);
                    // A window with no range gives an RSV of 50.
                    double rsv = hh > ll ? (c[i] - ll) / (hh - ll) * 100 : 50;
                    pk = k[i] = (rsv + (p[1] - 1) * pk) / p[1];
                    pd = d[i] = (k[i] + (p[2] - 1) * pd) / p[2];
                    j[i] = 3 * k[i] - 2 * d[i];
                }
                return new double[][]{k, d, j};
            }
            case RSI: {
                // RSI = 涨幅的 N 日平滑 / 涨跌幅绝对值的 N 日平滑 ×100
                double[] up = new double[n], abs = new double[n];
                // Bar 0 has no change; sma skips that NaN, so both smooths start at bar 1.
                up[0] = abs[0] = Double.NaN;
                for (int i = 1; i < n; i++) {
                    up[i] = Math.max(c[i] - c[i - 1], 0);
                    abs[i] = Math.abs(c[i] - c[i - 1]);
                }
                double[][] lines = new double[3][];
                for (int r = 0; r < 3; r++) {
                    double[] su = sma(up, p[r]), sa = sma(abs, p[r]);
                    lines[r] = new double[n];
                    for (int i = 0; i < n; i++) {
                        // RSI is NaN when the smoothed absolute change is 0 (no movement) or not
                        // yet defined.
                        lines[r][i] = sa[i] > 0 ? su[i] / sa[i] * 100 : Double.NaN;
                    }
                }
                return lines;
            }
            case BOLL: {
                // 中轨 = MA(C,N)，上下轨 = 中轨 ± P 倍 N 日标准差
                double[] mid = ma(c, p[0]), upper = new double[n], lower = new double[n];
                // Bands are NaN until a full window of p[0] closes exists, and when p[0] is under
                // 2; std divides by count − 1.
                for (int i = 0; i < n; i++) {
                    double sd = std(c, i - p[0] + 1, i);
                    upper[i] = mid[i] + p[1] * sd;
                    lower[i] = mid[i] - p[1] * sd;
                }
                return new double[][]{mid, upper, lower};
            }
            case WR: {
                // WR = (N日最高 - C)/(N日最高 - N日最低)×100
                double[][] lines = new double[2][n];
                for (int r = 0; r < 2; r++) {
                    // Each line is NaN for its first p[r] − 1 bars and wherever the window has no
                    // range.
                    for (int i = 0; i < n; i++) {
                        double hh = max(h, i - p[r] + 1, i), ll = min(l, i - p[r] + 1, i);
                        lines[r][i] = i < p[r] - 1 || hh <= ll ? Double.NaN : (hh - c[i]) / (hh - ll) * 100;
                    }
                }
                return lines;
            }
            case BIAS: {
                // BIAS = (C - MA(C,N))/MA(C,N)×100
                double[][] lines = new double[3][n];
                // Where the average is NaN, NaN arithmetic makes BIAS NaN too.
                for (int r = 0; r < 3; r++) {
                    double[] m = ma(c, p[r]);
                    for (int i = 0; i < n; i++) {
                        lines[r][i] = (c[i] - m[i]) / m[i] * 100;
                    }
                }
                return lines;
            }
            case ASI: {
                // 振动升降指标：SI 的累计为 ASI，ASIT = MA(ASI,N)
                double[] asi = new double[n];
                // Bar 0 is NaN, so ma leaves ASIT undefined until its window no longer includes
                // bar 0, first at bar p[0].
                asi[0] = Double.NaN;
                double sum = 0;
                for (int i = 1; i < n; i++) {
                    double lc = c[i - 1], aa = Math.abs(h[i] - lc), bb = Math.abs(l[i] - lc),
                            cc = Math.abs(h[i] - l[i - 1]), dd = Math.abs(lc - o[i - 1]);
                    // The divisor r depends on which of the three distances is largest. A bar with
                    // r of 0 adds nothing to the sum.
                    double r = aa > bb && aa > cc ? aa + bb / 2 + dd / 4 : bb > cc && bb > aa ? bb + aa / 2 + dd / 4
                            : cc + dd / 4;
                    double x = c[i] - lc + (c[i] - o[i]) / 2 + lc - o[i - 1];
                    sum += r > 0 ? 16 * x / r * Math.max(aa, bb) : 0;
                    asi[i] = sum;
                }
                return new double[][]{asi, ma(asi, p[0])};
            }
            case VR: {
                // VR = (2×涨日量 + 平日量)/(2×跌日量 + 平日量)×100，N 日合计
                double[] vr = new double[n];
                // Each day compares its close with the day before, so a full window first exists
                // at bar p[0]. The value is NaN when the denominator sums to 0.
                for (int i = 0; i < n; i++) {
                    if (i < p[0]) {
                        vr[i] = Double.NaN;
                        continue;
                    }
                    double th = 0, tl = 0, tq = 0;
                    for (int j = i - p[0] + 1; j <= i; j++) {
                        if (c[j] > c[j - 1]) {
                            th += v[j];
                        } else if (c[j] < c[j - 1]) {
                            tl += v[j];
                        } else {
                            tq += v[j];
                        }
                    }
                    vr[i] = 2 * tl + tq > 0 ? (2 * th + tq) / (2 * tl + tq) * 100 : Double.NaN;
                }
                return new double[][]{vr};
            }
            case DMA: {
                // DIF = MA(C,短) - MA(C,长)，AMA = MA(DIF,M)
                double[] fast = ma(c, p[0]), slow = ma(c, p[1]), dif = new double[n];
                // DIF is NaN until the slow average has a full window; AMA needs p[2] more defined
                // values after that.
                for (int i = 0; i < n; i++) {
                    dif[i] = fast[i] - slow[i];
                }
                return new double[][]{dif, ma(dif, p[2])};
            }
            case PSY: {
                // PSY = N 日内上涨天数/N×100，PSYMA = MA(PSY,M)
                double[] psy = new double[n];
                // Defined from bar p[0], like VR: with 12 days, PSY is (up days) × 100 / 12.
                for (int i = 0; i < n; i++) {
                    if (i < p[0]) {
                        psy[i] = Double.NaN;
                        continue;
                    }
                    int ups = 0;
                    for (int j = i - p[0] + 1; j <= i; j++) {
                        ups += c[j] > c[j - 1] ? 1 : 0;
                    }
                    psy[i] = ups * 100.0 / p[0];
                }
                return new double[][]{psy, ma(psy, p[1])};
            }
            case OBV: {
                // 能量潮：涨日加量、跌日减量的累计，MAOBV = MA(OBV,M)
                double[] obv = new double[n];
                // OBV starts at 0 on bar 0, and unchanged closes add nothing; only p[0] is used,
                // for MAOBV.
                for (int i = 1; i < n; i++) {
                    obv[i] = obv[i - 1] + (c[i] > c[i - 1] ? v[i] : c[i] < c[i - 1] ? -v[i] : 0);
                }
                return new double[][]{obv, ma(obv, p[0])};
            }
            default: {
                // CCI = (TP - MA(TP,N))/(0.015×TP 的 N 日平均绝对偏差)，TP = (H+L+C)/3
                double[] tp = new double[n], cci = new double[n];
                // CCI is NaN until the typical-price average is defined, because the deviation
                // loop does not run before that. It is also NaN when every typical price equals
                // the average.
                for (int i = 0; i < n; i++) {
                    tp[i] = (h[i] + l[i] + c[i]) / 3;
                }
                double[] m = ma(tp, p[0]);
                for (int i = 0; i < n; i++) {
                    double dev = 0;
                    for (int j = i - p[0] + 1; j <= i && !Double.isNaN(m[i]); j++) {
                        dev += Math.abs(tp[j] - m[i]) / p[0];
                    }
                    cci[i] = dev > 0 ? (tp[i] - m[i]) / (0.015 * dev) : Double.NaN;
                }
                return new double[][]{cci};
            }
        }
    }

    /**
     * N 日简单平均；不够 N 日或其中有 NaN 时为 NaN
     */
    static double[] ma(double[] x, int n) {
        // Keeps a running sum and a count of non-NaN values in the last n inputs. With n = 3, [1,
        // 2, 3, 4] gives NaN, NaN, 2, 3. A NaN input keeps the next n outputs NaN, and n ≤ 0 gives
        // all NaN.
        double[] y = new double[x.length];
        double sum = 0;
        int valid = 0;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i])) {
                sum += x[i];
                valid++;
            }
            if (i >= n && !Double.isNaN(x[i - n])) {
                sum -= x[i - n];
                valid--;
            }
            y[i] = n > 0 && i >= n - 1 && valid == n ? sum / n : Double.NaN;
        }
        return y;
    }

    // 指数平均：Y = (2X + (N-1)Y')/(N+1)，从第一个有值处起
    private static double[] ema(double[] x, int n) {
        // The first input seeds the average; after that the newest value weighs 2/(n+1), so 2/13
        // for n = 12. A NaN input gives a NaN output, and the next value reseeds.
        double[] y = new double[x.length];
        double prev = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            prev = Double.isNaN(prev) ? x[i] : (2 * x[i] + (n - 1) * prev) / (n + 1);
            y[i] = prev;
        }
        return y;
    }

    // 平滑：Y = (X + (N-1)Y')/N，从第一个有值处起
    private static double[] sma(double[] x, int n) {
        // The newest value weighs 1/n. NaN inputs are skipped, carrying the previous output, and
        // the first valid input seeds it.
        double[] y = new double[x.length];
        double prev = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            prev = Double.isNaN(x[i]) ? prev : Double.isNaN(prev) ? x[i] : (x[i] + (n - 1) * prev) / n;
            y[i] = prev;
        }
        return y;
    }

    /**
     * Inclusive window; a start before 0 is cut to 0, so early windows are shorter.
     */
    private static double max(double[] x, int from, int to) {
        double m = -Double.MAX_VALUE;
        for (int i = Math.max(0, from); i <= to; i++) {
            m = Math.max(m, x[i]);
        }
        return m;
    }

    /**
     * Same window rule as max.
     */
    private static double min(double[] x, int from, int to) {
        double m = Double.MAX_VALUE;
        for (int i = Math.max(0, from); i <= to; i++) {
            m = Math.min(m, x[i]);
        }
        return m;
    }

    // 样本标准差；不够两项时为 NaN
    private static double std(double[] x, int from, int to) {
        // Sample deviation: [2, 4] has mean 3, squared sum 2, divided by 1, giving √2. A window
        // starting before 0 or holding fewer than two values gives NaN.
        if (from < 0 || to - from < 1) {
            return Double.NaN;
        }
        double mean = 0, sum = 0;
        for (int i = from; i <= to; i++) {
            mean += x[i] / (to - from + 1);
        }
        for (int i = from; i <= to; i++) {
            sum += (x[i] - mean) * (x[i] - mean);
        }
        return Math.sqrt(sum / (to - from));
    }
}
