/*
 * Landscape five-day trend widget that reuses the parent's chart, layout and setters without
 * changing any of them.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;

/**
 * 横屏的5日分时控件，同 Qii5DayTrendWidget。
 */
public class Qii5DayTrendLandscapeWidget extends Qii5DayTrendWidget {

    public Qii5DayTrendLandscapeWidget(Context context) {
        super(context);
    }
}
