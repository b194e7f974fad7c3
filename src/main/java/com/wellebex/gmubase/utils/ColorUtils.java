package com.wellebex.gmubase.utils;

import com.wellebex.quotewidget.utils.QWColorUtils;

/**
 * 涨跌颜色，取 QWColorUtils 的同一组涨、跌、平颜色
 */
public class ColorUtils {

    public static int getColor(float price, float preClose) {
        return QWColorUtils.getColor(price, preClose);
    }

    public static int getColor(String change) {
        return QWColorUtils.getColor(change);
    }
}
