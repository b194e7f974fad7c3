/*
 * Keeps one shared list of registered callbacks and fires all of them on the main thread every
 * mInterval seconds. It does this through a single delayed Runnable posted to a main-looper
 * Handler. register adds a callback, asks it to set the interval, and starts the cycle if none is
 * pending. Each tick reschedules itself, and schedule stops the cycle when the list empties or the
 * interval is zero or negative. setTimerInteval restarts the countdown from the moment it is
 * called.
 */
package com.wellebex.quotewidget.utils;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.quotationbase.utils.QuoteUtils;

import java.util.ArrayList;

/**
 * 全应用共用的行情刷新定时器：在主线程按间隔（秒）回调已注册的页面；
 * 间隔默认取行情设置的刷新时间，没有注册者时停止。
 */
public class QWTimer {
    private static QWTimer sInstance;

    public interface ITimerCallback {
        void onTimer();

        /**
         * 注册时调用，由页面设置定时器的间隔
         */
        void setTimerInterval();
    }

    private final ArrayList<ITimerCallback> mCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mInterval = QuoteUtils.getRefreshTime();
    private boolean mScheduled;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mScheduled = false;
            // Iterating a copy lets a callback register or remove itself during onTimer without a
            // ConcurrentModificationException on mCallbacks.
            for (ITimerCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onTimer();
            }
            schedule();
        }
    };

    public static synchronized QWTimer getInstance() {
        if (sInstance == null) {
            sInstance = new QWTimer();
        }
        return sInstance;
    }

    public void register(ITimerCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        // Called even for a callback that is already registered, so re-registering lets a page
        // reapply its interval.
        callback.setTimerInterval();
        // Starts the cycle only when nothing is pending, so registering a second page does not
        // delay the tick already counting down.
        if (!mScheduled) {
            schedule();
        }
    }

    public void remove(ITimerCallback callback) {
        mCallbacks.remove(callback);
        // Removing one of several callbacks leaves the running countdown untouched; only the last
        // removal reaches schedule, which then cancels the pending tick.
        if (mCallbacks.isEmpty()) {
            schedule();
        }
    }

    /**
     * 间隔（秒），从现在起按新间隔计时；不大于 0 时不再回调
     */
    public void setTimerInteval(int seconds) {
        mInterval = seconds;
        schedule();
    }

    // 从现在起按间隔计时；没有注册者或间隔不大于 0 时停止
    private void schedule() {
        mHandler.removeCallbacks(mTick);
        // Example: interval 5 with one callback posts the tick 5000 ms ahead; interval 0 or an
        // empty list only cancels.
        mScheduled = mInterval > 0 && !mCallbacks.isEmpty();
        if (mScheduled) {
            // Multiplying by 1000L widens to long, so a large seconds value cannot overflow int
            // milliseconds.
            mHandler.postDelayed(mTick, mInterval * 1000L);
        }
    }
}
