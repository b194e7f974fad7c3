/*
 * Checks QwKlineView.compute, which takes an indicator type, a list of bars and the indicator's
 * parameters and returns values indexed first by line, then by bar. The expected values are worked
 * out by hand on five bars closing at 10, 12, 11, 14 and 13. Bars without enough history are
 * expected to give NaN.
 */
package com.wellebex.quotewidget.widget;

import static org.junit.Assert.assertEquals;

import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.widget.QwKlineView.TechnicalIndicatorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QwKlineViewTest {

    /**
     * Only date, open, high, low, close and volume vary; the other arguments are zero.
     */
    private static StockKline.Item bar(int date, float o, float h, float l, float c, long v) {
        return new StockKline.Item(date, 0, o, h, l, c, v, 0);
    }

    /** Indicators against values worked out by hand on five bars. */
    @Test
    public void indicatorMaths() {
        List<StockKline.Item> bars = Arrays.asList(bar(1, 10, 11, 9, 10, 100), bar(2, 10, 12, 10, 12, 200),
                bar(3, 12, 13, 11, 11, 150), bar(4, 11, 14, 11, 14, 300), bar(5, 14, 15, 12, 13, 250));
        double n = Double.NaN;
        Object[][] table = {
                // type, params, line, bar, value
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 0, 1, 1 / 3.0},     // DIF = EMA2 - EMA3 = 34/3 - 11
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 1, 1, 2 / 9.0},     // DEA = (2·DIF + 0)/3
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 2, 2, -2 / 27.0},
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 0, 1, 200 / 3.0},    // RSV 100, K = (100 + 2·50)/3
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 1, 1, 500 / 9.0},
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 2, 1, 800 / 9.0},    // J = 3K - 2D
                {TechnicalIndicatorType.RSI, new int[]{2, 2, 2}, 0, 0, n},
                {TechnicalIndicatorType.RSI, new int[]{2, 2, 2}, 0, 2, 200 / 3.0},    // rises (0+2)/2 over moves (1+2)/2
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 0, 1, n},
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 1, 2, 13.0},           // 11 + 2·sd(10,12,11)
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 2, 2, 9.0},
                {TechnicalIndicatorType.OBV, new int[]{2}, 0, 4, 100.0},              // +200 -150 +300 -250
                {TechnicalIndicatorType.OBV, new int[]{2}, 1, 4, 225.0},
        };
        for (Object[] row : table) {
            double value = QwKlineView.compute((TechnicalIndicatorType) row[0], bars, (int[]) row[1])[(int) row[2]][(int) row[3]];
            // A tolerance of 1e-9 absorbs rounding in values such as 1/3. assertEquals passes when
            // both values are NaN, so the NaN rows check that no value is produced yet.
            assertEquals(Arrays.deepToString(row), (double) row[4], value, 1e-9);
        }
    }
}
