/*
 * Shows a row of cells, one per label/value pair, for the focused point. Setting labels or values
 * rebuilds the row: children are added or removed until their count matches the longer of the two
 * arrays, then each cell is refilled. Each cell's text is built in cellText with coloured spans.
 * Subclasses change the layout by overriding bindCell.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 焦点信息栏（横屏）：图表长按时一行显示焦点处的各项，每项为"名称 值"，值按给定颜色。
 * 名称为空的项只显示值，值为 null 的项只显示名称；颜色为 0 时用默认文字色。
 */
public class QiiFocusInfoWidget extends LinearLayout {
    /**
     * The label colour is used only when a value follows; a label shown alone takes VALUE_COLOR.
     */
    static final int LABEL_COLOR = 0xFF999999;
    static final int VALUE_COLOR = 0xFF333333;

    /**
     * These arrays are never null, because the setters replace null with an empty array.
     */
    private String[] mLabels = new String[0];
    private String[] mValues = new String[0];
    private int[] mColors = new int[0];

    public QiiFocusInfoWidget(Context context) {
        this(context, null);
    }

    public QiiFocusInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public void setLabels(String[] labels) {
        mLabels = labels == null ? new String[0] : labels;
        bind();
    }

    public void setValues(String[] values, int[] colors) {
        mValues = values == null ? new String[0] : values;
        mColors = colors == null ? new int[0] : colors;
        bind();
    }

    private void bind() {
        // For example, 3 labels and 5 values give 5 cells. Cells 3 and 4 get a null label and show
        // only their value.
        int count = Math.max(mLabels.length, mValues.length);
        // Existing cells are reused: extra ones are dropped from the end and missing ones are
        // appended, rather than rebuilding the whole row.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            TextView cell = new TextView(getContext());
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.setSingleLine(false);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < count; i++) {
            String label = i < mLabels.length ? mLabels[i] : null;
            String value = i < mValues.length ? mValues[i] : null;
            // A colour of 0, or no colour at that index, falls back to VALUE_COLOR.
            int color = i < mColors.length && mColors[i] != 0 ? mColors[i] : VALUE_COLOR;
            bindCell((TextView) getChildAt(i), label, value, color);
        }
    }

    /** 一项："名称 值" */
    void bindCell(TextView cell, String label, String value, int color) {
        cell.setText(cellText(label, " ", value, color));
    }

    static CharSequence cellText(String label, String separator, String value, int color) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(label)) {
            // For label "Open" and value "12.3", the result is "Open 12.3" with a grey label. With
            // a null value, the result is just "Open" in VALUE_COLOR.
            text.append(label, new ForegroundColorSpan(value == null ? VALUE_COLOR : LABEL_COLOR), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // An empty value string is still not null, so the separator is appended after the
            // label.
            if (value != null) {
                text.append(separator);
            }
        }
        if (value != null) {
            text.append(value, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
