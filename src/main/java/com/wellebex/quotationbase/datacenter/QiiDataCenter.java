/*
 * Implements IDataCenter on top of a ConnectionManager. Each load method fills a message body with
 * stock keys and parameters; request sends it, runs a Parser on the answer and posts the result in
 * a QiiDataCenterMessage to the caller's Handler, with the function number as what. Trend, K-line
 * and tick columns are found by name through each table's fields array, and snapshot rows are
 * stored by field name. Subscriptions are kept per stock key in mSubscribers: the first subscriber
 * sends a subscribe request and the last removal an unsubscribe, each 4001 push goes to every
 * subscriber of its key, and every key is subscribed again after each login.
 */
package com.wellebex.quotationbase.datacenter;

import android.os.Handler;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsRecord;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.net.MessageErrors;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationbase.utils.StaticConstantAndMethodUtils;
import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.DealDetails;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTickItem;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 行情数据中心：每个请求作为一条消息经会话（ConnectionManager）发给行情服务器，应答转成行情对象后投递到调用者的
 * Handler。消息的功能号即应答号，包体字段见协议模板 h5_protocol_template（业务号 4）；应答的数据是字段 20 中的
 * JSON 表：{"fields":[字段名],"股票键":[一行或多行]}，股票键为 "代码.代码类型"（与请求时相同）。
 */
class QiiDataCenter implements IDataCenter, INetworkServerPush {
    private static final String TAG = "QiiDataCenter";
    // 功能号（应答号）
    static final int FUNC_SNAPSHOT = 3001, FUNC_SEARCH = 3002, FUNC_SUBSCRIBE = 4001, FUNC_SORT = 5001,
            FUNC_BLOCK_SORT = 8001, FUNC_TREND = 6001, FUNC_TREND5DAY = 6007, FUNC_KLINE = 6002, FUNC_TICK = 6005,
            FUNC_NET_VALUE = 86666, FUNC_F10 = 2007;
    // 包体字段号
    static final int EN_PROD_CODE = 1, EN_HQ_TYPE_CODE = 2, FIELDS = 3, START_POS = 4, DATA_COUNT = 5,
            SORT_FIELD_NAME = 6, SORT_TYPE = 7, SPECIAL_MARKER = 8, DATE = 9, MIN_TIME = 10, CANDLE_PERIOD = 11,
            SEARCH_DIRECT = 12, CRC = 13, SUB_TYPE = 14, EN_FINANCE_MIC = 15, ADJUST_MODE = 16, DATA = ConnectionManager.FIELD_DATA;

    /**
     * Fixed for the object's life; the constructor registers this object's push handler and login
     * hook on it.
     */
    private final ConnectionManager mConnection;
    // 订阅：股票键 -> 订阅者
    private final HashMap<String, ArrayList<Subscriber>> mSubscribers = new HashMap<>();

    /**
     * One delivery target: pushes for a key reach handler as messages with this what.
     */
    private static class Subscriber {
        final Handler handler;
        final int what;

        Subscriber(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }
    }

    /** 把应答的数据转成投递给 Handler 的对象 */
    private interface Parser {
        Object parse(JSONObject data) throws JSONException;
    }

    QiiDataCenter(ConnectionManager connection) {
        mConnection = connection;
        // Server pushes on this connection arrive in handleMessage at the end of the class.
        connection.setPushCallback(this);
        // 重连登录后重新订阅
        connection.setOnLogin(new Runnable() {
            @Override
            public void run() {
                // subscribedKeys returns a copy, so the sends run without holding the lock; each
                // key is sent with subType 1.
                for (String key : subscribedKeys()) {
                    subscribe(key, 1);
                }
            }
        });
    }

    ConnectionManager getConnection() {
        return mConnection;
    }

    /** "代码.代码类型"，没有代码类型时为代码 */
    private static String key(Stock stock) {
        // A null stock or code gives "", which is then sent as an empty code. Code "ABC" with code
        // type "T" gives "ABC.T", and an empty type gives "ABC"; the same key finds the stock's
        // rows in the answer.
        if (stock == null || stock.getStockCode() == null) {
            return "";
        }
        return TextUtils.isEmpty(stock.getCodeType()) ? stock.getStockCode() : stock.getStockCode() + "." + stock.getCodeType();
    }

