/*
 * Connects a Weex page to a quote data center. Each @JSMethod parses its JSON string argument and
 * fills either the shared mStock or a small request holder (KlineData, RealtimeListData,
 * RankingData or BlockData). It then asks mDataCenter to load data, with queryQuoteHandler as the
 * reply target. Replies arrive on the main looper as Messages whose what code selects a branch
 * that turns the payload into fastjson objects and invokes a JSCallback. Single-stock requests
 * share mStock, mChartType and one callback field per request kind, so a reply goes to whichever
 * callback of that kind was stored last. List, ranking, block and K-line requests instead carry
 * their callback inside the user-info object sent with the request.
 */
package com.wellebex.jsnquotation.module;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.quotationbase.datacenter.ConnectionManager;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationbase.utils.SortListUtils;
import com.wellebex.quotationbase.utils.StaticConstantAndMethodUtils;
import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.DealDetails;
import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTickItem;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterModule extends WXModule {
    private String TAG = "DataCenterModule";
    /**
     * Created lazily, on the first request that finds it null, by init, initListParam or the
     * request methods themselves, and never replaced afterwards. The stock handed to
     * DataCenterFactory is therefore only the one known at that first call.
     */
    private IDataCenter mDataCenter;
    // 图表类型
    private String mChartType;
    /**
     * 股票
     */
    private Stock mStock;
    // 报价
    private JSCallback realTimeCallback;
    // 分时图
    private JSCallback trendCallback;
    // 5日分时图
    private JSCallback day5TrendCallback;
    // 成交明细
    private JSCallback tickCallback;
    // K线
    private JSCallback kLineCallback;
    // 批量行情
    private JSCallback listRealTimeCallback;
    // 财务概览
    private JSCallback f10Callback;
    private JSCallback mSubscriberCallback;
    //板块排名
    private JSCallback blockCallback;
    //排名
    private JSCallback rankingCallback;
    //基金净值
    private JSCallback netValueCallback;
    //订阅回调
    private Map<String, JSCallback> subscriberCallbackMap = new HashMap<>();
    // tick fields
    private static JSONArray sTickFieldsArray = new JSONArray();
    static {
        // The order here is the column order of every tick row built in processTickRequest: time
        // string, price, total volume, trade flag. Reordering these names without changing that
        // loop would mislabel the columns sent to the page.
        sTickFieldsArray.add("business_time");
        sTickFieldsArray.add("hq_px");
        sTickFieldsArray.add("business_amount");
        sTickFieldsArray.add("business_direction");
    }
    //搜索
    private JSCallback searchCallback;
    //股票查询
    private JSCallback queryStockCallback;

    /**
     * Holds the period most recently resolved by getKlineType. It stays -1 until a K-line request
     * with a chart type has run.
     */
    protected int mPeroid = -1;

    // realtime fields
    private static HashMap<String, Integer> filedNameToValueHashMap = StaticConstantAndMethodUtils.filedNameToValueHashMap;
    /**
     * Filled by initListParam with one Stock per array entry and read by runnableList when a batch
     * load runs.
     */
    private Stock[] mStockArray;

    /**
     * When true, loads are posted to handler with zero delay instead of being called inline. Even
     * a zero delay runs the load on a later turn of the main looper, after the current JS method
     * has returned.
     */
    private boolean isPostDelay = false;

    /**
     * Price colours are pushed into QWColorUtils as soon as the module instance exists, before any
     * quote reply is formatted.
     */
    public DataCenterModule() {
        initColor();
    }

    /**
     * Starts from red, green and white, then overrides each colour with its entry in the main
     * config's "standard" style. Each parse has its own try block, so one malformed colour string
     * keeps only that colour at its default. If getJSONObject throws because "standard" is absent,
     * the outer catch skips setPriceColor entirely and the previous colours stay in force.
     */
    private void initColor() {
        try {
            int riseColor = QWColorUtils.COLOR_RED;
            int fallColor = QWColorUtils.COLOR_GREEN;
            int stableColor = QWColorUtils.COLOR_WHITE;
            // org.json's getJSONObject throws JSONException rather than returning null when the
            // key is missing. That case lands in the outer catch below.
            JSONObject styleStandard = GmuManager.getInstance().getMainGmuConfig().getStyle().getJSONObject("standard");
            //检查配置文件是否是以"#AARRGGBB"字符串形式保存的颜色信息，并将之转化为"0xAARRGGBB"的颜色信息
            if(styleStandard!=null&&styleStandard.has("riseColor")){
                try {
                    riseColor=  Color.parseColor(styleStandard.getString("riseColor"));
                }catch (Exception e)
                {}
            }
            if(styleStandard!=null&&styleStandard.has("fallColor")){
                try {
                    fallColor=  Color.parseColor(styleStandard.getString("fallColor"));
                }catch (Exception e)
                {}
            }
            if(styleStandard!=null&&styleStandard.has("stableColor")){
                try {
                    stableColor= Color.parseColor(styleStandard.getString("stableColor"));
                }catch (Exception e)
                {}
            }
            // Applied once, with whatever values survived the individual parses.
            QWColorUtils.setPriceColor(riseColor,fallColor,stableColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 五档报价聚合接口
     */
    @JSMethod(uiThread = true)
    public void loadRealtime(String stockStr, JSCallback callback) {
        // init must come first: it rewrites the shared mStock in place and may create mDataCenter,
        // and both are read by the load below and by the posted runnable.
        init(stockStr);
        realTimeCallback = callback;
        if (isPostDelay) {
            handler.postDelayed(runnable, 0);
        } else {
            // Passing null user info is what sends the reply into the single-stock branch of
            // processRealtimeRequest, which formats it with the fields for mStock's market and
            // hands it to realTimeCallback.
            mDataCenter.loadRealtime(mStock, queryQuoteHandler, null);
        }
    }

    /**
     * 成交明细
     */
    @JSMethod(uiThread = true)
    public void loadTick(String stockStr, JSCallback callback) {
        init(stockStr);
        // tickCallback is read only by processTickRequest, so a second loadTick before the first
        // reply arrives redirects both replies to the newer callback.
        tickCallback = callback;
        if (isPostDelay) {
            handler.postDelayed(tickRunnable, 0);
        } else {
            mDataCenter.loadStockTick(mStock, 0, 50, queryQuoteHandler, null);
        }
    }

    /**
     * 分时图天线图
     */
    @JSMethod(uiThread = true)
    public void loadTrend(String stockStr, JSCallback callback) {
        init(stockStr);
        // Only the exact string "TRENDLINE" selects the intraday trend. Any other value, including
        // the null that init stores when the argument has no chartType key, selects the five-day
        // trend and day5TrendCallback.
        if ("TRENDLINE".equals(mChartType)) {
            trendCallback = callback;
            if (isPostDelay) {
                handler.postDelayed(runnableTrend, 0);
            } else {
                mDataCenter.loadTrends(mStock, 0, 0, queryQuoteHandler, null);
            }
        } else {
            day5TrendCallback = callback;
            if (isPostDelay) {
                handler.postDelayed(runnableDay5Trend, 0);
            } else {
                mDataCenter.load5DayTrends(mStock, 0, 0, queryQuoteHandler, null);
            }
        }
    }
    /**
     * Resolves the K-line query. With no chart type, date, time, period, count and direction are
     * read from jsonparam (the same string given to loadKLine), defaulting to 0, 0, day, 200 and
     * 1. For example {"count":100,"direction":0} yields count 100 and direction 0 with the other
     * defaults. With a chart type, only the period comes from getKlineType and the rest keep their
     * defaults. Any parse exception is swallowed, leaving whatever values were set before it.
     */
    private void  loadkline(Stock stock,String jsonparam, final String chattype, JSCallback callback)
    {
        long date = 0;
        long time = 0;
        int period = QWQuoteBase.KLinePeroid.PEROID_DAY;
        int count = 200;
        int direction = 1;
        if (TextUtils.isEmpty(chattype)) {
            try {
                // fastjson can yield null here, which is why every lookup below first checks
                // param.
                com.alibaba.fastjson.JSONObject param = JSON.parseObject(jsonparam);
                date = param != null && param.containsKey("date") ? param
                        .getLongValue("date") : 0;
                time = param != null && param.containsKey("time") ? param
                        .getLongValue("time") : 0;
                period = param != null && param.containsKey("period") ? param
                        .getIntValue("period") : period;
                count = param != null && param.containsKey("count") ? param
                        .getIntValue("count") : count;
                direction = param != null && param.containsKey("direction") ? param
                        .getIntValue("direction") : direction;
            }catch (Exception e)
            { }
        } else {
            // For example "KLINEWEEK" gives PEROID_WEEK, and any unrecognised string falls back to
            // PEROID_DAY.
            period = getKlineType(chattype);
        }
        // The callback travels as the request's user info. The 6002 branch of queryQuoteHandler
        // reads it back from there, so concurrent K-line requests each reach their own callback
        // instead of sharing kLineCallback.
        mDataCenter.loadKline(stock, date, time, period, count, queryQuoteHandler, callback, direction);
    }
    /**
     * Kline 日K周K月K 1分 5分 15分 30分 60分
     */
    @JSMethod(uiThread = true)
    public void loadKLine(final String stockStr, JSCallback callback) {
        init(stockStr);
        kLineCallback = callback;
        // The holder captures the chart type at call time, so a later init that changes mChartType
        // does not alter this pending request. mStock is copied by reference only, and init
        // mutates that same Stock object in place.
        final KlineData klineData = new KlineData();
        klineData.mChartType = mChartType;
        klineData.mStock = mStock;
        klineData.mCallback = callback;
        final KlineData finalKlineData = new KlineData(klineData);
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), (Stock) null);
        }
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    loadkline(finalKlineData.mStock, stockStr, finalKlineData.mChartType, callback);
                    // Removes any still-queued posts of this Runnable instance. A fresh anonymous
                    // instance is posted only once, so nothing else is affected.
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            loadkline(finalKlineData.mStock, stockStr, finalKlineData.mChartType, callback);
        }
    }

    /**
     * 沪深港通当日资金流向
     */
    @JSMethod(uiThread = true)
    public void loadShangHaiSharesBalance(String type, JSCallback callback) {
        // Two placeholder stocks are filled according to type. Only fields[0] is set; fields[1]
        // keeps the int default 0. A type matching neither branch leaves both stocks without codes
        // and sends an empty market type.
        Stock[] stocks = {new Stock(), new Stock()};
        int[] fields = new int[2];
        fields[0] = 95;
        String marketType = "";
        if ("HLHGTBalance".equals(type)) {
            stocks[0].setStockCode("SH2HK");
            stocks[1].setStockCode("HK2SH");
            stocks[0].setCodeType("SS.M");
            stocks[1].setCodeType("SS.M");
            marketType = "XSHG";
        } else if ("HLSGTBalance".equals(type)) {
            stocks[0].setStockCode("SZ2HK");
            stocks[1].setStockCode("HK2SZ");
            stocks[0].setCodeType("SZ.M");
            stocks[1].setCodeType("SZ.M");
            marketType = "XSHE";
        }
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), (Stock) null);
        }
        // Shares realTimeCallback with loadRealtime. The reply is told apart by the type string
        // passed as user info, which processRealtimeRequest checks before anything else.
        realTimeCallback = callback;
        mDataCenter.loadShangHaiSharesBalance(stocks, fields, null, marketType,
                queryQuoteHandler, type);
    }

    /**
     * 历史净值
     */
    @JSMethod(uiThread = true)
    public void loadNetValue(String stockStr, JSCallback callback) {
        init(stockStr);
        netValueCallback = callback;
        if (isPostDelay) {
            handler.postDelayed(runnableNetValue, 0);
        } else {
            // netValueCallback is consumed by the 86666 branch of queryQuoteHandler, which
            // converts the org.json reply to fastjson before invoking it.
            mDataCenter.loadFundNetWorthData(mStock, queryQuoteHandler);
        }
    }

    @JSMethod(uiThread = true)
    public void loadRealtimeList(String param, JSCallback callback) {
        // en_prod_code is a comma-separated list whose items may carry a short market suffix. For
        // example "600000.SS,AAPL" becomes two stocks: code 600000 with code type XSHG, and AAPL
        // with no code type. When param is empty, the holder keeps its default field names and
        // mStocks stays null.
        final RealtimeListData realtimeListData = new RealtimeListData();
        if (!TextUtils.isEmpty(param)) {
            com.alibaba.fastjson.JSONObject paramObj = JSON.parseObject(param);
            String stockStr = paramObj.getString("en_prod_code");
            if (TextUtils.isEmpty(stockStr)) {
                Log.e(TAG, "loadRealtimeList en_prod_code is null");
                return;
            }
            String[] stockArry = stockStr.split(",");
            int len = stockArry.length;
            realtimeListData.mStocks = new Stock[len];
            for (int i = 0; i < len; i++) {
                Stock stock = new Stock();
                // The dot is escaped because split takes a regex. Only the first two parts of an
                // item are used, so "a.b.c" keeps code "a" and suffix "b".
                String[] tempArr = stockArry[i].split("\\.");
                if (tempArr.length > 1) {
                    stock.setStockCode(tempArr[0]);
                    stock.setCodeType(getCodeTypeByBriefMartet(tempArr[1]));
                } else {
                    stock.setStockCode(tempArr[0]);
                }
                realtimeListData.mStocks[i] = stock;
            }
            // The names stay as strings in the holder because processRealtimeRequest uses them
            // both as output keys and as the "fields" header of the reply.
            realtimeListData.mFields = paramObj.getString("fields").split(",");
        }
        realtimeListData.mCallback = callback;
        // A copy is captured for the posted runnable so the request is not tied to the locally
        // built holder.
        final RealtimeListData finalRealtimeList = new RealtimeListData(realtimeListData);
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), (Stock) null);
        }
        // Names are turned into protocol field numbers index by index, so fields[i] corresponds to
        // mFields[i] when the reply is formatted.
        final int[] fields = getFieldsType(finalRealtimeList.mFields);//给出字段的value值
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The holder is the user info. Its mUserInfo value "realtimeList" is what
                    // processRealtimeRequest matches to pick the batch branch and find mStocks,
                    // mFields and mCallback.
                    mDataCenter.loadListRealtime(finalRealtimeList.mStocks, fields, "1", null, queryQuoteHandler, finalRealtimeList);
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.loadListRealtime(finalRealtimeList.mStocks, fields, "1", null, queryQuoteHandler, finalRealtimeList);
        }
    }

    @JSMethod(uiThread = true)
    public void loadF10StockInfo(String param, JSCallback callback) {
        // The callback is stored before init. The 2007 branch of queryQuoteHandler invokes
        // f10Callback with the first string of the reply or with null.
        f10Callback = callback;
        init(param);
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), (Stock) null);
        }
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDataCenter.loadF10StockInfo(mStock, queryQuoteHandler, 0);
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.loadF10StockInfo(mStock, queryQuoteHandler, 0);
        }
    }

    /**
     * 加载排名股票
     */

    @JSMethod(uiThread = true)
    public void loadRankingStocks(String param, JSCallback callback) {
        // Reads the ranking query. en_hq_type_code is comma-split into market types, start_pos and
        // data_count give the window, and sort_field_name is mapped through getSortTypeEx. The
        // order type is 1 unless sort_type is exactly "0", ignoring case. fastjson's getIntValue
        // yields 0 for missing keys, so an absent start_pos or data_count becomes 0.
        final RankingData rankingParam = new RankingData();
        if (!TextUtils.isEmpty(param)) {
            com.alibaba.fastjson.JSONObject paramObj = JSON.parseObject(param);
            String marketStr = paramObj.getString("en_hq_type_code");
            rankingParam.mMarketType = marketStr.split(",");
            rankingParam.mFields = paramObj.getString("fields").split(",");
            rankingParam.mBegin = paramObj.getIntValue("start_pos");
            rankingParam.mCount = paramObj.getIntValue("data_count");
            rankingParam.mSortType = QWQuoteBase.getSortTypeEx(paramObj.getString("sort_field_name"));
            rankingParam.mOrderType = 1;
            if (!TextUtils.isEmpty(paramObj.getString("sort_type")) && paramObj.getString("sort_type").equalsIgnoreCase("0")) {
                rankingParam.mOrderType = 0;
            }
            rankingParam.mSpecialMarker =  paramObj.getIntValue("special_marker");
        }
        rankingParam.mCallback = callback;
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), (Stock) null);
        }
        final RankingData finalRamking = new RankingData(rankingParam);
        // The numbers actually requested come from the default field list, not from the caller's
        // fields. The caller's names are used only as output keys in the 5001 branch. A default
        // name missing from the map leaves 0 in its slot.
        ArrayList<String> test = getDefaultFieldsName();

        int[] fields = new int[test.size()];
        for (int i = 0; i < test.size(); i++) {
            Integer item = filedNameToValueHashMap.get(test.get(i));
            if (item != null) {
                fields[i] = item;
            }
        }
        final int[] finalFields = fields;
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The RankingData copy is the user info. The 5001 branch casts it back to
                    // reach mFields and mCallback.
                    mDataCenter.loadRankingStocksData(finalRamking.mMarketType, finalRamking.mBegin, finalRamking.mCount, finalRamking.mSortType, finalRamking.mOrderType, finalRamking.mSpecialMarker, finalFields, queryQuoteHandler, finalRamking);
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.loadRankingStocksData(finalRamking.mMarketType, finalRamking.mBegin, finalRamking.mCount, finalRamking.mSortType, finalRamking.mOrderType, finalRamking.mSpecialMarker, finalFields, queryQuoteHandler, finalRamking);
        }
    }
    /**
     * 获取板块排行的股票列表
     */
    @JSMethod(uiThread = true)
    public void loadBlockStocks(String param, JSCallback callback) {
        // prod_code prefixes "1.", "2." and "3." select fixed block codes with fixed names, where
        // "1." and "3." share the same code but differ in name. Any other value uses the part
        // before the first dot as the code and leaves the name empty. The code type is in every
        // case the part after the first dot, so "ABC.XBHS" gives code ABC and type XBHS.
        final BlockData blockParam = new BlockData();
        if (!TextUtils.isEmpty(param)) {
            com.alibaba.fastjson.JSONObject paramObj = JSON.parseObject(param);
            blockParam.mFields = paramObj.getString("fields").split(",");
            String code = paramObj.getString("prod_code");
            String stockName = "";
            String stockCode = "";
            if (code.startsWith("1.")) {
                stockCode = "MX0001";
                stockName = "知名美股";
            } else if (code.startsWith("2.")) {
                stockCode = "ZG0001";
                stockName = "中概股";
            } else if (code.startsWith("3.")) {
                stockCode = "MX0001";
                stockName = "明星股";
            } else {
                stockCode = code.split("\\.")[0];
            }
            blockParam.mBlock = new BlockItem();
            blockParam.mBlock.setCodeType(code.split("\\.", -1)[1]);
            blockParam.mBlock.setStockCode(stockCode);
            blockParam.mBlock.setStockName(stockName);
            blockParam.mBegin = paramObj.getIntValue("start_pos");
            blockParam.mCount = paramObj.getIntValue("data_count");
            // Sort and order are overwritten only when their keys are present. Otherwise the
            // BlockData defaults stay: PRICE_CHANGE_PERCENT and order type 1.
            if (paramObj.containsKey("sort_field_name")) {
                blockParam.mSortType = QWQuoteBase.getSortTypeEx(paramObj.getString("sort_field_name"));
            }
            if (paramObj.containsKey("sort_type")) {
                if (paramObj.getString("sort_type").equalsIgnoreCase("0")) {
                    blockParam.mOrderType = 0;
                } else {
                    blockParam.mOrderType = 1;
                }
            }
            // Because it is applied after start_pos, "begin" takes precedence when both keys are
            // given.
            if (paramObj.containsKey("begin")) {
                blockParam.mBegin = paramObj.getInteger("begin");
            }
        }
        blockParam.mCallback = callback;
        final BlockData finalBlockParam = new BlockData(blockParam);
        if (mDataCenter == null) {
            // Unlike most methods, this one does not call init, so mStock may still be null when
            // the data center is first created here.
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), mStock);
        }
        final int[] fields = getFieldsType(finalBlockParam.mFields);
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The special-marker argument is fixed at 0. The BlockData copy is the user
                    // info that the 8001 branch casts back.
                    mDataCenter.loadBlockRankingStocksData(finalBlockParam.mBlock, finalBlockParam.mBegin, finalBlockParam.mCount, finalBlockParam.mSortType, finalBlockParam.mOrderType, 0, fields, queryQuoteHandler, finalBlockParam);
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.loadBlockRankingStocksData(finalBlockParam.mBlock, finalBlockParam.mBegin, finalBlockParam.mCount, finalBlockParam.mSortType, finalBlockParam.mOrderType, 0, fields, queryQuoteHandler, finalBlockParam);
        }
    }

    /**
     * Not marked uiThread, unlike the other methods. All of subType, stockCode and codeType are
     * required; otherwise the page gets {"result":"false"}. subType 0 unsubscribes and any other
     * number subscribes.
     */
    @JSMethod
    public void subscribe(String params, JSCallback callback) {
        com.alibaba.fastjson.JSONObject stockObject  = JSON.parseObject(params);
        if (stockObject.containsKey("subType") && stockObject.containsKey("stockCode") && stockObject.containsKey("codeType")) {
            int action = stockObject.getInteger("subType");
            if (action == 0) {
                removeSubscriber(params, callback);
            } else {
                addSubscriber(params, callback);
            }

        } else {
            com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
            o.put("result","false");
            callback.invoke(o);
        }
    }

    /**
     * The callback is keyed by stockCode followed directly by codeType, for example "600000" and
     * "XSHG" give "600000XSHG". The 4001 branch rebuilds the same key from each pushed quote's
     * code and code type. Subscribing the same stock again replaces its earlier callback, because
     * the map holds one per key.
     */
    private void addSubscriber(String params, JSCallback callback) {
        init(params);
        com.alibaba.fastjson.JSONObject stockObject  = JSON.parseObject(params);
        String stock = stockObject.getString("stockCode") + stockObject.getString("codeType");
        subscriberCallbackMap.put(stock, callback);
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mStock here is the shared Stock that init just rewrote from params, so this
                    // must run after init.
                    mDataCenter.addSubscriber(queryQuoteHandler, mStock, 4001, "level1");
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.addSubscriber(queryQuoteHandler, mStock, 4001, "level1");
        }

    }

    /**
     * The map entry is removed before the data center is told. Any push still arriving for this
     * stock finds no callback in the 4001 branch and is dropped. The page's callback is invoked
     * with null right away, without waiting for the data center.
     */
    private void removeSubscriber(String params, JSCallback callback) {
        init(params);
        com.alibaba.fastjson.JSONObject  stockObject = JSON.parseObject(params);
        String stock = stockObject.getString("stockCode") + stockObject.getString("codeType");
        subscriberCallbackMap.remove(stock);
        if (isPostDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDataCenter.removeSubscriber(queryQuoteHandler, mStock, 4001, "level1");
                    handler.removeCallbacks(this);
                }
            }, 0);
        } else {
            mDataCenter.removeSubscriber(queryQuoteHandler, mStock, 4001, "level1");
        }

        if (callback != null) {
            callback.invoke(null);
        }
    }
    /**
     * Holds the text of the newest search. The 3002 branch drops any reply whose user info differs
     * from it, so only results for the latest query reach the page.
     */
    private String mQueryString = "";
    @JSMethod(uiThread = true)
    public void queryStocks(String param, JSCallback callback) {
        queryStockCallback = callback;
        // Posted to the main-looper handler whatever isPostDelay is, so the search always runs
        // after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {

                String[] markets=null;
                int count=10;
                // Defaults are a count of 10 and no market list. With a param lacking
                // en_finance_mic, a fixed list of market codes is searched. An empty
                // en_finance_mic leaves markets null. A param without prod_code reuses the
                // previous mQueryString.
                if(param!=null&&!TextUtils.isEmpty(param)){
                    com.alibaba.fastjson.JSONObject paramObj = JSON.parseObject(param);
                    if(paramObj!=null&&paramObj.containsKey("prod_code")){
                        mQueryString = paramObj.getString("prod_code");
                    }
                    if(paramObj!=null&&paramObj.containsKey("data_count")){
                        count= paramObj.getIntValue("data_count");
                    }
                    if(paramObj!=null&&paramObj.containsKey("en_finance_mic")){
                        String tmp = paramObj.getString("en_finance_mic");
                        if(!TextUtils.isEmpty(tmp))
                            markets=tmp.split(",");
                    }else {
                        markets="XSHG,XSHE,XNAS,XASE,XNYS,XBHS,XHKG-I,XHKG-M,XHKG-G,XBHK,CCFX,XSGE,XDCE,XZCE,CFFE,CSI,NEEQ,XBUS".split(",");
                    }
                }
                if (mDataCenter == null) {
                    mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), mStock);
                }
                // A null or empty market list selects the overload that takes 0 in place of
                // markets.
                if(markets==null||markets.length==0)
                    mDataCenter.queryStocks(mQueryString, 0, queryQuoteHandler, mQueryString,count);
                else
                    mDataCenter.queryStocks(mQueryString, markets, queryQuoteHandler, mQueryString,count);
                handler.removeCallbacks(this);

            }
        });
    }

    /**
     * Uses the part of codeType before the first dot as the key into QWQuoteBase.sMarketItem, so
     * "XSHG.ESA" looks up "XSHG". It returns {"result":{...}} with the market's timezone, date,
     * code and name, plus a type_grp array of its types with precision, scale, date and trade
     * sections. An unknown market yields {"result":{}}.
     */
    private com.alibaba.fastjson.JSONObject getMarketInfo(String codeType) {
        com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        String marketcode = codeType.split("\\.")[0];
        Market market = QWQuoteBase.sMarketItem.get(marketcode);
        if (market != null) {
            try {
                item.put("timezone", market.getTimezone());
                item.put("trade_Date", market.getMarketDate());
                item.put("finance_mic", market.getMarketCode());
                item.put("finance_name", market.getMarketName());
                ArrayList<Market.TypeItem> typeItems = market.getTypeItems();
                if (typeItems != null) {

                    JSONArray typegrp = new JSONArray();
                    int lenth = typeItems.size();
                    for (int j = 0; j < lenth; j++) {
                        com.alibaba.fastjson.JSONObject itemj = new com.alibaba.fastjson.JSONObject();

                        Market.TypeItem typeItem=typeItems.get(j);
                        itemj.put("hq_type_name", typeItem.getMarketTypeName());
                        itemj.put("hq_type_code", typeItem.getMarketTypeCode());
                        // type_unitname is sent as an empty string for every type.
                        itemj.put("type_unitname", "");
                        itemj.put("px_precision", typeItem.getPricePrecision());
                        itemj.put("init_date", typeItem.getTradeDate());
                        itemj.put("px_scale", typeItem.getPriceUnit());
                        ArrayList<TradeTime> tradetimes = typeItem.getTradeTimes();
                        if (tradetimes != null) {
                            JSONArray tradetime = new JSONArray();
                            int num=tradetimes.size();
                            for (int k = 0; k < num; k++) {
                                com.alibaba.fastjson.JSONObject tt = new com.alibaba.fastjson.JSONObject();
                                tt.put("closetime", tradetimes.get(k).getCloseTime());
                                tt.put("opentime", tradetimes.get(k).getOpenTime());
                                tradetime.add(k, tt);
                            }
                            itemj.put("trade_section_grp", tradetime);
                        }
                        typegrp.add(j, itemj);
                    }
                    item.put("type_grp", typegrp);
                }
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        result.put("result", item);
        return result;
    }

    @JSMethod(uiThread = true)
    public void loadMarket(String param, JSCallback callback) {
        // The reload is requested first, but the answer is built from whatever sMarketItem holds
        // when getMarketInfo runs on the next lines.
        ConnectionManager.getInstance(mWXSDKInstance.getContext()).reLoadMarketInfo();
        if (!TextUtils.isEmpty(param)) {
            com.alibaba.fastjson.JSONObject paramObj = JSON.parseObject(param);
            // Without a codeType key, or with an empty param, no callback is invoked at all.
            if (paramObj.containsKey("codeType")) {
                String codeType = paramObj.getString("codeType");
                if (callback != null) {
                    com.alibaba.fastjson.JSONObject ret = getMarketInfo(codeType);
                    callback.invoke(ret);
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getMyStocks(JSCallback callback) {
        // The page receives an empty string when there is no context.
        String myStocks = "";
        if (mWXSDKInstance.getContext() != null) {
            myStocks = ApplicationTool.getInstance().getRuntimeConfig(mWXSDKInstance.getContext()).getMyStocksFromConfig();
        } else {
            Log.e(TAG, "getMyStocks failed, WXSdkInstance mContext == null");
        }

        if (callback != null) {
            callback.invoke(myStocks);
        }
    }

    @JSMethod(uiThread = true)
    public void saveMyStocks(String params, JSCallback callback) {
        // The page receives "ok" on the normal path or an error text when there is no context.
        // Either way the callback is invoked.
        String ret = "ok";

        if (mWXSDKInstance.getContext() != null) {
            ApplicationTool.getInstance().getRuntimeConfig(mWXSDKInstance.getContext()).saveMyStock(params, false);
        } else {
            ret = "saveMyStocks error";
            Log.e(TAG, "saveMyStocks failed, WXSdkInstance mContext == null");
        }

        if (callback != null) {
            callback.invoke(ret);
        }
    }

    /**
     * Reuses one Stock object and overwrites its code, code type and name in place; keys missing
     * from the JSON set those values to null. mChartType is reset to null when chartType is
     * absent, so a previous request's chart type does not carry over. A JSON parse error leaves
     * mStock partly updated. The data center is created with mStock only on the very first call.
     */
    private void init(String stockStr) {
        if (mStock == null) {
            mStock = new Stock();
        }
        if (!TextUtils.isEmpty(stockStr)) {
            try {
                com.alibaba.fastjson.JSONObject stockObject = JSON.parseObject(stockStr);
                mStock.setStockCode(stockObject.getString("stockCode"));
                mStock.setCodeType(stockObject.getString("codeType"));
                if (stockObject.containsKey("chartType")) {
                    setChartType(stockObject.getString("chartType"));
                } else {
                    setChartType(null);
                }
                mStock.setStockName(stockObject.getString("stockName"));
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), mStock);
        }
    }

    /**
     * Parses a JSON array of stock objects into mStockArray and records each display code in
     * enProdCodeJSONArrayReal. The chartType of the last entry that has one wins. The first stock
     * then becomes mStock and decides, through setFieldsKey, which field set the batch request
     * uses.
     */
    private void initListParam(String stockArray) {
        if (mStock == null) {
            mStock = new Stock();
        }
        if (!TextUtils.isEmpty(stockArray)) {
            JSONArray stockArr = null;
            try {
                stockArr = JSON.parseArray(stockArray);
                int len = stockArr.size();
                mStockArray = new Stock[len];
                enProdCodeJSONArrayReal = new JSONArray();
                for (int i = 0; i < len; i++) {
                    com.alibaba.fastjson.JSONObject stockObject = stockArr.getJSONObject(i);
                    mStockArray[i] = new Stock();
                    mStockArray[i].setStockCode(stockObject.getString("stockCode"));
                    mStockArray[i].setCodeType(stockObject.getString("codeType"));
                    if (stockObject.containsKey("chartType")) {
                        setChartType(stockObject.getString("chartType"));
                    }
                    if (stockObject.containsKey("stockName")) {
                        mStockArray[i].setStockName(stockObject.getString("stockName"));
                    }
                    enProdCodeJSONArrayReal.add(QWQuoteBase.getDisplayCode(mStockArray[i]));
                }
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        if (mStockArray.length > 0) {
            mStock = mStockArray[0];
            setFieldsKey(mStock);
        }
        if (mDataCenter == null) {
            mDataCenter = DataCenterFactory.getDataCenter(mWXSDKInstance.getContext(), mStock);
        }
    }

    /**
     * Besides returning the period, this also stores it in mPeroid, so the field reflects the last
     * chart type resolved.
     */
    private int getKlineType(final String type) {
        switch (type) {
            case "KLINE1MIN":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_1MIN;
                break;
            case "KLINE5MIN":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_5MIN;
                break;
            case "KLINE15MIN":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_15MIN;
                break;
            case "KLINE30MIN":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_30MIN;
                break;
            case "KLINE60MIN":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_60MIN;
                break;
            case "KLINEDAY":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_DAY;
                break;
            case "KLINEWEEK":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_WEEK;
                break;
            case "KLINEMONTH":
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_MONTH;
                break;
            default:
                mPeroid = QWQuoteBase.KLinePeroid.PEROID_DAY;
                break;
        }
        return mPeroid;
    }

    private void setChartType(String type) {
        mChartType = type;
    }


    /**
     * 批量行情的请求参数;不同市场对应的字段不一样,见 getFieldsByStock
     */
    private int[] fieldsArrayReal = null;
    /**
     * Filled with display codes by initListParam, or taken from the request by initRealtimeParam.
     */
    private JSONArray enProdCodeJSONArrayReal = null;
    private JSONArray fieldsJSONArrayReal = null;
    /**
     * Kept index-aligned with fieldsArrayReal: entry i names the field whose number is
     * fieldsArrayReal[i].
     */
    private ArrayList<String> fieldsNameForReturnReal = new ArrayList<>();

    /**
     * Validates a batch request and fills fieldsArrayReal and fieldsNameForReturnReal.
     * en_prod_code must hold 1 to 100 entries. When fields are listed, data_timestamp and
     * shares_per_hand are placed first, so ["last_px","px_change"] yields four numbers in the
     * order timestamp, shares per hand, last_px, px_change. Listed names are not deduplicated
     * against those two. One unknown name makes the whole call return false. Missing or empty
     * fields fall back to setFieldsKey for mStock, and any exception returns false.
     */
    private boolean initRealtimeParam(com.alibaba.fastjson.JSONObject params) {
        try {
            if (!params.containsKey("en_prod_code")) {
                Log.e(TAG, "param is error, en_prod_code is null");
                return false;
            }

            enProdCodeJSONArrayReal = params.getJSONArray("en_prod_code");
            if (!(enProdCodeJSONArrayReal.size() >= 1 && enProdCodeJSONArrayReal.size() <= 100)) {
                Log.e(TAG, "param is wrong, en_prod_code length is 0 or extern 100");
                return false;
            }


            fieldsNameForReturnReal.clear();
            if (params.containsKey("fields")) {
                fieldsJSONArrayReal = params.getJSONArray("fields");
                if (fieldsJSONArrayReal.size() > 0) {
                    fieldsArrayReal = new int[fieldsJSONArrayReal.size() + 2]; // 无论如何,将data_timestamp和shares_per_hand两个字段加入.
                    fieldsArrayReal[0] = filedNameToValueHashMap.get("data_timestamp");
                    fieldsArrayReal[1] = filedNameToValueHashMap.get("shares_per_hand");

                    fieldsNameForReturnReal.add("data_timestamp");
                    fieldsNameForReturnReal.add("shares_per_hand");

                    for (int i = 0; i < fieldsJSONArrayReal.size(); i++) {
                        if (filedNameToValueHashMap.containsKey(fieldsJSONArrayReal.get(i))) {
                            fieldsArrayReal[i + 2] = filedNameToValueHashMap.get(fieldsJSONArrayReal.get(i));
                            fieldsNameForReturnReal.add((String) fieldsJSONArrayReal.get(i));
                        } else {
                            Log.e(TAG, "don't supported the fields=" + (String) (fieldsJSONArrayReal.get(i)));
                            return false;
                        }
                    }
                } else {
                    setFieldsKey(mStock);
                }
            } else {
                setFieldsKey(mStock);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "");
        }
        return false;
    }

    /**
     * Maps a short market suffix to a full market code, ignoring case: SS becomes XSHG, SZ becomes
     * XSHE, A becomes XASE and N becomes XNYS. NEEQ and CSI are normalised to upper case. Any
     * other value is returned unchanged, so "XSHG" passes through and "ss" becomes "XSHG".
     */
    public String getCodeTypeByBriefMartet(String value) {
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("SS")) {
            value = "XSHG";
        } else if (value.equalsIgnoreCase("SZ")) {
            value = "XSHE";
        } else if (value.equalsIgnoreCase("A")) {
            value = "XASE";
        } else if (value.equalsIgnoreCase("N")) {
            value = "XNYS";
        }else if (value.equalsIgnoreCase("NEEQ")) {
            value = "NEEQ";
        }else if (value.equalsIgnoreCase("CSI")) {
            value = "CSI";
        }
        return value;
    }

    // 行情数据
    protected void processRealtimeRequest(QiiDataCenterMessage dataMessage) {

        // The true flag makes fastjson keep insertion order, so keys reach the page in the order
        // they are added.
        com.alibaba.fastjson.JSONObject wholeJSONObject = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject dataJSONObject = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject snapshotJSONObject = new com.alibaba.fastjson.JSONObject(true); // 最终的请求返回集合
        try {
            Object userInfo = dataMessage.getUserInfo();
            // The user info picks the branch: the two balance type strings, a RealtimeListData
            // holder, or anything else for the single-stock reply.
            if (userInfo instanceof String && ("HLHGTBalance".equals(userInfo.toString()) || "HLSGTBalance".equals(userInfo.toString()))) {
                ArrayList<Realtime> datas = dataMessage.getMessageData(new ArrayList<Realtime>(0));
                if (datas != null) {
                    ArrayList<RealtimeViewModel> viewModels = new ArrayList<>(datas.size());
                    for (int i = 0, size = datas.size(); i < size; i++) {
                        Realtime realtime = (Realtime) datas.get(i);
                        RealtimeViewModel viewmodel = new RealtimeViewModel();
                        viewmodel.setRealtime(realtime);
                        viewModels.add(viewmodel);
                    }
                    String userInfos = (String) dataMessage.getUserInfo();
                    String ActualInflow = null;
                    if (userInfos != null) {
                        if (userInfos.contains("#")) {
                            ActualInflow = userInfos.substring(userInfos.indexOf("#") + 1, userInfos.length());
                            String sumJZRef = userInfos.substring(0, userInfos.indexOf("#"));
                        }

                    }
                    // Reads the first two entries, so the reply must hold at least two quotes. The
                    // page receives the two formatted amounts as one string joined by a comma.
                    if (viewModels != null) {
                        String s1 = QWFormatUtils.formatBigNumber(viewModels.get(0).getRealtime().getFuturesAmount());
                        String s2 = QWFormatUtils.formatBigNumber(viewModels.get(1).getRealtime().getFuturesAmount());
                        realTimeCallback.invoke(s1 + "," + s2);
                    }
                }
            } else if (userInfo != null && ("realtimeList".equals(((RealtimeListData) userInfo).mUserInfo))) {
                // 处理批量行情接口

                ArrayList<Realtime> realtimeList = new ArrayList<Realtime>();
                realtimeList = dataMessage.getMessageData(realtimeList);
                if (realtimeList != null) {
                    // The caller's field names, in request order, become both the "fields" header
                    // and the column order of every row.
                    ArrayList<String> fields = new ArrayList<String>(Arrays.asList(((RealtimeListData) userInfo).mFields));
                    Stock[] stocks = ((RealtimeListData) userInfo).mStocks;
                    JSONArray fieldsJSONArray = new JSONArray();
                    for (String element : fields) {
                        fieldsJSONArray.add(element);
                    }
                    snapshotJSONObject.put("fields", fieldsJSONArray);
                    // Rows follow the request's stock order, not the reply's. Each stock is
                    // matched to the first reply entry with the same code, ignoring code type.
                    // A requested stock missing from the reply gets no row, and the callback is
                    // still invoked with the rows that were found.
                    for (int i = 0; i < stocks.length; i++) {
                        Realtime targetRealtime = null;
                        for (Realtime e : realtimeList) {
                            if (stocks[i].getStockCode().equals(e.getCode())) {
                                targetRealtime = e;
                                break;
                            }
                        }
                        if (targetRealtime == null) {
                            continue;
                        }
                        String displayCode = QWQuoteBase.getDisplayCode(targetRealtime.getStock());
                        JSONObject json = QuoteUtils.generateRealtimeJSONObjectForDB(fields,
                                targetRealtime, displayCode);
                        // The org.json array is round-tripped through its string form to become a
                        // fastjson array. The result has the shape
                        // {"data":{"snapshot":{"fields":[...], display code:[values]}}}.
                        JSONArray tmpFastJsonData = JSON
                                .parseArray(json.getJSONObject("data")
                                                .getJSONObject("snapshot").getJSONArray(displayCode)
                                                .toString());
                        snapshotJSONObject.put(displayCode, tmpFastJsonData);
                    }
                    dataJSONObject.put("snapshot", snapshotJSONObject);
                    wholeJSONObject.put("data", dataJSONObject);
                    if (userInfo != null && ((RealtimeListData) userInfo).mCallback != null) {
                        RealtimeListData item = (RealtimeListData) userInfo;
                        item.mCallback.invoke(wholeJSONObject);
                    }
                }
            } else {// 处理单一股票行情接口
                // Formats with the fields for the current mStock's market and its display code, so
                // the reply is labelled with whichever stock init set most recently.
                Realtime realtime = dataMessage.getMessageData(null);
                wholeJSONObject = JSON
                        .parseObject(QuoteUtils.generateRealtimeJSONObjectForDB(getFieldsByStock(mStock), realtime,
                                QWQuoteBase.getDisplayCode(mStock)).toString());
                if (realTimeCallback != null) {
                    realTimeCallback.invoke(wholeJSONObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取沪深Fields
    private ArrayList<String> getHsFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();
        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("industry_code");
        fieldsName.add("money_type");
        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");
        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");
        fieldsName.add("avg_px");
        fieldsName.add("wavg_px");
        fieldsName.add("bid_grp");
        fieldsName.add("offer_grp");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");
        fieldsName.add("business_balance_scale");
        fieldsName.add("prev_settlement");
        fieldsName.add("vol_ratio");
        fieldsName.add("entrust_rate");
        fieldsName.add("entrust_diff");
        fieldsName.add("dyn_pb_rate");
        fieldsName.add("up_px");
        fieldsName.add("down_px");
        fieldsName.add("current_amount");
        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");
        fieldsName.add("px_change");
        fieldsName.add("px_change_rate");
        fieldsName.add("total_shares");
        fieldsName.add("circulation_amount");
        fieldsName.add("pe_rate");
        fieldsName.add("eps");
        fieldsName.add("turnover_ratio");
        fieldsName.add("market_value");
        fieldsName.add("circulation_value");
        fieldsName.add("shares_per_hand");
        fieldsName.add("special_marker");
        fieldsName.add("iopv");
        fieldsName.add("w52_low_px");
        fieldsName.add("w52_high_px");

        fieldsName.add("amplitude");
        fieldsName.add("tradetime");
        return fieldsName;
    }

    // 指数
    private ArrayList<String> getIndexFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();
        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("money_type");
        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");
        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");
        fieldsName.add("avg_px");
        fieldsName.add("wavg_px");
        fieldsName.add("turnover_ratio");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");
        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");
        fieldsName.add("px_change");
        fieldsName.add("px_change_rate");

        fieldsName.add("rise_count");
        fieldsName.add("fall_count");

        fieldsName.add("member_count");
        fieldsName.add("rise_first_grp");
        fieldsName.add("fall_first_grp");
        fieldsName.add("shares_per_hand");
        fieldsName.add("special_marker");

        fieldsName.add("amplitude");
        fieldsName.add("tradetime");
        return fieldsName;
    }

    // 期货
    private ArrayList<String> getFutureFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();
        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");
        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");
        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");
        fieldsName.add("px_change");
        fieldsName.add("up_px");
        fieldsName.add("down_px");
        fieldsName.add("current_amount");
        fieldsName.add("bid_grp");
        fieldsName.add("offer_grp");
        fieldsName.add("entrust_rate");
        fieldsName.add("entrust_diff");
        fieldsName.add("amplitude");
        fieldsName.add("px_change_rate");

        fieldsName.add("amount");
        fieldsName.add("prev_settlement");//昨结算价
        fieldsName.add("amount_delta");

        fieldsName.add("vol_ratio");//持仓量

        fieldsName.add("avg_px");
        fieldsName.add("wavg_px");
        fieldsName.add("rise_count");
        fieldsName.add("fall_count");

        fieldsName.add("member_count");
        fieldsName.add("rise_first_grp");
        fieldsName.add("fall_first_grp");
        fieldsName.add("shares_per_hand");
        fieldsName.add("special_marker");
        fieldsName.add("tradetime");
        return fieldsName;
    }

    // 美股
    private ArrayList<String> getUsFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();
        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("money_type");
        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");
        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");
        fieldsName.add("wavg_px");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");
        fieldsName.add("w52_low_px");
        fieldsName.add("w52_high_px");
        fieldsName.add("px_change");
        fieldsName.add("px_change_rate");
        fieldsName.add("popc_px");
        fieldsName.add("total_shares");
        fieldsName.add("circulation_amount");
        fieldsName.add("pe_rate");
        fieldsName.add("eps");
        fieldsName.add("turnover_ratio");
        fieldsName.add("market_value");
        fieldsName.add("circulation_value");
        fieldsName.add("shares_per_hand");
        fieldsName.add("special_marker");
        fieldsName.add("vol_ratio");
        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");

        fieldsName.add("amplitude");
        fieldsName.add("tradetime");
        return fieldsName;
    }

    /**
     * Returned for stocks that QWQuoteBase.isBlock accepts, in both getFieldsByStock and
     * setFieldsKey.
     */
    private ArrayList<String> getHkFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();
        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("money_type");

        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");

        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");

        fieldsName.add("avg_px");
        fieldsName.add("wavg_px");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");

        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");

        fieldsName.add("px_change");
        fieldsName.add("px_change_rate");

        fieldsName.add("rise_count");
        fieldsName.add("fall_count");

        fieldsName.add("member_count");
        fieldsName.add("rise_first_grp");
        fieldsName.add("fall_first_grp");

        fieldsName.add("shares_per_hand");//每手股数
        fieldsName.add("turnover_ratio");//换手

        fieldsName.add("pe_rate");//市盈率
        fieldsName.add("dyn_pb_rate");//市净率
        fieldsName.add("circulation_value");//流通市值
        fieldsName.add("market_value");//总市值

        fieldsName.add("special_marker");

        fieldsName.add("amplitude");
        fieldsName.add("tradetime");
        return fieldsName;
    }

    /**
     * Serves as the fallback list and also as the requested field set for every ranking load,
     * whatever fields the caller asked for.
     */
    private ArrayList<String> getDefaultFieldsName() {
        ArrayList<String> fieldsName = new ArrayList<>();

        fieldsName.add("prod_code");
        fieldsName.add("prod_name");
        fieldsName.add("hq_type_code");
        fieldsName.add("money_type");
        fieldsName.add("data_timestamp");
        fieldsName.add("trade_mins");
        fieldsName.add("trade_status");
        fieldsName.add("preclose_px");
        fieldsName.add("open_px");
        fieldsName.add("last_px");
        fieldsName.add("high_px");
        fieldsName.add("low_px");
        fieldsName.add("close_px");
        fieldsName.add("avg_px");
        fieldsName.add("wavg_px");
        fieldsName.add("bid_grp");
        fieldsName.add("offer_grp");
        fieldsName.add("business_amount");
        fieldsName.add("business_balance");
        fieldsName.add("business_balance_scale");
        fieldsName.add("prev_settlement");
        fieldsName.add("settlement");
        fieldsName.add("vol_ratio");
        fieldsName.add("entrust_rate");
        fieldsName.add("entrust_diff");
        fieldsName.add("dyn_pb_rate");
        fieldsName.add("up_px");
        fieldsName.add("down_px");

        fieldsName.add("current_amount");
        fieldsName.add("business_amount_in");
        fieldsName.add("business_amount_out");
        fieldsName.add("w52_low_px");
        fieldsName.add("w52_high_px");
        fieldsName.add("px_change");
        fieldsName.add("px_change_rate");
        fieldsName.add("popc_px");
        fieldsName.add("total_shares");
        fieldsName.add("circulation_amount");
        fieldsName.add("pe_rate");
        fieldsName.add("eps");
        fieldsName.add("turnover_ratio");
        fieldsName.add("market_value");
        fieldsName.add("circulation_value");

        fieldsName.add("rise_count");
        fieldsName.add("fall_count");

        fieldsName.add("member_count");
        fieldsName.add("rise_first_grp");
        fieldsName.add("shares_per_hand");
        fieldsName.add("special_marker");
        fieldsName.add("iopv");

        fieldsName.add("amount");
        fieldsName.add("amount_delta");

        fieldsName.add("amplitude");
        fieldsName.add("tradetime");
        return fieldsName;

    }

    /**
     * The checks run in a fixed order, so a stock matching several predicates gets the first
     * matching list; for example a US-listed index gets the US list. A null stock or one matching
     * none gets the default list.
     */
    private ArrayList<String> getFieldsByStock(Stock stock) {
        if (stock == null) {
            return getDefaultFieldsName();
        } else if (QWQuoteBase.isUsStock(stock)) {
            return getUsFieldsName();
        } else if (QWQuoteBase.isIndex(stock)) {
            return getIndexFieldsName();
        } else if (QWQuoteBase.isBlock(stock)) {
            return getHkFieldsName();
        } else if (QWQuoteBase.isFuture(stock)) {
            return getFutureFieldsName();
        } else {
            return getDefaultFieldsName();
        }
    }

    // 字段名转为字段值
    private int[] getFieldsType(String[] fields) {
        int[] fieldsType;
        if (fields == null) {
            fieldsType = null;
        } else {
            fieldsType = new int[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Integer item = filedNameToValueHashMap.get(fields[i]);
                if (item != null) {
                    fieldsType[i] = item;
                }
            }
        }
        return fieldsType;
    }

    /**
     * Chooses the same lists as getFieldsByStock except for the final fallback, which is the HS
     * list here. It rebuilds fieldsArrayReal so index i holds the number of name i.
     */
    private void setFieldsKey(Stock stock) {
        if (stock == null) {
            fieldsNameForReturnReal = getDefaultFieldsName();
        } else if (QWQuoteBase.isUsStock(stock)) {
            fieldsNameForReturnReal = getUsFieldsName();
        } else if (QWQuoteBase.isIndex(stock)) {
            fieldsNameForReturnReal = getIndexFieldsName();
        } else if (QWQuoteBase.isBlock(stock)) {
            fieldsNameForReturnReal = getHkFieldsName();
        } else if (QWQuoteBase.isFuture(stock)) {
            fieldsNameForReturnReal = getFutureFieldsName();
        } else {
            fieldsNameForReturnReal = getHsFieldsName();
        }
        fieldsArrayReal = new int[fieldsNameForReturnReal.size()];
        int i = 0;
        for (String key : fieldsNameForReturnReal) {
            fieldsArrayReal[i++] = filedNameToValueHashMap.get(key);
        }
    }

    /**
     * Same alignment rule as setFieldsKey, but over the complete key list from
     * StaticConstantAndMethodUtils.
     */
    private void setAllKeyForReal() {
        fieldsNameForReturnReal = StaticConstantAndMethodUtils.getALL_KEY();
        fieldsArrayReal = new int[fieldsNameForReturnReal.size()];
        int i = 0;
        for (String key : fieldsNameForReturnReal) {
            fieldsArrayReal[i++] = filedNameToValueHashMap.get(key);
        }
    }

    // tick 成交明细
    private void processTickRequest(QiiDataCenterMessage dataMessage) {

        DealDetails dealDetails = null;
        dealDetails = dataMessage.getMessageData(dealDetails);
        com.alibaba.fastjson.JSONObject wholeJSONObject = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject dataJSONObject = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject tickJSONObject = new com.alibaba.fastjson.JSONObject(true);
        JSONArray detailJsonArray = new JSONArray();

        tickJSONObject.put("fields", sTickFieldsArray);

        if (dealDetails != null) {
            ArrayList<StockTickItem> stockTickItems = dealDetails.getDealDetails();
            Date currentTime = new Date();
            // The date comes from the device clock at formatting time, not from the tick data.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            String dateString = formatter.format(currentTime);
            for (StockTickItem stockTickItem : stockTickItems) {
                JSONArray tempArray = new JSONArray();
                tempArray.add(dateString + gethourAndMin(stockTickItem.getMinutes()));
                tempArray.add(stockTickItem.getPrice());
                tempArray.add(stockTickItem.getTotalVolume());
                tempArray.add(stockTickItem.getTradeFlag());
                detailJsonArray.add(tempArray);
            }
        }
        String stock = QWQuoteBase.getDisplayCode(mStock);
        tickJSONObject.put(stock, detailJsonArray);
        dataJSONObject.put("tick", tickJSONObject);
        wholeJSONObject.put("data", dataJSONObject);
        if (tickCallback != null) {
            tickCallback.invoke(wholeJSONObject);
        }
    }

    /**
     * Divides by 1000 and left-pads with zeros. 93000000 gives 93000, padded to "093000". 1500000
     * gives 1500, padded to "001500". 130000000 gives "130000" unchanged. Values from 1 to 999
     * divide to 0 and return an empty string, and values of 0 or below return "000000".
     */
    private String gethourAndMin(int min) {
        String s = "";
        if (min > 0) {
            long timestamp = min / 1000;
            StringBuilder stringBuilder = new StringBuilder();
            if (timestamp != 0) {
                if (String.valueOf(timestamp).length() < 4) {
                    stringBuilder.append("000" + timestamp);
                } else if (String.valueOf(timestamp).length() == 4) {
                    stringBuilder.append("00" + timestamp);
                } else if (String.valueOf(timestamp).length() == 5) {
                    stringBuilder.append("0" + timestamp);
                } else {
                    stringBuilder.append(timestamp);
                }
            }

            s = stringBuilder.toString();

        } else {
            s = "000000";
        }
        return s;
    }

    // 获取funcid的ID

    private int parseFuncId(String funcid) {
        String s = funcid.toUpperCase();
        if ("L2_TRANSCATION".equals(s)) {
            return 4002;
        } else if ("L2_ORDER".equals(s)) {
            return 4003;
        } else if ("SNAPSHOT".equals(s)) {
            return 4001;
        } else {
            return 0;
        }
    }



    /**
     * A snapshot of one K-line request. The copy constructor copies references, so the Stock
     * inside is the same object as the module's mStock.
     */
    class KlineData {
        public String mUserInfo = "kline";
        public Stock mStock;
        public String mChartType = "KLINEDAY";
        public JSCallback mCallback;

        public KlineData() {
        }

        public KlineData(KlineData data) {
            mStock = data.mStock;
            mChartType = data.mChartType;
            mUserInfo = data.mUserInfo;
            mCallback = data.mCallback;
        }
    }

    /**
     * The default mUserInfo "realtimeList" is the marker that processRealtimeRequest checks.
     * Without a param, the default fields prod_name and hq_type_code are what the reply carries.
     */
    class RealtimeListData {
        public Stock[] mStocks;
        public String[] mFields;
        public String mUserInfo = "realtimeList";
        public JSCallback mCallback;
        public int mOrderType;

        public RealtimeListData() {
            mFields = new String[]{"prod_name", "hq_type_code"};
        }

        public RealtimeListData(RealtimeListData data) {
            mStocks = data.mStocks;
            mFields = data.mFields;
            mUserInfo = data.mUserInfo;
            mCallback = data.mCallback;
        }
    }

    /**
     * Travels as user info with a ranking load. The 5001 branch reads mFields for the output keys
     * and mCallback for the reply.
     */
    class RankingData {
        public String[] mMarketType;
        public int mBegin;
        public int mCount;
        public QWQuoteBase.SORT mSortType;
        public int mOrderType;
        public String[] mFields;
        public int mSpecialMarker;
        public String mUserInfo = "ranking";
        public JSCallback mCallback;

        public RankingData() {
            mFields = new String[]{"prod_name", "hq_type_code"};
        }

        public RankingData(RankingData data) {
            mMarketType = data.mMarketType;
            mBegin = data.mBegin;
            mCount = data.mCount;
            mSortType = data.mSortType;
            mOrderType = data.mOrderType;
            mFields = data.mFields;
            mUserInfo = data.mUserInfo;
            mCallback = data.mCallback;
            mSpecialMarker = data.mSpecialMarker;
        }
    }

    /**
     * The defaults give start 0, order type 1 and sort by PRICE_CHANGE_PERCENT when the request
     * omits those keys.
     */
    class BlockData {
        public BlockItem mBlock;
        public int mBegin = 0;
        public int mCount;
        public int mOrderType = 1;
        public QWQuoteBase.SORT mSortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;

        public String[] mFields;
        public String mUserInfo = "block";
        public JSCallback mCallback;

        public BlockData() {
            mFields = new String[]{"prod_name", "hq_type_code"};
        }

        public BlockData(BlockData data) {
            mBlock = data.mBlock;
            mBegin = data.mBegin;
            mCount = data.mCount;
            mOrderType = data.mOrderType;
            mSortType = data.mSortType;
            mFields = data.mFields;
            mUserInfo = data.mUserInfo;
            mCallback = data.mCallback;
        }
    }

    /**
     * Receives every data-center reply on the main looper and dispatches on msg.what. Messages
     * without an obj are ignored, and obj must be a QiiDataCenterMessage. Returning false in the
     * failure branches lets Android fall through to Handler.handleMessage, which does nothing in a
     * plain Handler, so it makes no visible difference here.
     */
    private Handler queryQuoteHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        // android 消息机制
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                // Every 3001 reply goes through processRealtimeRequest, which itself decides
                // between the balance, batch and single-stock formats.
                if (msg.what == 3001) {
                    processRealtimeRequest(dataMessage);
                }else if (msg.what == 6001) {
                    // 分时
                    StockTrend.Data trendData = null;
                    // The trend data object is passed to the page as it is, without JSON
                    // conversion.
                    trendData = dataMessage.getMessageData(trendData);
                    if (trendCallback != null) {
                        trendCallback.invoke(trendData);
                    }
                } else if (msg.what == 6007) {
                    // 5日分时
                    StockTrend.Data trendData = null;
                    trendData = dataMessage.getMessageData(trendData);
                    if (day5TrendCallback != null) {
                        day5TrendCallback.invoke(trendData);
                    }
                } else if (msg.what == 6002) {
                    StockKline.Data klineData = null;
                    klineData = dataMessage.getMessageData(klineData);
                    JSONObject res = QuoteUtils.generateKlineJSONObjectForDB(klineData.getKlineDatas(), klineData.getPeroid());
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(res.toString());
                    // This is the callback that loadkline passed as user info, so each K-line
                    // reply reaches the page that asked for it.
                    JSCallback callback = ((JSCallback)dataMessage.getUserInfo());
                    if(callback!=null) {
                        callback.invoke(data);
                    }
                } else if (msg.what == 6005) {
                    processTickRequest(dataMessage);
                } else if (msg.what == 86666) {// 基金净值
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = dataMessage.getMessageData(jsonObject);
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(jsonObject.toString());
                    if (netValueCallback != null) {
                        netValueCallback.invoke(data);
                    }
                } else if (msg.what == 5001) {// 排名
                    ArrayList<Realtime> loadRealtimeList = dataMessage.getMessageData(null);
                    RankingData rankData = (RankingData) dataMessage.getUserInfo();
                    if (loadRealtimeList != null && loadRealtimeList.size() != 0) {
                        int l = loadRealtimeList.size();
                        Realtime rt = null;
                        // Builds one id per quote that has a code: the stock code, plus "." and
                        // the abbreviated market type when one exists.
                        org.json.JSONArray codetype = new org.json.JSONArray();
                        for (int i = 0; i < l; i++) {
                            rt = loadRealtimeList.get(i);
                            if (rt.getCode() != null) {
                                String ss = QWQuoteBase.getAbbreviationMarketType(rt.getStock().getCodeType());
                                if (TextUtils.isEmpty(ss)) {
                                    codetype.put(rt.getStock().getStockCode());
                                } else {
                                    codetype.put(rt.getStock().getStockCode() + "." + ss);
                                }
                            }
                        }
                        ArrayList<String> keys = new ArrayList<>(Arrays.asList(rankData.mFields));
                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(SortListUtils.generateRealtimeListJSONObjectForDB(keys, codetype, loadRealtimeList).toString());
                        // The sort object is rebuilt into an ordered JSONObject because the parsed
                        // object does not keep key order. Writing "fields" first and then each id
                        // in reply order lets the page see rows in ranking order.
                        com.alibaba.fastjson.JSONObject orderSortData = new com.alibaba.fastjson.JSONObject(true);
                        com.alibaba.fastjson.JSONObject sortData = data.getJSONObject("data").getJSONObject("sort");
                        orderSortData.put("fields", sortData.getJSONArray("fields"));
                        for (int j = 0; j < codetype.length(); j++) {
                            try {
                                orderSortData.put(codetype.getString(j), sortData.getJSONArray(codetype.getString(j)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        data.getJSONObject("data").put("sort", orderSortData);
                        if (rankData != null && rankData.mCallback != null) {
                            rankData.mCallback.invoke(data);
                        }
                    } else {
                        if (rankData != null && rankData.mCallback != null) {
                            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                            // An empty or missing reply gives the page a "result" entry with an
                            // error text instead of data.
                            data.put("result", "返回数据有误");
                            rankData.mCallback.invoke(data);
                        }
                        return false;
                    }
                } else if (msg.what == 8001) {
                    ArrayList<Realtime> loadRealtimeList = dataMessage.getMessageData(null);
                    BlockData rankData = (BlockData) dataMessage.getUserInfo();
                    if (loadRealtimeList != null && loadRealtimeList.size() != 0) {
                        int l = loadRealtimeList.size();
                        Realtime rt = null;
                        org.json.JSONArray codetype = new org.json.JSONArray();
                        for (int i = 0; i < l; i++) {
                            rt = loadRealtimeList.get(i);
                            if (rt.getCode() != null) {
                                String ss = QWQuoteBase.getAbbreviationMarketType(rt.getStock().getCodeType());
                                if (TextUtils.isEmpty(ss)) {
                                    codetype.put(rt.getStock().getStockCode());
                                } else {
                                    codetype.put(rt.getStock().getStockCode() + "." + ss);
                                }
                            }
                        }
                        // Same conversion as the ranking branch, using the BlockData's field names;
                        // the parse keeps the reply's key order, so rows come in ranking order.
                        ArrayList<String> keys = new ArrayList<>(Arrays.asList(rankData.mFields));
                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(SortListUtils.generateRealtimeListJSONObjectForDB(keys, codetype, loadRealtimeList).toString(), com.alibaba.fastjson.parser.Feature.OrderedField);
                        if (rankData != null && rankData.mCallback != null) {
                            rankData.mCallback.invoke(data);
                        }
                    } else {
                        if (rankData != null && rankData.mCallback != null) {
                            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                            data.put("result", "返回数据有误");
                            rankData.mCallback.invoke(data);
                        }
                        return false;
                    }
                } else if (msg.what == 3002) {
                    ArrayList<Stock> data = null;
                    data = dataMessage.getMessageData(data);
                    // Drops a search reply whose user info does not equal the newest query text,
                    // so a slow reply for an older search cannot overwrite newer results.
                    if (mQueryString != null && !mQueryString.equals(dataMessage.getUserInfo())) {
                        return false;
                    }
                    if (data != null) {
                        int size = data.size();
                        com.alibaba.fastjson.JSONObject wholeJSONObject = new com.alibaba.fastjson.JSONObject(true);
                        JSONArray dataJSONArray = new JSONArray();
                        for (int i = 0; i < size; i++) {
                            Stock item = data.get(i);
                            com.alibaba.fastjson.JSONObject stockItem = new com.alibaba.fastjson.JSONObject();
                            // Each found Stock becomes an object with prod_name, prod_code,
                            // hq_type_code and special_marker.
                            stockItem.put("prod_name", item.getStockName());
                            stockItem.put("prod_code", item.getStockCode());
                            stockItem.put("hq_type_code", item.getCodeType());
                            stockItem.put("special_marker", item.getSpecialMarker());
                            dataJSONArray.add(i, stockItem);
                        }
                        wholeJSONObject.put("data", dataJSONArray);
                        if (queryStockCallback != null) {
                            queryStockCallback.invoke(wholeJSONObject);
                        }
                    }
                } else if (msg.what == 4001) {
                    Log.d("jys", "SUBSCRIBE!");
                    Realtime stockItem = null;
                    stockItem = dataMessage.getMessageData(stockItem);
                    // A pushed quote is formatted with the fields for its own stock's market, not
                    // for mStock.
                    JSONObject res = QuoteUtils.generateRealtimeJSONObjectForDB(getFieldsByStock(stockItem.getStock()),
                            stockItem, QWQuoteBase.getDisplayCode(stockItem.getStock()));
                    com.alibaba.fastjson.JSONObject wholeJSONObject = new com.alibaba.fastjson.JSONObject(true);
                    wholeJSONObject = JSON.parseObject(res.toString());
                    if (subscriberCallbackMap.get(stockItem.getCode() + stockItem.getCodeType()) != null) {
                        // invokeAndKeepAlive keeps the Weex callback usable after this call, so
                        // the same subscription callback can receive every later push; a plain
                        // invoke would release it.
                        subscriberCallbackMap.get(stockItem.getCode() + stockItem.getCodeType()).invokeAndKeepAlive(wholeJSONObject);
                    }
                }
                 else if (msg.what == 2007) {
                    ArrayList<String> data = new ArrayList<>();
                    data = dataMessage.getMessageData(data);
                    if (data != null && data.size() != 0) {
                        com.alibaba.fastjson.JSONObject contentJsonObject = new com.alibaba.fastjson.JSONObject(true);
                        // Only the first string of the reply is sent, as {"data": ...}. An empty
                        // reply invokes the callback with null.
                        contentJsonObject.put("data", data.get(0));
                        f10Callback.invoke(contentJsonObject);
                    } else {
                        f10Callback.invoke(null);
                        return false;
                    }
                }


            }
            return true;
        }
    });

    /**
     * Main-looper handler used for the posted, deferred variants of the load calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance reads mStock when it runs, not when it is posted. Its
     * removeCallbacks(this) drops any other queued posts of the same instance, so several
     * loadRealtime calls queued before it runs collapse into one load for the latest stock.
     */
    private Runnable runnable = new Runnable() { // 行情
        @Override
        public void run() {
            mDataCenter.loadRealtime(mStock, queryQuoteHandler, null);
            handler.removeCallbacks(this);
        }
    };
    private Runnable runnableList = new Runnable() { // 行情批量
        @Override
        public void run() {
            // Reads mStockArray and fieldsArrayReal as they stand when it runs. Those arrays are
            // set by initListParam, initRealtimeParam and setFieldsKey.
            mDataCenter.loadListRealtime(mStockArray, fieldsArrayReal, "1", null, queryQuoteHandler, "listRealtime");
            handler.removeCallbacks(this);
        }
    };
    private Runnable tickRunnable = new Runnable() { // tick
        @Override
        public void run() {
            // Uses the same arguments as the inline call in loadTick, and reads mStock at run
            // time.
            mDataCenter.loadStockTick(mStock, 0, 50, queryQuoteHandler, null);
            handler.removeCallbacks(this);
        }
    };

    private Runnable runnableDay5Trend = new Runnable() { // 5日分时
        @Override
        public void run() {
            int minDate = 0;
            int crc = 0;
            // Both the date and the check value are passed as 0, the same as the inline call in
            // loadTrend.
            mDataCenter.load5DayTrends(mStock, minDate, crc, queryQuoteHandler, null);
            handler.removeCallbacks(this);
        }
    };

    private Runnable runnableTrend = new Runnable() { // 分时
        @Override
        public void run() {
            int minDate = 0;
            int crc = 0;
            // Mirrors the inline intraday call in loadTrend, with both extra arguments 0.
            mDataCenter.loadTrends(mStock, minDate, crc, queryQuoteHandler, null);
            handler.removeCallbacks(this);
        }
    };

    private Runnable runnableNetValue = new Runnable() { // 基金净值
        @Override
        public void run() {
            // Reads mStock at run time. Like the other shared runnables, queued duplicates
            // collapse into one load.
            mDataCenter.loadFundNetWorthData(mStock, queryQuoteHandler);
            handler.removeCallbacks(this);
        }
    };

}
