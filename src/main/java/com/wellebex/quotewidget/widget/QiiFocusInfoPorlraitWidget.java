/*
 * Portrait focus bar that centres each cell and shows its name above its value, by joining the two
 * with a line break instead of a space.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 焦点信息栏（竖屏）：各项名称在上、值在下。
 */
public class QiiFocusInfoPorlraitWidget extends QiiFocusInfoWidget {

    public QiiFocusInfoPorlraitWidget(Context context) {
        this(context, null);
    }

    public QiiFocusInfoPorlraitWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void bindCell(TextView cell, String label, String value, int color) {
        cell.setGravity(Gravity.CENTER);
        cell.setText(cellText(label, "\n", value, color));
    }
}
