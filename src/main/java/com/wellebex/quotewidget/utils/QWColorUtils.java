/*
 * Holds the rise, fall and flat colors as mutable statics and picks one of them for a price move.
 * setPriceColor replaces all three at once, so every later getColor call returns the new colors.
 * The string overload strips sign and percent characters, parses the number and compares it
 * against zero.
 */
package com.wellebex.quotewidget.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 涨跌颜色。COLOR_RED、COLOR_GREEN、COLOR_WHITE 即当前的涨、跌、平颜色，
 * 默认红、绿、白，由 setPriceColor 按配置改写；gmubase.utils.ColorUtils 读的也是这一组。
 */
public class QWColorUtils {
    public static int COLOR_RED = Color.rgb(0xE8, 0x34, 0x32);
    public static int COLOR_GREEN = Color.rgb(0x1E, 0xA0, 0x4C);
    public static int COLOR_WHITE = Color.WHITE;
    // 普通文字颜色
    public static int CHAR_COLOR = Color.GRAY;

    public static void setPriceColor(int riseColor, int fallColor, int stableColor) {
        COLOR_RED = riseColor;
        COLOR_GREEN = fallColor;
        COLOR_WHITE = stableColor;
    }

    /**
     * 价格高于参考价为涨色，低于为跌色，相等为平色
     */
    public static int getColor(double price, double preClose) {
        // A NaN on either side fails both comparisons and falls through to the flat color.
        if (price > preClose) {
            return COLOR_RED;
        } else if (price < preClose) {
            return COLOR_GREEN;
        }
        return COLOR_WHITE;
    }

    /**
     * 按涨跌值的文字（如 "+0.12"、"-1.5%"、"--"）取色：正为涨色，负为跌色，零或无值为平色
     */
    public static int getColor(String change) {
        if (TextUtils.isEmpty(change)) {
            return COLOR_WHITE;
        }
        try {
            // For example, "+1.25%" becomes 1.25 and gets the rise color, while "--" fails to
            // parse and gets the flat color. "-0.00" parses to -0.0, which is not below 0, so it
            // is flat too.
            return getColor(Double.parseDouble(change.replace("%", "").replace("+", "").trim()), 0);
        } catch (NumberFormatException e) {
            return COLOR_WHITE;
        }
    }
}
