/*
 * Checks that RankViewData turns a quote's fields into the text and colour of each rank column.
 * rankRow wraps a Realtime, filled from name-value pairs, in a RealtimeViewModel. Each table row
 * then names a field id, its expected text and its expected colour. The colours come either from
 * QWColorUtils' price colours or from the colours passed to getRankFieldValue.
 */
package com.wellebex.quotewidget.item;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RankViewData gives each rank field's text and colour from a quote. */
@RunWith(RobolectricTestRunner.class)
public class RankViewDataTest {

    private static RankViewData rankRow(String code, String codeType, Object... fieldsAndValues) {
        Realtime realtime = new Realtime(new Stock(code, codeType));
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            realtime.setValue((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        RealtimeViewModel model = new RealtimeViewModel();
        model.setRealtime(realtime);
        // This string is what field 0x1001 is expected to return.
        model.setStockCodeTypeComplexShow("600000.SS");
        RankViewData row = new RankViewData();
        row.setRealTimeViewModel(model);
        return row;
    }

    @Test
    public void eachRankFieldHasItsValueAndColour() {
        // Sets the rise, fall and flat colours that price fields use, before any value is read.
        QWColorUtils.setPriceColor(Color.RED, Color.GREEN, Color.DKGRAY);
        int rise = Color.RED, fall = Color.GREEN, flat = Color.DKGRAY, black = Color.BLACK, configured = Color.BLUE;
        RankViewData stock = rankRow("600000", "XSHG.ESA.M", "prod_name", "浦发银行", "preclose_px", 10.0,
                "last_px", 10.5, "open_px", 10.0, "high_px", 10.8, "low_px", 9.9, "px_change", 0.5,
                "px_change_rate", 5.0, "amplitude", 9.0, "vol_ratio", 1.234, "turnover_ratio", 0.45,
                "business_balance", 123456789.0, "business_amount", 2345600, "shares_per_hand", 100,
                "pe_rate", 6.5, "dyn_pb_rate", 0.52, "market_value", 3.2e11, "circulation_value", 2.9e11,
                "iopv", 10.0, "offer_grp", "10.51,1500,0,10.52,800,0",
                "rise_first_grp", "600519,XSHG.ESA.M,贵州茅台,3.25");
        // The stock's expected values follow from its fields. business_balance 123456789 shows as
        // 1.23亿, business_amount 2345600 at 100 shares per hand shows as 2.35万, market_value
        // 3.2e11 shows as 3200.00亿, and the ask volume 1500 in offer_grp shows as 15. The 0x1001
        // row expects a drawable id as its colour.
        Object[][] table = {
                {0x1002, "浦发银行", configured}, {0x1001, "600000.SS", com.wellebex.template.R.drawable.buy_info_bg},
                {0x1003, "10.50", rise}, {0x1004, "10.00", flat}, {0x1005, "10.00", black},
                {0x1007, "10.80", rise}, {0x1008, "9.90", fall}, {0x1009, "9.00%", black},
                {0x1012, "1.23", black}, {0x1013, "0.45%", black}, {0x1014, "+5.00%", rise},
                {0x1015, "+0.50", rise}, {0x1016, "1.23亿", black}, {0x1017, "2.35万", black},
                {0x1020, "6.50", black}, {0x1027, "贵州茅台", configured}, {0x1028, "600519", configured},
                {0x1031, "600519.SS", configured}, {0x1029, "+3.25%", rise}, {0x1030, "3200.00亿", black},
                {0x1040, "10.00", black}, {0x1041, "5.00%", rise}, {0x1062, "0.52", black},
                {0x1063, "2900.00亿", black}, {0x1074, "10.51", rise}, {0x1075, "15", black},
        };
        for (Object[] row : table) {
            // All three colour arguments are the same configured value, so the rows expecting it
            // show which fields take the caller's colour instead of a price colour.
            RankResult result = stock.getRankFieldValue((Integer) row[0], configured, configured, configured);
            // The field id in hex names the failing field in the message.
            assertEquals(Integer.toHexString((Integer) row[0]), row[1], result.getValue());
            assertEquals(Integer.toHexString((Integer) row[0]), (int) (Integer) row[2], result.getColor());
            assertEquals((int) (Integer) row[0], result.getKey());
        }

        // 期货：今开、最高、最低与昨结算比较，卖一量不按手折算，无卖盘价为 "--"
        RankViewData future = rankRow("IF2503", "CCFX.IF", "preclose_px", 3500.0, "prev_settlement", 3512.5,
                "last_px", 3490.0, "open_px", 3505.0, "high_px", 3520.0, "px_change", -10.0, "px_change_rate", -0.29,
                "amount", 215432, "amount_delta", -1200, "shares_per_hand", 1, "offer_grp", "0,7,0");
        // Compared with prev_settlement 3512.5 rather than preclose 3500, the open of 3505 falls
        // and the high of 3520 rises. amount 215432 shows as 21.54万, prev_settlement itself as
        // 3512, and an ask price of 0 as "--", while its volume of 7 stays unscaled.
        Object[][] futures = {
                {0x1004, "3505.00", fall}, {0x1007, "3520.00", rise}, {0x1014, "-0.29%", fall},
                {0x1060, "21.54万", black}, {0x1061, "-1200", black}, {0x1064, "3512", black},
                {0x1074, "--", black}, {0x1075, "7", black},
        };
        for (Object[] row : futures) {
            RankResult result = future.getRankFieldValue((Integer) row[0], configured, configured, configured);
            assertEquals(Integer.toHexString((Integer) row[0]), row[1], result.getValue());
            assertEquals(Integer.toHexString((Integer) row[0]), (int) (Integer) row[2], result.getColor());
        }
    }
}
