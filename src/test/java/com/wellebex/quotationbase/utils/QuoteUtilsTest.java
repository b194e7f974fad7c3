/*
 * Checks that quote data comes back unchanged after being written and read again. A realtime
 * snapshot goes through the QuoteUtils DB JSON helpers, a K-line series through its K-line JSON
 * helpers, and a trend through fastjson. Each test builds values, serializes them, parses them
 * back and compares them field by field. A field that is dropped, renamed or retyped on either
 * side therefore shows up as a mismatch.
 */
package com.wellebex.quotationbase.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The JSON forms of snapshots, K-lines and trends come back as they were written. */
@RunWith(RobolectricTestRunner.class)
public class QuoteUtilsTest {

    @Test
    public void snapshotWrittenUnderTheDisplayCodeIsReadBackByCodeAndType() {
        // The Realtime is built on the stock, and the name and pre-close price are then set on the
        // stock itself. The test expects both to come back through the snapshot's own getters.
        Stock stock = new Stock("00700", "XHKG-M.ES");
        Realtime realtime = new Realtime(stock);
        stock.setStockName("腾讯控股");
        stock.setPreClosePrice(330.2f);
        realtime.setValue("last_px", 334.6f);
        realtime.setValue("business_amount", 18000000L);
        realtime.setValue("bid_grp", "334.4,1200,0");
        // The field list decides what is written. "iopv" is listed but never set, so the last
        // assert checks that an unset field reads back as null.
        ArrayList<String> fields = new ArrayList<>(Arrays.asList("prod_code", "prod_name", "hq_type_code",
                "preclose_px", "last_px", "business_amount", "bid_grp", "iopv"));

        // 数据中心模块以显示代码为键写出，组件以 "代码.代码类型" 读回
        String json = QuoteUtils.generateRealtimeJSONObjectForDB(fields, realtime, QWQuoteBase.getDisplayCode(stock)).toString();
        // The reader gets the key in the form "code.codeType", here "00700" and "XHKG-M.ES". The
        // writer got the display code instead, yet code and type must both come back whole.
        Realtime back = QuoteUtils.generateRealtimeFromDB("00700.XHKG-M.ES", json);

        assertEquals("00700", back.getCode());
        assertEquals("XHKG-M.ES", back.getCodeType());
        assertEquals("腾讯控股", back.getName());
        assertEquals(330.2f, back.getPreClosePrice(), 0);
        assertEquals(334.6f, back.getNewPrice(), 0);
        // The amount is read through getDouble and cast back to long, so 18000000 must survive the
        // trip through the JSON as a number with no lost digits.
        assertEquals(18000000L, (long) back.getDouble("business_amount"));
        assertEquals("334.4,1200,0", back.getString("bid_grp"));
        assertEquals(null, back.getValue("iopv"));
    }

    @Test
    public void klineAndTrendRoundTrip() {
        ArrayList<StockKline.Item> bars = new ArrayList<>();
        // The constructor order matches the getters compared below: date, time, open, high, low,
        // close, volume and settlement. The first bar has a zero settlement and the second a
        // non-zero one.
        bars.add(new StockKline.Item(20241219, 1455, 10.1f, 10.3f, 9.95f, 10.2f, 1234500L, 0f));
        bars.add(new StockKline.Item(20241220, 1500, 10.2f, 10.25f, 10.0f, 10.05f, 987600L, 10.11f));
        StockKline.Data kline = QuoteUtils.generateKlineFromDB(
                QuoteUtils.generateKlineJSONObjectForDB(bars, QWQuoteBase.KLinePeroid.PEROID_5MIN).toString());
        // The period handed to the writer must come back on the parsed data, so it is carried in
        // the JSON next to the bars.
        assertEquals(QWQuoteBase.KLinePeroid.PEROID_5MIN, kline.getPeroid());
        assertEquals(2, kline.getKlineDatas().size());
        StockKline.Item last = kline.getKlineDatas().get(1);
        // Comparing boxed lists keeps each value's type. A float read back as a double, or the
        // long volume read back as an int, would fail equals even when the numbers match.
        assertEquals(Arrays.asList(20241220, 1500, 10.2f, 10.25f, 10.0f, 10.05f, 987600L, 10.11f),
                Arrays.<Object>asList(last.date, last.time, last.getOpenPrice(), last.getMaxPrice(),
                        last.getMinPrice(), last.getClosePrice(), last.getTotalDealAmount(), last.getSettlement()));

        StockTrend.Data trend = new StockTrend.Data();
        trend.setCrc(77);
        StockTrend.Item point = new StockTrend.Item();
        point.setTime(931);
        point.setPrice(10.12f);
        point.setWavg(10.08f);
        point.setVol(560000L);
        point.setDay5TrendDipPlayDate(20241220);
        trend.getItems().add(point);
        // 模块把分时数据交给页面（经 fastjson），组件再解析回 StockTrend.Data
        StockTrend.Data back = JSON.parseObject(JSON.toJSONString(trend), StockTrend.Data.class);
        assertEquals(77, back.getCrc());
        StockTrend.Item item = back.getItems().get(0);
        assertEquals(Arrays.<Object>asList(931, 10.12f, 10.08f, 560000L, 20241220),
                Arrays.<Object>asList(item.getTime(), item.getPrice(), item.getWavg(), item.getVol(),
                        item.getDay5TrendDipPlayDate()));
    }
}