    private static String keys(Stock[] stocks) {
        // Comma-joined keys: null stocks gives "", and a null element leaves an empty slot, so [A,
        // null, B] gives "A,,B".
        StringBuilder keys = new StringBuilder();
        for (int i = 0; stocks != null && i < stocks.length; i++) {
            keys.append(i == 0 ? "" : ",").append(key(stocks[i]));
        }
        return keys.toString();
    }

    private static String join(String[] items) {
        return items == null ? "" : TextUtils.join(",", items);
    }

    /** 字段号换成字段名 */
    private static String fieldNames(int[] fields) {
        // Each number is looked up by scanning the whole name-to-number map: numbers with no name
        // are dropped, and a number shared by several names adds all of them. Null fields gives
        // "", which the interface treats as all fields.
        StringBuilder names = new StringBuilder();
        for (int i = 0; fields != null && i < fields.length; i++) {
            for (Map.Entry<String, Integer> entry : StaticConstantAndMethodUtils.filedNameToValueHashMap.entrySet()) {
                if (entry.getValue() == fields[i]) {
                    names.append(names.length() == 0 ? "" : ",").append(entry.getKey());
                }
            }
        }
        return names.toString();
    }

    private static String sortField(QWQuoteBase.SORT sort) {
        return sort == null || sort.getFieldName() == null ? "" : sort.getFieldName();
    }

    private HsCommMessage message(int funcId) {
        return mConnection.createMessage(funcId);
    }

    private static void set(HsRecord body, int field, String value) {
        body.setString(field, value);
    }

