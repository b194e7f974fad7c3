/*
 * Gives rise, fall and flat colours by delegating to QWColorUtils, and parses colour strings with
 * Color.parseColor.
 */
package com.wellebex.gmubase.utils;

import android.graphics.Color;

import com.wellebex.quotewidget.utils.QWColorUtils;

/**
 * 涨跌颜色（取 QWColorUtils 的同一组涨、跌、平颜色）与颜色串
 */
public class ColorUtils {

    public static int getColor(float price, float preClose) {
        return QWColorUtils.getColor(price, preClose);
    }

    /**
     * 颜色串 "#RRGGBB" 或 "#AARRGGBB" 的颜色；无法解析时为透明
     */
    public static int getColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // An unparsable string is logged as a warning and yields 0x00000000, which is
            // transparent.
            LogUtils.w("ColorUtils", "bad color " + color);
            return Color.TRANSPARENT;
        }
    }
}
