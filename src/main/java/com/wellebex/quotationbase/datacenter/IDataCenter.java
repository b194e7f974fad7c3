package com.wellebex.quotationbase.datacenter;

import android.os.Handler;

import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;

/**
 * 行情数据中心。每个请求的应答投递到调用者的 Handler（在它的 Looper 上）：
 * Message.what 为应答号，obj 为 QiiDataCenterMessage（数据与原样带回的 userInfo）；
 * 请求失败（超时、服务器报错）时 obj 为 null。
 * <pre>
 * 3001 Realtime（单个股票，不认识的股票为 null），或 ArrayList&lt;Realtime&gt;（批量、沪深港通余额）
 * 3002 ArrayList&lt;Stock&gt;        5001、8001 ArrayList&lt;Realtime&gt;，按排名
 * 6001、6007 StockTrend.Data      6002 StockKline.Data     6005 DealDetails
 * 86666 org.json.JSONObject       2007 ArrayList&lt;String&gt;   4001（订阅的 what）Realtime，反复推送
 * </pre>
 * 排序方向 order：1 降序，0 升序。
 */
public interface IDataCenter {

    void loadRealtime(Stock stock, Handler handler, Object userInfo);

    void loadListRealtime(Stock[] stocks, Handler handler, Object userInfo);

    /**
     * @param fields 字段号（StaticConstantAndMethodUtils.filedNameToValueHashMap），null 为全部
     * @param type   本数据中心不用（调用者传 "1"）
     * @param param  本数据中心不用（调用者传 null）
     */
    void loadListRealtime(Stock[] stocks, int[] fields, String type, Object param, Handler handler, Object userInfo);

    /**
     * 沪深港通当日资金余额（Realtime.getFuturesAmount），应答 3001 ArrayList&lt;Realtime&gt;；
     * 额度代码的代码类型已指明市场，param、market 本数据中心不用
     */
    void loadShangHaiSharesBalance(Stock[] stocks, int[] fields, Object param, String market, Handler handler, Object userInfo);

    /**
     * @param minTime 已有的最后一个分时点（HHmm），crc 与当日的相同时只应答这之后的点
     */
    void loadTrends(Stock stock, int minTime, int crc, Handler handler, Object userInfo);

    void load5DayTrends(Stock stock, int minTime, int crc, Handler handler, Object userInfo);

    /**
     * date 为 0 时取最新的 count 根K线，否则取 date/time 之前的 count 根
     *
     * @param period QWQuoteBase.KLinePeroid
     */
    void loadKline(Stock stock, long date, long time, int period, int count, Handler handler, Object userInfo);

    /**
     * @param direction 1 取 date/time 之前的，2 取之后的
     */
    void loadKline(Stock stock, long date, long time, int period, int count, Handler handler, Object userInfo, int direction);

    /**
     * 当日最新的 count 笔成交（跳过最新的 start 笔），按时间先后
     */
    void loadStockTick(Stock stock, int start, int count, Handler handler, Object userInfo);

    void loadFundNetWorthData(Stock stock, Handler handler);

    /**
     * 应答 2007：F10 资料（第一项为公司概况），不是股票时为空列表；type 本数据中心不用（调用者传 0）
     */
    void loadF10StockInfo(Stock stock, Handler handler, int type);

    void loadRankingStocksData(Stock[] stocks, QWQuoteBase.SORT sort, int order, Handler handler, Object userInfo);

    void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order, Handler handler, Object userInfo);

    /**
     * @param specialMarker 只取特殊标记含这些位的股票；0 以下（如 Integer.MIN_VALUE）为不限
     */
    void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order, int specialMarker,
                               Handler handler, Object userInfo);

    void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order, int specialMarker,
                               int[] fields, Handler handler, Object userInfo);

    void loadBlockRankingStocksData(BlockItem block, int begin, int count, QWQuoteBase.SORT sort, int order,
                                    Handler handler, Object userInfo);

    void loadBlockRankingStocksData(BlockItem block, int begin, int count, QWQuoteBase.SORT sort, int order,
                                    int specialMarker, int[] fields, Handler handler, Object userInfo);

    /**
     * 按代码或名称前缀在全部市场中查找；count 为 0 时不限条数，marketType 本数据中心不用（调用者传 0）
     */
    void queryStocks(String text, int marketType, Handler handler, Object userInfo, int count);

    void queryStocks(String text, String[] markets, Handler handler, Object userInfo, int count);

    /**
     * 订阅推送：直到 removeSubscriber，每次推送以 what 投递该股票的 Realtime
     */
    void addSubscriber(Handler handler, Stock stock, int what, String level);

    void removeSubscriber(Handler handler, Stock stock, int what, String level);
}
