/*
 * Turns quote numbers into display strings. Prices use the decimal count configured for the
 * stock's category in the shared market table. Percentages are scaled by 100 and shown with two
 * decimals. Large amounts are shown in 万 or 亿 units.
 */
package com.wellebex.quotewidget.utils;

import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.Stock;

/**
 * 行情数字的显示格式
 */
public class QWFormatUtils {

    /**
     * 股票的价格小数位：市场信息中该类别的精度，未加载时为 2
     */
    public static int getPricePrecision(Stock stock) {
        // Falls back to 2 decimals when the stock, its code type or a matching market entry is
        // missing, so the fallback also applies before market data is loaded.
        Market.TypeItem typeItem = stock == null || stock.getCodeType() == null ? null
                : QWQuoteBase.getMarketTypeItem(stock.getCodeType());
        return typeItem == null ? 2 : typeItem.getPricePrecision();
    }

    /**
     * 按股票的价格精度显示价格；没有价格（不大于 0）时为 "--"
     */
    public static String formatPrice(Stock stock, double price) {
        // Written as !(price > 0) so that NaN also gives "--". For example, 10.5 with precision 3
        // gives "10.500".
        if (!(price > 0)) {
            return "--";
        }
        return String.format("%." + getPricePrecision(stock) + "f", price);
    }

    /**
     * 比例显示为百分数，如 0.0125 → "1.25%"
     */
    public static String formatPercent(double ratio) {
        if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
            return "--";
        }
        return String.format("%.2f%%", ratio * 100);
    }

    /**
     * 成交量（股或手），单位同 formatBigNumber
     */
    public static String formatStockVolume(Stock stock, double volume) {
        return formatBigNumber(volume);
    }

    /**
     * 大数字：不到一万显示整数，万以上为 "x.xx万"，亿以上为 "x.xx亿"
     */
    public static String formatBigNumber(double number) {
        double abs = Math.abs(number);
        // The unit is chosen from the absolute value, but the sign is kept in the output. For
        // example, 123456789 gives "1.23亿", -56789 gives "-5.68万" and 9999 gives "9999".
        if (abs >= 1e8) {
            return String.format("%.2f亿", number / 1e8);
        } else if (abs >= 1e4) {
            return String.format("%.2f万", number / 1e4);
        }
        return String.format("%.0f", number);
    }
}
