/*
 * Drives the "dataCenter" Weex module through WXSDKInstance.callModuleMethod and checks the JSON
 * that each method answers with: rankings and block members, prefix search, K-line paging,
 * snapshots, trends, ticks, net values, market info, stored my-stocks, F10 text and subscription
 * pushes. Every call goes through call and await. These clear the shared answers list, invoke the
 * module with one recording callback, and then spin the Robolectric main looper until enough
 * answers arrive or ten seconds pass. Table answers hold a "fields" array of column names plus one
 * row array per stock, keyed by code. The column helper reads one field out of every row, and
 * assertSorted checks the direction.
 */
package com.wellebex.jsnquotation.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DataCenterModule as a Weex page calls it (module "dataCenter", registered by the app start), answered by the
 * quote-server stand-in that the test application starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterModuleTest {
    /**
     * A JSON fragment without braces that names stock 600570 under code type XSHG.ESA; tests
     * splice it into request bodies between "{" and other keys.
     */
    private static final String HS = "\"stockCode\":\"600570\",\"codeType\":\"XSHG.ESA\"";
    /**
     * One page instance serves every module call in a test; JUnit builds a new test object per
     * test method, so this page and the answers list start fresh each time.
     */
    private final WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
    /**
     * Answers in arrival order; both callback methods append, so a subscription's repeated pushes
     * pile up after its first answer.
     */
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    /** Calls a module method and waits (running the main looper) for its answer. */
    private Object call(String method, String param) throws Exception {
        // Clearing first makes await(1) return this call's answer rather than one left over from
        // an earlier call.
        answers.clear();
        page.callModuleMethod("dataCenter", method, param, callback);
        return await(1);
    }

    /**
     * Polls every 10 ms and idles the main looper each time so callbacks posted to the main thread
     * can run; fails with "no answer" after 10 s. The count is 1-based, so await(2) returns
     * answers.get(1).
     */
    private Object await(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < count) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(count - 1);
    }

    /**
     * Unwraps answer.data.<name>, where name is the table kind such as "sort", "snapshot",
     * "candle", "tick" or "netvalue".
     */
    private static JSONObject table(Object answer, String name) {
        return ((JSONObject) answer).getJSONObject("data").getJSONObject(name);
    }

    /** The values of one field, row by row, in the table's order. */
    private static List<Double> column(JSONObject table, String field) {
        // The field must be one of those the request asked for, since its position in "fields" is
        // the index into every row.
        int index = table.getJSONArray("fields").indexOf(field);
        List<Double> values = new ArrayList<>();
        // Every key other than "fields" is a stock row, and the list follows the key set's
        // iteration order, so the sorting checks rely on that order matching the answer's.
        for (String key : table.keySet()) {
            if (!key.equals("fields")) {
                values.add(table.getJSONArray(key).getDouble(index));
            }
        }
        return values;
    }

    /**
     * Neighbours are compared with >= or <=, so equal values pass in either direction, and lists
     * of zero or one value pass trivially.
     */
    private static void assertSorted(List<Double> values, boolean descending) {
        for (int i = 1; i < values.size(); i++) {
            assertTrue(values.toString(), descending ? values.get(i - 1) >= values.get(i) : values.get(i - 1) <= values.get(i));
        }
    }

    @Test
    public void rankingsComeInTheRequestedOrder() throws Exception {
        // The %s becomes sort_type; the assertions below show 1 giving descending and 0 ascending
        // order, over the first five rows (start_pos 0, data_count 5) of two market types.
        String ranking = "{\"en_hq_type_code\":\"XSHG.esa,XSHE.esa\",\"fields\":\"prod_name,px_change_rate\",\"start_pos\":0,"
                + "\"data_count\":5,\"sort_field_name\":\"px_change_rate\",\"sort_type\":\"%s\"}";
        JSONObject sort = table(call("loadRankingStocks", String.format(ranking, 1)), "sort");
        assertEquals(Arrays.asList("prod_name", "px_change_rate"), sort.getJSONArray("fields"));
        // Asking for data_count 5 yields exactly five rows.
        assertEquals(5, column(sort, "px_change_rate").size());
        assertSorted(column(sort, "px_change_rate"), true);
        // The same request with sort_type 0 must come back in ascending order.
        assertSorted(column(table(call("loadRankingStocks", String.format(ranking, 0)), "sort"), "px_change_rate"), false);

        // a block's members; "2." is the fixed block 中概股 (prod_code without a type)
        JSONObject banks = table(call("loadBlockStocks", "{\"prod_code\":\"BK0475.XBHS\",\"fields\":\"prod_name,last_px\",\"data_count\":10,"
                + "\"sort_field_name\":\"last_px\",\"sort_type\":\"1\"}"), "sort");
        // Ten rows are asked for but only four come back, so the block's size caps the count.
        assertEquals(4, column(banks, "last_px").size());
        assertSorted(column(banks, "last_px"), true);
        JSONObject china = table(call("loadBlockStocks", "{\"prod_code\":\"2.\",\"fields\":\"prod_name\",\"data_count\":10}"), "sort");
        // A size of 3 means the "fields" key plus two stock rows.
        assertEquals(3, china.size());
        assertTrue(china.toString(), china.containsKey("JD.O") && china.containsKey("BABA.N"));
    }

    @Test
    public void searchMatchesThePrefixWithinTheMarkets() throws Exception {
        // Prefix "60" with data_count 10 gives six matches, and each returned prod_code must start
        // with "60".
        JSONArray found = ((JSONObject) call("queryStocks", "{\"prod_code\":\"60\",\"data_count\":10}")).getJSONArray("data");
        assertEquals(6, found.size());
        for (int i = 0; i < found.size(); i++) {
            assertTrue(found.getJSONObject(i).getString("prod_code").startsWith("60"));
        }
        // A name search limited by en_finance_mic to one market gives a single hit, code 09988.
        found = ((JSONObject) call("queryStocks", "{\"prod_code\":\"阿里\",\"en_finance_mic\":\"XHKG-M\"}")).getJSONArray("data");
        assertEquals(1, found.size());
        assertEquals("09988", found.getJSONObject(0).getString("prod_code"));
    }

    @Test
    public void klinePagingReturnsOlderBars() throws Exception {
        // The default day chart returns 200 bars, and column 0 of a bar is its date as an int.
        JSONArray bars = table(call("loadKLine", "{" + HS + ",\"chartType\":\"KLINEDAY\"}"), "candle").getJSONArray("items");
        assertEquals(200, bars.size());
        int first = bars.getJSONArray(0).getIntValue(0);
        // Passing the oldest bar's date with count 100 pages further back: 100 bars arrive, and
        // even the last of them is dated before that oldest bar.
        JSONObject older = table(call("loadKLine", "{" + HS + ",\"date\":" + first + ",\"period\":6,\"count\":100}"), "candle");
        JSONArray olderBars = older.getJSONArray("items");
        assertEquals(100, olderBars.size());
        assertTrue(olderBars.getJSONArray(99).getIntValue(0) < first);

        // minute bars carry their end time
        JSONArray minutes = table(call("loadKLine", "{" + HS + ",\"chartType\":\"KLINE5MIN\"}"), "candle").getJSONArray("items");
        // Column 1 of a minute bar is an HHmm time; the last 5-minute bar ends at 935 or later and
        // on a multiple of 5.
        int time = minutes.getJSONArray(minutes.size() - 1).getIntValue(1);
        assertTrue(time + "", time >= 935 && time % 5 == 0);
    }

    @Test
    public void subscriptionPushesUntilStopped() throws Exception {
        // The %d is subType: 1 starts pushes for the stock and 0 stops them.
        String stock = "{\"subType\":%d," + HS + "}";
        page.callModuleMethod("dataCenter", "subscribe", String.format(stock, 1), callback);
        // Two answers are awaited, and the second must be a push whose snapshot table has a row
        // for 600570.SS.
        await(2);
        assertTrue(table(answers.get(1), "snapshot").containsKey("600570.SS"));

        List<Object> stopped = new ArrayList<>();
        // The stop uses its own callback so its answer can't be mistaken for a push in answers.
        page.callModuleMethod("dataCenter", "subscribe", String.format(stock, 0), new JSCallback() {
            @Override
            public void invoke(Object data) {
                stopped.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        });
        // The stop has answered exactly once with null before the looper is run again.
        assertEquals(Arrays.asList((Object) null), stopped);
        int pushes = answers.size();
        // 2.5 s later, after draining the looper, no further push may have arrived.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pushes, answers.size());

        // A request with neither subType nor codeType answers with result "false".
        assertEquals("false", ((JSONObject) call("subscribe", "{\"stockCode\":\"600570\"}")).getString("result"));
    }

    @Test
    public void unknownStocksAnswerAsTheErrorPathsSay() throws Exception {
        // An unknown stock makes the F10 call answer null.
        assertNull(call("loadF10StockInfo", "{\"stockCode\":\"NOPE\",\"codeType\":\"XSHG.ESA\"}"));
        // An unknown block and an unknown market type both answer with the same error text in
        // "result".
        assertEquals("返回数据有误", ((JSONObject) call("loadBlockStocks", "{\"prod_code\":\"NOPE.XBHS\",\"fields\":\"prod_name\"}")).getString("result"));
        assertEquals("返回数据有误", ((JSONObject) call("loadRankingStocks", "{\"en_hq_type_code\":\"NOPE\",\"fields\":\"prod_name\",\"data_count\":5}")).getString("result"));
        // A list answers with the stocks that were found, whatever fields it asks for.
        JSONObject snapshot = table(call("loadRealtimeList", "{\"en_prod_code\":\"600570.SS,NOPE.SS\",\"fields\":\"prod_name,nosuch\"}"), "snapshot");
        // The unknown code is dropped and the unknown field "nosuch" does not fail the call, so
        // only "fields" and the found stock remain as keys.
        assertEquals(Arrays.asList("fields", "600570.SS"), new ArrayList<>(snapshot.keySet()));
    }

    @Test
    public void snapshotsOfOneStockAListAndTheConnectBalances() throws Exception {
        // The row is keyed by code plus ".SS", and the price read through the "fields" index must
        // be positive.
        JSONObject snapshot = table(call("loadRealtime", "{" + HS + ",\"stockName\":\"恒生电子\"}"), "snapshot");
        JSONArray row = snapshot.getJSONArray("600570.SS");
        assertTrue(row.getDoubleValue(snapshot.getJSONArray("fields").indexOf("last_px")) > 0);

        snapshot = table(call("loadRealtimeList", "{\"en_prod_code\":\"600570.SS,AAPL\",\"fields\":\"prod_name,last_px\"}"), "snapshot");
        // Rows keep the request's order, and the code sent without a market suffix comes back
        // keyed with ".O" added.
        assertEquals(Arrays.asList("fields", "600570.SS", "AAPL.O"), new ArrayList<>(snapshot.keySet()));
        assertEquals("苹果", snapshot.getJSONArray("AAPL.O").getString(0));

        // The parameter and the answer are plain strings: two amounts of digits and dots, each
        // followed by the same unit character, joined by a comma.
        String balances = (String) call("loadShangHaiSharesBalance", "HLHGTBalance");
        assertTrue(balances, balances.matches("[0-9.]+亿,[0-9.]+亿"));
    }

    @Test
    public void trendsTicksAndNetValues() throws Exception {
        // The intraday trend starts at time 931, and the last item's vol is at least the first
        // item's.
        JSONArray trend = ((JSONObject) call("loadTrend", "{" + HS + ",\"chartType\":\"TRENDLINE\"}")).getJSONArray("items");
        assertEquals(931, trend.getJSONObject(0).getIntValue("time"));
        assertTrue(trend.getJSONObject(trend.size() - 1).getLongValue("vol") >= trend.getJSONObject(0).getLongValue("vol"));
        // With no chartType the five-day trend comes back, and its first item's
        // day5TrendDipPlayDate is earlier than its last item's.
        JSONArray days5 = ((JSONObject) call("loadTrend", "{" + HS + "}")).getJSONArray("items");
        assertTrue(days5.getJSONObject(0).getIntValue("day5TrendDipPlayDate")
                < days5.getJSONObject(days5.size() - 1).getIntValue("day5TrendDipPlayDate"));

        // Ticks are keyed by stock: 50 rows, each starting with a 14-character string.
        JSONObject ticks = table(call("loadTick", "{" + HS + "}"), "tick");
        JSONArray rows = ticks.getJSONArray("600570.SS");
        assertEquals(50, rows.size());
        assertEquals(14, rows.getJSONArray(0).getString(0).length());

        // ETF net values are keyed by code plus the full code type, with more than 200 entries.
        JSONObject values = table(call("loadNetValue", "{\"stockCode\":\"510300\",\"codeType\":\"XSHG.ETF\"}"), "netvalue");
        assertTrue(values.getJSONArray("510300.XSHG.ETF").size() > 200);
    }

    @Test
    public void marketInfoMyStocksAndF10() throws Exception {
        // Market info sits under "result"; entry 1 of type_grp is the XSHG.ESA.M group, and its
        // second trade section runs from 1300 to 1500.
        JSONObject market = ((JSONObject) call("loadMarket", "{\"codeType\":\"XSHG.ESA\"}")).getJSONObject("result");
        assertEquals("XSHG", market.getString("finance_mic"));
        JSONObject aShares = market.getJSONArray("type_grp").getJSONObject(1);
        assertEquals("XSHG.ESA.M", aShares.getString("hq_type_code"));
        JSONObject afternoon = aShares.getJSONArray("trade_section_grp").getJSONObject(1);
        assertEquals(1300, afternoon.getIntValue("opentime"));
        assertEquals(1500, afternoon.getIntValue("closetime"));

        // saveMyStocks takes codes with their types, comma-joined, and answers "ok".
        assertEquals("ok", call("saveMyStocks", "600570.XSHG.ESA,00700.XHKG-M.ES"));
        answers.clear();
        // getMyStocks takes no parameter, so it is called directly rather than through call(), and
        // it must return the saved string unchanged.
        page.callModuleMethod("dataCenter", "getMyStocks", callback);
        assertEquals("600570.XSHG.ESA,00700.XHKG-M.ES", await(1));

        // The F10 "data" text must contain the stock's name as given in its snapshot request.
        assertTrue(((JSONObject) call("loadF10StockInfo", "{" + HS + "}")).getString("data").contains("恒生电子"));
    }
}