    /**
     * 发出请求；应答（或失败）投递到 handler：what 为功能号，obj 为数据与 userInfo，失败时 obj 为 null
     */
    private void request(HsCommMessage message, final Handler handler, final Object userInfo, final Parser parser) {
        // The function number is also the what of the reply message, so callers tell answers apart
        // by it.
        final int what = message.getFuncId();
        mConnection.send(message, new INetworkResponse() {
            @Override
            public void handleMessage(MessageErrors errors, HsCommMessage reply) {
                // Stays null on transport errors and on JSON errors, including a missing column
                // reported by column(); the handler then gets obj null.
                QiiDataCenterMessage result = null;
                if (errors == MessageErrors.MSG_SUCCESS) {
                    try {
                        result = new QiiDataCenterMessage(parser.parse(new JSONObject(reply.getBodyRecord().getString(DATA))), userInfo);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, what + ": bad answer", e);
                    }
                } else {
                    LogUtils.e(TAG, what + ": " + errors + " " + (reply == null ? "" : reply.getErrorInfo()));
                }
                // With no handler the answer is still parsed, then dropped.
                if (handler != null) {
                    // obtainMessage targets the handler's own looper, so parsing runs on the
                    // session's thread and only the delivery moves to the caller's thread.
                    handler.obtainMessage(what, result).sendToTarget();
                }
            }
        });
    }

    /** 应答中名为 name 的表 */
    private static JSONObject table(JSONObject data, String name) throws JSONException {
        // Answers wrap each table in a "data" object: {"data":{name:{"fields":[...],key:[...]}}}.
        return data.getJSONObject("data").getJSONObject(name);
    }

    /**
     * A missing column throws, so the whole answer fails instead of filling in wrong values.
     */
    private static int column(JSONArray fields, String name) throws JSONException {
        for (int i = 0; i < fields.length(); i++) {
            if (name.equals(fields.getString(i))) {
                return i;
            }
        }
        throw new JSONException("no field " + name);
    }

    /**
     * 一行快照转成 Realtime；代码类型取请求时的（asked 有代码类型时）
     */
    private static Realtime realtime(JSONArray fields, JSONArray row, Stock asked) throws JSONException {
        Realtime realtime = new Realtime();
        // Names and values are paired by position up to the shorter array; null cells are skipped
        // and leave Realtime's defaults.
        for (int i = 0; i < fields.length() && i < row.length(); i++) {
            if (!row.isNull(i)) {
                realtime.setValue(fields.getString(i), row.get(i));
            }
        }
        if (asked != null && !TextUtils.isEmpty(asked.getCodeType())) {
            realtime.getStock().setCodeType(asked.getCodeType());
        }
        return realtime;
    }

    /** 快照表中请求的股票，按请求的顺序（服务器不认识的股票不在其中） */
    private static ArrayList<Realtime> realtimes(JSONObject table, Stock[] stocks) throws JSONException {
        ArrayList<Realtime> list = new ArrayList<>();
        JSONArray fields = table.getJSONArray("fields");
        for (int i = 0; stocks != null && i < stocks.length; i++) {
            // Rows are found with the same key that was sent; a stock with no row is skipped, so
            // the list can be shorter than stocks and indexes need not line up.
            JSONArray row = table.optJSONArray(key(stocks[i]));
            if (row != null) {
                list.add(realtime(fields, row, stocks[i]));
            }
        }
        return list;
    }

    /** 排行表的行，按表中的顺序 */
    private static ArrayList<Realtime> ranking(JSONObject table) throws JSONException {
        ArrayList<Realtime> list = new ArrayList<>();
        JSONArray fields = table.getJSONArray("fields");
        // Every key except "fields" is a stock key, parsed back into a Stock so each row gets its
        // code type.
        Iterator<String> keys = table.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"fields".equals(key)) {
                list.add(realtime(fields, table.getJSONArray(key), QWQuoteBase.parseStock(key)));
            }
        }
        return list;
    }

    private void snapshot(final Stock[] stocks, int[] fields, Handler handler, Object userInfo, final boolean single) {
        HsCommMessage message = message(FUNC_SNAPSHOT);
        set(message.getBodyRecord(), EN_PROD_CODE, keys(stocks));
        set(message.getBodyRecord(), FIELDS, fieldNames(fields));
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                ArrayList<Realtime> list = realtimes(table(data, "snapshot"), stocks);
                // In the single form, a stock the server does not know gives null data, which is
                // still wrapped, so obj is not null; only a failed request gives obj null.
                return !single ? list : list.isEmpty() ? null : list.get(0);
            }
        });
    }

    @Override
    public void loadRealtime(Stock stock, Handler handler, Object userInfo) {
        snapshot(new Stock[]{stock}, null, handler, userInfo, true);
    }

    @Override
    public void loadListRealtime(Stock[] stocks, Handler handler, Object userInfo) {
        snapshot(stocks, null, handler, userInfo, false);
    }

    @Override
    public void loadListRealtime(Stock[] stocks, int[] fields, String type, Object param, Handler handler, Object userInfo) {
        snapshot(stocks, fields, handler, userInfo, false);
    }

    @Override
    public void loadShangHaiSharesBalance(Stock[] stocks, int[] fields, Object param, String market, Handler handler, Object userInfo) {
        // The same snapshot request as loadListRealtime; param and market are not sent.
        snapshot(stocks, fields, handler, userInfo, false);
    }

    /** 分时表转成 StockTrend.Data：时间、价格、均价、累计成交量（5日分时还有日期） */
    private static StockTrend.Data trend(JSONObject table, Stock stock) throws JSONException {
        StockTrend.Data trend = new StockTrend.Data();
        trend.setCrc(table.optInt("crc"));
        JSONArray fields = table.getJSONArray("fields"), rows = table.optJSONArray(key(stock));
        // The date column is looked up only when there are more than four fields, the five-day
        // table's extra column; with exactly four, items get no date. Every other column listed is
        // required.
        int date = fields.length() > 4 ? column(fields, "date") : -1, time = column(fields, "min_time"),
                price = column(fields, "last_px"), wavg = column(fields, "wavg_px"), volume = column(fields, "business_amount");
        // No rows for the stock gives an empty trend that carries only crc.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            StockTrend.Item item = new StockTrend.Item();
            item.setTime(row.getInt(time));
            item.setPrice((float) row.getDouble(price));
            item.setWavg((float) row.getDouble(wavg));
            item.setVol(row.getLong(volume));
            if (date >= 0) {
                item.setDay5TrendDipPlayDate(row.getInt(date));
            }
            trend.getItems().add(item);
        }
        return trend;
    }

    @Override
    public void loadTrends(final Stock stock, int minTime, int crc, Handler handler, Object userInfo) {
        HsCommMessage message = message(FUNC_TREND);
        set(message.getBodyRecord(), EN_PROD_CODE, key(stock));
        message.getBodyRecord().setInt32(MIN_TIME, minTime);
        message.getBodyRecord().setInt32(CRC, crc);
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                return trend(table(data, "trend"), stock);
            }
        });
    }

    @Override
    public void load5DayTrends(final Stock stock, int minTime, int crc, Handler handler, Object userInfo) {
        // Unlike loadTrends, minTime and crc are not sent, so the whole five-day table is asked
        // for each time.
        HsCommMessage message = message(FUNC_TREND5DAY);
        set(message.getBodyRecord(), EN_PROD_CODE, key(stock));
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                return trend(table(data, "trend5day"), stock);
            }
        });
    }

    @Override
    public void loadKline(Stock stock, long date, long time, int period, int count, Handler handler, Object userInfo) {
        // Direction 1, before date/time, is the default.
        loadKline(stock, date, time, period, count, handler, userInfo, 1);
    }

    @Override
    public void loadKline(final Stock stock, long date, long time, final int period, int count, Handler handler,
                          Object userInfo, int direction) {
        HsCommMessage message = message(FUNC_KLINE);
        HsRecord body = message.getBodyRecord();
        set(body, EN_PROD_CODE, key(stock));
        body.setInt32(CANDLE_PERIOD, period);
        // date and time are sent as 32-bit ints.
        body.setInt32(DATE, (int) date);
        body.setInt32(MIN_TIME, (int) time);
        body.setInt32(DATA_COUNT, count);
        body.setInt32(SEARCH_DIRECT, direction);
        // 复权方式：K线设置的前复权/不复权
        body.setInt32(ADJUST_MODE, QuoteUtils.getKlineMode());
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                JSONObject candle = table(data, "candle");
                // The period in the answer wins; the requested period is only the fallback when
                // candle_period is absent.
                StockKline.Data kline = new StockKline.Data(candle.optInt("candle_period", period));
                JSONArray fields = candle.getJSONArray("fields"), rows = candle.optJSONArray(key(stock));
                // Column indexes are found once per answer; settlement is required too, so a table
                // without it fails.
                int[] columns = {column(fields, "date"), column(fields, "min_time"), column(fields, "open_px"),
                        column(fields, "high_px"), column(fields, "low_px"), column(fields, "close_px"),
                        column(fields, "business_amount"), column(fields, "settlement")};
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    kline.getKlineDatas().add(new StockKline.Item(row.getInt(columns[0]), row.getInt(columns[1]),
                            (float) row.getDouble(columns[2]), (float) row.getDouble(columns[3]),
                            (float) row.getDouble(columns[4]), (float) row.getDouble(columns[5]),
                            row.getLong(columns[6]), (float) row.getDouble(columns[7])));
                }
                return kline;
            }
        });
    }

    @Override
    public void loadStockTick(final Stock stock, int start, int count, Handler handler, Object userInfo) {
        HsCommMessage message = message(FUNC_TICK);
        set(message.getBodyRecord(), EN_PROD_CODE, key(stock));
        message.getBodyRecord().setInt32(START_POS, start);
        message.getBodyRecord().setInt32(DATA_COUNT, count);
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                JSONObject tick = table(data, "tick");
                DealDetails details = new DealDetails();
                JSONArray fields = tick.getJSONArray("fields"), rows = tick.optJSONArray(key(stock));
                // Time, price, volume and direction columns are all required.
                int time = column(fields, "business_time"), price = column(fields, "hq_px"),
                        volume = column(fields, "business_amount"), direction = column(fields, "business_direction");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    // (int)(t % 1000000) keeps HHmmss and * 1000 appends milliseconds: a time
                    // ending in 093015 gives 93015, then 93015000; the largest, 235959000, still
                    // fits an int.
                    JSONArray row = rows.getJSONArray(i);
                    // yyyyMMddHHmmss -> HHmmssSSS
                    details.getDealDetails().add(new StockTickItem((int) (row.getLong(time) % 1000000) * 1000,
                            (float) row.getDouble(price), row.getLong(volume), row.getInt(direction)));
                }
                return details;
            }
        });
    }

    @Override
    public void loadFundNetWorthData(Stock stock, Handler handler) {
        HsCommMessage message = message(FUNC_NET_VALUE);
        set(message.getBodyRecord(), EN_PROD_CODE, key(stock));
        // No userInfo is kept: obj carries the whole decoded answer as a JSONObject under what
        // 86666.
        request(message, handler, null, new Parser() {
            @Override
            public Object parse(JSONObject data) {
                return data;
            }
        });
    }

    @Override
    public void loadF10StockInfo(Stock stock, Handler handler, int type) {
        HsCommMessage message = message(FUNC_F10);
        set(message.getBodyRecord(), EN_PROD_CODE, key(stock));
        request(message, handler, null, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                ArrayList<String> texts = new ArrayList<>();
                // Here "data" is a plain array of strings, not a table.
                JSONArray list = data.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    texts.add(list.getString(i));
                }
                return texts;
            }
        });
    }

    /**
     * All ranking loads share this parser; rows keep the order of the table's keys.
     */
    private void sort(HsCommMessage message, Handler handler, Object userInfo, final String table) {
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                return ranking(table(data, table));
            }
        });
    }

    @Override
    public void loadRankingStocksData(Stock[] stocks, QWQuoteBase.SORT sort, int order, Handler handler, Object userInfo) {
        // The given stocks themselves are sorted; no start position or count is sent.
        HsCommMessage message = message(FUNC_SORT);
        HsRecord body = message.getBodyRecord();
        set(body, EN_PROD_CODE, keys(stocks));
        set(body, SORT_FIELD_NAME, sortField(sort));
        body.setInt32(SORT_TYPE, order);
        sort(message, handler, userInfo, "sort");
    }

    @Override
    public void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order,
                                      Handler handler, Object userInfo) {
        // Fills in specialMarker 0 and fields null.
        loadRankingStocksData(markets, begin, count, sort, order, 0, null, handler, userInfo);
    }

    @Override
    public void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order,
                                      int specialMarker, Handler handler, Object userInfo) {
        loadRankingStocksData(markets, begin, count, sort, order, specialMarker, null, handler, userInfo);
    }

    @Override
    public void loadRankingStocksData(String[] markets, int begin, int count, QWQuoteBase.SORT sort, int order,
                                      int specialMarker, int[] fields, Handler handler, Object userInfo) {
        HsCommMessage message = message(FUNC_SORT);
        HsRecord body = message.getBodyRecord();
        set(body, EN_HQ_TYPE_CODE, join(markets));
        set(body, FIELDS, fieldNames(fields));
        body.setInt32(START_POS, begin);
        body.setInt32(DATA_COUNT, count);
        set(body, SORT_FIELD_NAME, sortField(sort));
        body.setInt32(SORT_TYPE, order);
        body.setInt32(SPECIAL_MARKER, specialMarker);
        sort(message, handler, userInfo, "sort");
    }

    @Override
    public void loadBlockRankingStocksData(BlockItem block, int begin, int count, QWQuoteBase.SORT sort, int order,
                                           Handler handler, Object userInfo) {
        loadBlockRankingStocksData(block, begin, count, sort, order, 0, null, handler, userInfo);
    }

    @Override
    public void loadBlockRankingStocksData(BlockItem block, int begin, int count, QWQuoteBase.SORT sort, int order,
                                           int specialMarker, int[] fields, Handler handler, Object userInfo) {
        // Same body as the market ranking, but keyed by the block's code and sent as 8001; the
        // answer table is still "sort".
        HsCommMessage message = message(FUNC_BLOCK_SORT);
        HsRecord body = message.getBodyRecord();
        set(body, EN_PROD_CODE, key(block));
        set(body, FIELDS, fieldNames(fields));
        body.setInt32(START_POS, begin);
        body.setInt32(DATA_COUNT, count);
        set(body, SORT_FIELD_NAME, sortField(sort));
        body.setInt32(SORT_TYPE, order);
        body.setInt32(SPECIAL_MARKER, specialMarker);
        sort(message, handler, userInfo, "sort");
    }

    @Override
    public void queryStocks(String text, int marketType, Handler handler, Object userInfo, int count) {
        // marketType is dropped; the cast picks the String[] overload with no market filter.
        queryStocks(text, (String[]) null, handler, userInfo, count);
    }

    @Override
    public void queryStocks(String text, String[] markets, Handler handler, Object userInfo, int count) {
        HsCommMessage message = message(FUNC_SEARCH);
        set(message.getBodyRecord(), EN_PROD_CODE, text == null ? "" : text);
        set(message.getBodyRecord(), EN_FINANCE_MIC, join(markets));
        message.getBodyRecord().setInt32(DATA_COUNT, count);
        request(message, handler, userInfo, new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                ArrayList<Stock> stocks = new ArrayList<>();
                JSONArray list = data.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Each hit needs prod_code, hq_type_code and prod_name, or the whole answer
                    // fails; special_marker defaults to 0.
                    Stock stock = new Stock(item.getString("prod_code"), item.getString("hq_type_code"));
                    stock.setStockName(item.getString("prod_name"));
                    stock.setSpecialMarker(item.optLong("special_marker"));
                    stocks.add(stock);
                }
                return stocks;
            }
        });
    }

    private ArrayList<String> subscribedKeys() {
        synchronized (mSubscribers) {
            // Copied under the lock so callers can loop and send without holding it.
            return new ArrayList<>(mSubscribers.keySet());
        }
    }

    private void subscribe(String key, int subType) {
        HsCommMessage message = message(FUNC_SUBSCRIBE);
        set(message.getBodyRecord(), EN_PROD_CODE, key);
        // subType 1 subscribes and 0 unsubscribes.
        message.getBodyRecord().setInt32(SUB_TYPE, subType);
        mConnection.send(message, new INetworkResponse() {
            @Override
            public void handleMessage(MessageErrors errors, HsCommMessage reply) {
                if (errors != MessageErrors.MSG_SUCCESS) {
                    LogUtils.e(TAG, "subscribe: " + errors);
                }
            }
        });
    }

    @Override
    public void addSubscriber(Handler handler, Stock stock, int what, String level) {
        String key = key(stock);
        boolean first;
        synchronized (mSubscribers) {
            ArrayList<Subscriber> subscribers = mSubscribers.get(key);
            // Only the first subscriber of a key sends a subscribe request; later ones share the
            // same pushes.
            first = subscribers == null;
            if (first) {
                subscribers = new ArrayList<>();
                mSubscribers.put(key, subscribers);
            }
            for (Subscriber subscriber : subscribers) {
                // A handler already registered with the same what is not added twice, so one
                // removeSubscriber undoes any number of identical addSubscriber calls.
                if (subscriber.handler == handler && subscriber.what == what) {
                    return;
                }
            }
            subscribers.add(new Subscriber(handler, what));
        }
        if (first) {
            subscribe(key, 1);
        }
    }

    @Override
    public void removeSubscriber(Handler handler, Stock stock, int what, String level) {
        String key = key(stock);
        synchronized (mSubscribers) {
            ArrayList<Subscriber> subscribers = mSubscribers.get(key);
            // An unknown key sends nothing.
            if (subscribers == null) {
                return;
            }
            for (Iterator<Subscriber> it = subscribers.iterator(); it.hasNext(); ) {
                Subscriber subscriber = it.next();
                if (subscriber.handler == handler && subscriber.what == what) {
                    it.remove();
                }
            }
            // Other subscribers remain, so the server subscription stays.
            if (!subscribers.isEmpty()) {
                return;
            }
            mSubscribers.remove(key);
        }
        // The key is already out of mSubscribers, so a later login does not subscribe it again.
        subscribe(key, 0);
    }

    /**
     * 服务器推送（4001）：该股票的快照投递给它的每个订阅者
     */
    @Override
    public void handleMessage(MessageErrors errors, HsCommMessage message, IH5Session session) {
        // Failed pushes and pushes with any other function number are ignored.
        if (errors != MessageErrors.MSG_SUCCESS || message.getFuncId() != FUNC_SUBSCRIBE) {
            return;
        }
        try {
            JSONObject snapshot = table(new JSONObject(message.getBodyRecord().getString(DATA)), "snapshot");
            JSONArray fields = snapshot.getJSONArray("fields");
            // One push may carry several stocks; only keys with subscribers are checked, and keys
            // absent from the push are skipped.
            for (String key : subscribedKeys()) {
                JSONArray row = snapshot.optJSONArray(key);
                ArrayList<Subscriber> subscribers;
                synchronized (mSubscribers) {
                    // The list is copied under the lock and delivered outside it, so add and
                    // remove calls from other threads cannot change it during the loop.
                    subscribers = mSubscribers.get(key) == null ? null : new ArrayList<>(mSubscribers.get(key));
                }
                for (int i = 0; row != null && subscribers != null && i < subscribers.size(); i++) {
                    // A fresh Realtime is built for each subscriber, so no two handlers share one
                    // object.
                    Realtime realtime = realtime(fields, row, QWQuoteBase.parseStock(key));
                    subscribers.get(i).handler.obtainMessage(subscribers.get(i).what,
                            new QiiDataCenterMessage(realtime, null)).sendToTarget();
                }
            }
        } catch (JSONException e) {
            // A malformed push is logged and dropped for all its subscribers.
            LogUtils.e(TAG, "push", e);
        }
    }
}
