/*
 * Sends data center requests whose replies arrive on a main-looper `Handler` that copies each
 * message into a list. `reply()` polls that list for up to 10 s, and `data(what)` also checks the
 * reply's code and unwraps its payload. The tests cover a ranking that keeps the requested stocks,
 * trend and K-line refreshes that start where the last reply ended, a refused request answered
 * with no data, and K-line prices that switch between adjusted and as-traded through a preference
 * and an `AppConfig` key.
 */
package com.wellebex.quotationbase.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data center's requests that the quote screens make, answered by the quote-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QiiDataCenterTest {
    private final IDataCenter dataCenter = DataCenterFactory.getDataCenter(RuntimeEnvironment.getApplication());
    private final List<Message> replies = new ArrayList<>();
    /**
     * Copies with `Message.obtain(msg)` because the looper recycles the original after dispatch;
     * returning `add`'s true marks the message handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg)));
    private final Stock stock = new Stock("600570", "XSHG.ESA");

    /** The next reply, as the handler gets it on the main looper. */
    private Message reply() throws InterruptedException {
        // The 10 s deadline is checked before each sleep and idle round, so a missing reply fails
        // with "no reply" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (replies.isEmpty()) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.remove(0);
    }

    private <T> T data(int what) throws InterruptedException {
        Message reply = reply();
        assertEquals(what, reply.what);
        // Unchecked generic unwrap: the caller's target type decides the cast, and a mismatch only
        // fails where the value is used.
        return ((QiiDataCenterMessage) reply.obj).getMessageData(null);
    }

    @Test
    public void stockListRankingKeepsTheAskedStocks() throws Exception {
        Stock[] stocks = {stock, new Stock("000001", "XSHE"), new Stock("000001", "XSHG.MRI")};
        // "rsl" travels as user info and comes back on the reply message.
        dataCenter.loadRankingStocksData(stocks, QWQuoteBase.SORT.PRICE_CHANGE_PERCENT, 0, handler, "rsl");
        Message reply = reply();
        assertEquals("rsl", ((QiiDataCenterMessage) reply.obj).getUserInfo());
        ArrayList<Realtime> ranked = ((QiiDataCenterMessage) reply.obj).getMessageData(null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            names.add(ranked.get(i).getName() + " " + ranked.get(i).getCodeType());
            // Asserts ascending `px_change_rate`, each rate no greater than the next.
            assertTrue(i == 0 || ranked.get(i - 1).getDouble("px_change_rate") <= ranked.get(i).getDouble("px_change_rate"));
        }
        // `containsAll` allows other entries; 000001 under XSHE and under XSHG.MRI must appear as
        // two distinct stocks.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("恒生电子 XSHG.ESA", "平安银行 XSHE", "上证指数 XSHG.MRI")));
    }

    @Test
    public void refreshesAskOnlyForWhatIsNew() throws Exception {
        dataCenter.loadTrends(stock, 0, 0, handler, null);
        StockTrend.Data trend = data(6001);
        // Passing the last item's time and the crc asks only for newer points, and the reply
        // starts at that same time, so the boundary point is included again.
        int last = trend.getItems().get(trend.getItems().size() - 1).getTime();
        dataCenter.loadTrends(stock, last, trend.getCrc(), handler, null);
        assertEquals(last, ((StockTrend.Data) data(6001)).getItems().get(0).getTime());

        // the landscape chart's K-line refresh: the bars after the second-to-last
        dataCenter.loadKline(stock, 0, 0, QWQuoteBase.KLinePeroid.PEROID_60MIN, 3, handler, null);
        ArrayList<StockKline.Item> bars = ((StockKline.Data) data(6002)).getKlineDatas();
        // Asks from the second bar's date and time, and the reply starts at the third bar.
        dataCenter.loadKline(stock, bars.get(1).getDate(), bars.get(1).getTime(), QWQuoteBase.KLinePeroid.PEROID_60MIN, 100, handler, "refreshKline", 2);
        ArrayList<StockKline.Item> newer = ((StockKline.Data) data(6002)).getKlineDatas();
        // Date and time fold into one key, e.g. 20240618 × 10000 + 1030 = 202406181030.
        assertEquals(bars.get(2).getDate() * 10000L + bars.get(2).getTime(), newer.get(0).getDate() * 10000L + newer.get(0).getTime());

        // a request the server refuses reaches the handler without data
        dataCenter.loadKline(stock, 0, 0, QWQuoteBase.KLinePeroid.PEROID_LEVEL2, 100, handler, null);
        Message refused = reply();
        assertEquals(6002, refused.what);
        // The refused `PEROID_LEVEL2` request still replies with code 6002, but with a null `obj`.
        assertNull(refused.obj);
    }

    /** A K-line is asked for with forward-adjusted or as-traded prices as the settings page or the chart's switch say. */
    @Test
    public void klineModeGivesAdjustedOrTradedPrices() throws Exception {
        // 600570 went ex-rights on 20240617: 4 bonus shares and 1.00 cash for 10 (stand-in data)
        dataCenter.loadKline(stock, 20240618, 0, QWQuoteBase.KLinePeroid.PEROID_DAY, 2, handler, null);
        ArrayList<StockKline.Item> adjusted = ((StockKline.Data) data(6002)).getKlineDatas();
        // Setting "qianfuquan" to "0" switches later requests to as-traded prices.
        RuntimeEnvironment.getApplication().getSharedPreferences("gmu", Context.MODE_PRIVATE).edit()
                .putString("qianfuquan", "0").commit();
        dataCenter.loadKline(stock, 20240618, 0, QWQuoteBase.KLinePeroid.PEROID_DAY, 2, handler, null);
        ArrayList<StockKline.Item> traded = ((StockKline.Data) data(6002)).getKlineDatas();
        assertEquals(Arrays.asList(20240614, 20240617), Arrays.asList(traded.get(0).getDate(), traded.get(1).getDate()));
        // The bar before the ex-date converts as adjusted × 1.4 + 0.1, e.g. 10.00 → 14.10, within
        // 0.006; the ex-date bar itself is the same in both.
        assertEquals(adjusted.get(0).getClosePrice() * 1.4 + 0.1, traded.get(0).getClosePrice(), 0.006);
        assertEquals(adjusted.get(1).getClosePrice(), traded.get(1).getClosePrice(), 0);
        // the chart's switch, once used, decides
        AppConfig.setConfig(QuoteUtils.KEY_KLINE_MODE, "0");
        dataCenter.loadKline(stock, 20240618, 0, QWQuoteBase.KLinePeroid.PEROID_WEEK, 2, handler, null);
        ArrayList<StockKline.Item> weeks = ((StockKline.Data) data(6002)).getKlineDatas();
        // With the key set, the second weekly bar's close matches the adjusted daily close of
        // 20240614 even though the preference still says "0".
        assertEquals(adjusted.get(0).getClosePrice(), weeks.get(1).getClosePrice(), 0);
    }
}
