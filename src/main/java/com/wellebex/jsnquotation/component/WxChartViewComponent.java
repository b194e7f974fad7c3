/*
 * Hosts a set of stock chart widgets inside one LinearLayout as a Weex component, and shows
 * exactly one chart kind per chart type: intraday trend, five-day trend, K-line or fund net value.
 * Properties from the script side set the stock code, code type and chart type, and each of those
 * setters re-runs initData, which creates the matching widget on first use and hides the others.
 * Data properties go through handleData, which parses the JSON into view models and pushes them
 * into the widgets. A snapshot should arrive before the trend data, because it sets the pre-close
 * price and lot size that the focus listeners use. The listeners turn cursor moves into "showline"
 * and "hideline" events carrying labels, values and colours, and convert US times to GMT+8 when
 * the main config asks for it.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockFundNetWorth;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.FundNetWorthViewModel;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;
import com.wellebex.quotewidget.widget.Qii5DayTrendWidget;
import com.wellebex.quotewidget.widget.QiiFundNetWorthWidget;
import com.wellebex.quotewidget.widget.Qw5DayTrendViewTouchable;
import com.wellebex.quotewidget.widget.QwFundNetWorthTouchableView;
import com.wellebex.quotewidget.widget.QwKlineView;
import com.wellebex.quotewidget.widget.QwTrendViewTouchable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXDataStructureUtil;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every chart widget is added once to mView and is later switched only by visibility. Each show
 * method hides the other chart kinds before it makes its own widget visible.
 */
public class WxChartViewComponent extends WXComponent {

    /**
     * Root container built in initComponentHostView. Each show method adds its widget to it only
     * when that widget is first created, so widgets are never added twice.
     */
    private LinearLayout mView;

    /**
     * Receives the code, type and name from setProperty. A snapshot in handleData type 3 replaces
     * it with the stock taken from the realtime view model.
     */
    private Stock mStock;
    /**
     * Latest snapshot, or null until one arrives. It is handed to the trend view models through
     * setRealtime.
     */
    protected Realtime mStockRealtime;
    protected IDataCenter mDataCenter;

    /**
     * Five-day widget for stocks that are not US, HK, index or block. Those four kinds use
     * mQw5DayTrendView instead.
     */
    protected Qii5DayTrendWidget m5DayTrendView;
    /**
     * One model shared by both five-day widgets. handleData types 1 and 2 fill it, and
     * show5DayTrend may hand it over while it is still null.
     */
    protected TrendViewModel m5DayTrendViewModel;
    protected ViewModel mRealtimeViewModel;
    /**
     * Created only by showKline, so K-line payloads are ignored until a K-line chart type has been
     * shown.
     */
    protected KlineViewModel mKlineViewModel;
    /**
     * Created lazily on the first intraday payload received while the chart type is TRENDLINE.
     */
    protected TrendViewModel mTrendViewModel;
    protected QwTrendViewTouchable mQwTrendView;
    protected Qw5DayTrendViewTouchable mQw5DayTrendView;
    protected QiiFundNetWorthWidget mFundNetWorthView;
    protected QwKlineView mKlineView;

    /**
     * Null until a chartType property arrives. Both initData and handleData refuse to act while it
     * is null.
     */
    private String mTrendType;

    private boolean mIsChangeMode = false;
    /**
     * Read when a widget is created and updated by setLandscape. It also picks the merge strategy
     * for K-line pages in handleData.
     */
    private boolean mIsLandscape = false;
    /**
     * Config parsed from "stock_detail". It is read only when a chart is shown, to set the
     * widget's own Beijing-time axis flag.
     */
    private GmuConfig mGmuConfig;
    /**
     * Main app config. The focus listeners read its "localTimeZone" key, and the value "CCT" makes
     * them shift US times to GMT+8.
     */
    private GmuConfig mMainGmuConfig;
    /**
     * Defaults to true and is the inverse of the disableLongPress property. Widgets created later
     * read it at creation.
     */
    private boolean chartLongpress = true;
    /**
     * Set when a request for older K-line data goes out, so scrolling does not send repeats.
     * handleData type 4 clears it when a page arrives.
     */
    private boolean mIsKlineDataLoading = false;
    /**
     * A single reusable payload map for the intraday listener. Its "hsParams" entry is overwritten
     * on every focus event.
     */
    Map<String, Object> hsParams = new HashMap<>();
    /**
     * mKlineMode is the mode the stored K-line data was loaded under, and mCurKlineMode is the
     * mode last requested. When the two differ, the next K-line payload replaces the stored bars
     * instead of merging with them.
     */
    private int mKlineMode,mCurKlineMode;
    /**
     * Gates the five-day branches of handleData. While it is false, each five-day payload replaces
     * the model's trends and is pushed to the widget.
     */
    private Boolean isNeedReplaced = false;
    /**
     * Shares per lot from the latest snapshot, used to turn volume into lots. It starts at 1 and
     * is reset to 1 when the snapshot gives a value of 0 or less, so the divisions in the
     * listeners never divide by zero.
     */
    private float mHand = 1;

    public WxChartViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Builds the state that setProperty writes into. mStock must exist before any stock property
     * arrives.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {

        mStock = new Stock();

        // Called only to cache both configs in their fields. The return value is not needed here.
        getGmuCfg();

        // Both mode fields start equal, so the first K-line payload is not treated as a mode
        // change.
        mKlineMode = QuoteUtils.getKlineMode();
        mCurKlineMode = mKlineMode;

        mView = new LinearLayout(context);
        // Fills the parent with weight 1, so the single visible chart takes all the space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mView.setLayoutParams(layoutParams);

        return mView;
    }

    /**
     * Keys are lower-cased first, so "stockCode" and "stockcode" both match. Of the handled keys,
     * only stockcode, codetype and charttype re-run initData, and initData shows a chart only once
     * all three are known. Keys not handled here go to the base component, whose result is
     * returned.
     */
    @Override
    protected boolean setProperty(String key, Object param) {

        boolean result = true;
        switch (key.toLowerCase()) {
            case "stockcode": {
                // A value that is not a string, or is null, leaves the stock unchanged and skips
                // initData.
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    mStock.setStockCode(value);
                    initData();
                }
                break;
            }

            case "codetype": {
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    mStock.setCodeType(value);
                    initData();
                }
                break;
            }

            // Updates only the name. Nothing is redrawn.
            case "stockname": {
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    mStock.setStockName(value);
                }
                break;
            }

            case "charttype": {
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    setType(value);
                    initData();
                }
                break;
            }

            // handleData type codes: 1 is trend data, 3 is a snapshot, 4 is K-line data and 5 is
            // net value data.
            case "snapshotdata": {
                handleData(3, param);
                break;
            }

            case "trenddata": {
                handleData(1, param);
                break;
            }

            case "landscape": {
                // A missing or unreadable value counts as portrait.
                boolean landscape = WXUtils.getBoolean(param, false);
                setLandscape(landscape);
                break;
            }

           case "klinedata": {
              handleData(4, param);
                break;
            }

            case "netvaluedata": {
                handleData(5, param);
                break;
            }

            // The value must be the exact name of a TechnicalIndicatorType constant, because
            // Enum.valueOf throws IllegalArgumentException for any other string. Null is ignored.
            case "techtype": {
                String value = WXUtils.getString(param, null);
                setTechnicalType(value);
                break;
            }
            case "klinemode": {
                // Only "CANDLE_FORWARD" and "CANDLE_ORIGINAL" have an effect, and only once a
                // K-line view exists.
                String value = WXUtils.getString(param, null);
                setKlineMode(value);
                break;
            }

            // falls through so the base component also sees the property
            case "disablelongpress": {
                // A true value disables long press. Because the case falls through, the return
                // value of this key is whatever super.setProperty returns.
                chartLongpress = !WXUtils.getBoolean(param, false);
                setChartLongpress(chartLongpress);
            }

            default:
                result = super.setProperty(key, param);
                break;
        }
        return result;
    }

    /**
     * Each config is fetched only while its field is null, so a null result is retried on the next
     * call.
     */
    private GmuConfig getGmuCfg() {

        if (mGmuConfig == null) {
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }

        if (mMainGmuConfig == null) {
            mMainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        }

        return mGmuConfig;
    }

    /**
     * Accepts the listed names exactly as given, case included. Any other value becomes
     * TRENDLINE5DAY; for example "KLINE3MIN" shows a five-day trend. Callers pass only non-null
     * values, because a switch on null would throw.
     */
    private void setType(String type) {

        switch (type) {
            case "TRENDLINE5DAY":
            case "TRENDLINE":
            case "KLINE1MIN":
            case "KLINE5MIN":
            case "KLINE15MIN":
            case "KLINE30MIN":
            case "KLINE60MIN":
            case "KLINEDAY":
            case "KLINEWEEK":
            case "KLINEMONTH":
            case "NETVALUE":
                mTrendType = type;
                break;
            default:
                mTrendType = "TRENDLINE5DAY";
                break;
        }
    }

    /**
     * Runs on every stock or chart-type property and re-shows the chart each time, reusing widgets
     * already created. Every whitelisted type not handled by the first three branches is a K-line
     * type. The K-line period is not set here; it comes from the payload.
     */
    private void initData() {

        if (mStock.getStockCode() != null && mStock.getCodeType() != null && mTrendType != null) {
            if (mTrendType.equals("TRENDLINE5DAY")) {
                show5DayTrend();
            } else if (mTrendType.equals("TRENDLINE")) {
                showTrend();
            } else if (mTrendType.equals("NETVALUE")) {
                showNetWorth();
            } else {
                showKline();
            }
            mIsChangeMode = true;
        }
    }

    /**
     * Listener for the intraday widget, which it builds into a tooltip. isShow records whether a
     * "showline" event has been sent since the last unfocus.
     */
    private QwTrendViewTouchable.ITrendEvent mTrendEvent = new QwTrendViewTouchable.ITrendEvent() {
        private boolean isShow = false;

        @Override
        public void onUnFocus(TrendViewModel viewModel, QwTrendViewTouchable trendView) {
            // Cancels any pending runnable before sending "hideline", so nothing posted earlier
            // runs after the cursor leaves.
            final QwTrendViewTouchable finalTrendView = trendView;
            if (sendEventRun != null) {
                finalTrendView.removeCallbacks(sendEventRun);
            }
            fireEvent("hideline");
            isShow = false;
        }

        @Override
        public void onFocus(int index, TrendViewModel model, QwTrendViewTouchable trendView) {
            final QwTrendViewTouchable finalTrendView = trendView;

            StockTrend.Item item = model.getTrendItem(index);
            if (item != null) {
                // Change ratio = (price − pre-close) / pre-close; for example a pre-close of 10
                // and a price of 10.5 give 0.05 before formatPercent. If the pre-close is 0, float
                // division yields Infinity or NaN instead of throwing.
                float fPreClose = mStock.getPreClosePrice();
                float fPrice = item.getPrice();
                float fUppercent = fPrice - fPreClose;
                String percent = QWFormatUtils.formatPercent(fUppercent / fPreClose);

                float fAveprice = item.getWavg();
                // Stored volume is cumulative, so the volume of one point is its total minus the
                // previous total. For example 2300 after 1500 gives 800, which a lot size of 100
                // turns into 8.
                float fAmount = index == 0 ? item.getVol() : item.getVol() - model.getTrendItem(index - 1).getVol();
                fAmount = fAmount / mHand;
                // US and HK stocks multiply the lot size back in, so their volume stays in shares.
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
                    fAmount = fAmount * mHand;
                }
                String vol = QWFormatUtils.formatStockVolume(mStock, fAmount);

                // The average price is coloured against the pre-close, just as the price is.
                int avgPriceColor = ColorUtils.getColor(fAveprice, fPreClose);

                //时间处理  美股分时
                String date = model.getTime(index);

                // Applies only to US stocks whose main config sets localTimeZone to "CCT". The
                // time is parsed as HH:mm on the epoch day and moved by the raw offset difference.
                // If parsing fails, times stays 0 and the epoch itself is converted.
                if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                    try {
                        JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                        if (gmuConfigObj.has("localTimeZone")
                                && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                            //把美国时间转换为北京时间的走势图
                            SimpleDateFormat sdf2 = new SimpleDateFormat(
                                    "HH:mm");
                            long times = 0;
                            try {
                                times = sdf2.parse(date).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Date datemg = new Date(times);
                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTime(datemg);// 取出时间
                            TimeZone EDTTimeZone = null;
                            // A summer-time flag above 0 selects GMT-4, otherwise GMT-5. For
                            // example 09:30 moves forward 12 hours to 21:30 under GMT-4, or 13
                            // hours to 22:30 under GMT-5.
                            if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) { // 夏令时
                                EDTTimeZone = TimeZone.getTimeZone("GMT-4");
                            } else {
                                EDTTimeZone = TimeZone.getTimeZone("GMT-5");
                            }
                            TimeZone CCTTimeZone = TimeZone.getTimeZone("GMT+8");
                            date = dateTransformBetweenTimeZone(rightNow.getTime(), sdf2, EDTTimeZone, CCTTimeZone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The label at index 0 is blank, because the value at that index is the time.
                // labels, values and colors share one index order.
                String[] labels = new String[5];
                labels[0] = "";//时间
                labels[1] = "价格";
                labels[2] = "涨跌";
                labels[3] = "均价";
                labels[4] = "成交量";

                // For an index, the fourth label changes and its colour is fixed, whatever the
                // average price is.
                if (QWQuoteBase.isIndex(mStock)) {
                    labels[3] = "领先";
                    avgPriceColor = 0xffff8f2d;
                }

                String[] values = new String[5];
                values[0] = date;
                values[1] = QWFormatUtils.formatPrice(mStock, fPrice);
                values[2] = percent;
                values[3] = QWFormatUtils.formatPrice(mStock, fAveprice);
                values[4] = vol;

                int curcolor = ColorUtils.getColor(fPrice, fPreClose);
                int blackColor = 0xFF000000;
                // Price and change share the price colour, and time and volume are always black.
                int[] colors = {blackColor, curcolor, curcolor, avgPriceColor, blackColor};
                Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                param.put("labels", labels);
                param.put("values", values);
                param.put("colors", colors);

                hsParams.put("hsParams", param);

                // On a repeat focus, the pending runnable is replaced with one that only removes
                // itself and clears sendEventRun after 20 ms. The "showline" event below is sent
                // at once either way.
                if (isShow) {
                    if (sendEventRun != null) {
                        finalTrendView.removeCallbacks(sendEventRun);
                    }
                    sendEventRun = new Runnable() {
                        @Override
                        public void run() {
                            finalTrendView.removeCallbacks(this);
                            sendEventRun = null;
                        }
                    };
                    finalTrendView.postDelayed(sendEventRun, 20);
                }
                fireEvent("showline", hsParams);
                isShow = true;
            }
        }
    };

    /**
     * Shared listener for both five-day widgets; show5DayTrend installs it on whichever one is
     * built. Each event creates a new payload map instead of reusing hsParams.
     */
    private Qw5DayTrendViewTouchable.ITrendEvent m5DayTrendEvent = new Qw5DayTrendViewTouchable.ITrendEvent() {

        @Override
        public void onUnFocus(TrendViewModel viewModel, Qw5DayTrendViewTouchable trendView) {
            fireEvent("hideline");
        }

        @Override
        public void onFocus(int index, TrendViewModel model, Qw5DayTrendViewTouchable trendView) {
            StockTrend.Item item = model.getTrendItem(index);
            if (item != null) {
                float fPreClose = mStock.getPreClosePrice();
                float fPrice = item.getPrice();
                float fUppercent = fPrice - fPreClose;
                String percent = QWFormatUtils.formatPercent(fUppercent / fPreClose);

                float fAveprice = item.getWavg();
                // Minutes per trading day. For example, sessions 0930–1130 and 1300–1500 give 240,
                // and 0 means no model or no points.
                int computeTimes = computeTimes(m5DayTrendViewModel);

                // Volume is cumulative within a day. At index 0, or where the index is a multiple
                // of the per-day minute count, a new day starts and its volume is taken whole.
                // Elsewhere the previous point is subtracted. Either is divided by mHand.
                float fAmount = index == 0 || computeTimes > 0 && index % computeTimes == 0 ? item.getVol() / mHand : (item.getVol() - model.getTrendItem(index - 1).getVol()) / mHand;

                // As in the intraday listener, US and HK volumes are shown in shares instead of
                // lots.
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
                    fAmount = fAmount * mHand;
                }

                String vol = QWFormatUtils.formatStockVolume(mStock, fAmount);

                int avgPriceColor = ColorUtils.getColor(fAveprice, fPreClose);

                //时间转换处理
                String dataTime = model.getTrendItem(index).getDay5TrendDipPlayDate() + "";
                dataTime = dataTime.substring(4, 6) + "-" + dataTime.substring(6, dataTime.length());
                String time = "" + model.getTrendItem(index).getTime();
                // diviedTime2 turns "930" into "9:30", so the result reads "MM-dd 9:30".
                String date = dataTime + " " + diviedTime2(time);

                // Conversion uses "MM-dd HH:mm" with no year, so the day can roll over: 21:30
                // under GMT-4 becomes 09:30 on the next day. A parse failure leaves the
                // unconverted string.
                if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                    try {
                        JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                        if (gmuConfigObj.has("localTimeZone")
                                && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                            //把美国时间转换为北京时间的走势图
                            SimpleDateFormat sdf1 = new SimpleDateFormat(
                                    "MM-dd HH:mm");
                            try {
                                Date datesdf = sdf1.parse(date);
                                Calendar rightNow = Calendar.getInstance();
                                rightNow.setTime(datesdf);// 取出时间
                                TimeZone EDTTimeZone = null;
                                if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) { // 夏令时
                                    EDTTimeZone = TimeZone.getTimeZone("GMT-4");
                                } else {
                                    EDTTimeZone = TimeZone.getTimeZone("GMT-5");
                                }
                                TimeZone CCTTimeZone = TimeZone.getTimeZone("GMT+8");
                                date = dateTransformBetweenTimeZone(rightNow.getTime(), sdf1, EDTTimeZone, CCTTimeZone);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                int StartPositon = 0;

                // Recomputed with the same result as computeTimes above. The loop below uses it to
                // find where the last day starts.
                int cycleTime = computeTimes(m5DayTrendViewModel);

                ArrayList<StockTrend.Item> listItem = m5DayTrendViewModel.getTrends().getItems();

                int listSize = listItem.size();

                // Steps StartPositon forward one day at a time until at most one day is left, so
                // it ends on the first index of the last day. With 240 points per day and 1200
                // points, it stops at 960.
                while (cycleTime > 0 && listSize > cycleTime) {

                    StartPositon = StartPositon + cycleTime;

                    listSize -= cycleTime;
                }
                // Points in the last day show only the time through diviedTime. Earlier days keep
                // the "MM-dd HH:mm" form built above.
                if (index >= StartPositon && index <= listItem.size()) {

                    time = "" + model.getTrendItem(index).getTime();
                    date = diviedTime(time);
                }

                String[] labels = new String[5];
                labels[0] = "";//时间
                labels[1] = "价格";
                labels[2] = "涨跌";
                labels[3] = "均价";
                labels[4] = "成交量";

                if (QWQuoteBase.isIndex(mStock)) {
                    labels[3] = "领先";
                    avgPriceColor = 0xffff8f2d;
                }

                String[] values = new String[5];
                values[0] = date;
                values[1] = QWFormatUtils.formatPrice(mStock, fPrice);
                values[2] = percent;
                values[3] = QWFormatUtils.formatPrice(mStock, fAveprice);
                values[4] = vol;

                int curcolor = ColorUtils.getColor(fPrice, fPreClose);
                int blackColor = 0xFF000000;
                int[] colors = {blackColor, curcolor, curcolor, avgPriceColor, blackColor};
                Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                param.put("labels", labels);
                param.put("values", values);
                param.put("colors", colors);

                Map<String, Object> value = new HashMap<>();
                value.put("hsParams", param);

                fireEvent("showline", value);
            }
        }

        //转换时间格式
        private String diviedTime(String time) {
            String date;
            if (time.length() < 3) {
                time = ("000" + time).substring(time.length());
            }
            int flagPositon = time.length() - 2;
            String head = time.substring(0, flagPositon);
            String tail = time.substring(flagPositon, time.length());

            date = head + ":" + tail;
            if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                try {
                    JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                    if (gmuConfigObj.has("localTimeZone")
                            && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                        //把美国时间转换为北京时间的走势图
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "HH:mm");
                        try {
                            Date datesdf = sdf.parse(date);
                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTime(datesdf);// 取出时间
                            TimeZone EDTTimeZone = null;
                            if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) { // 夏令时
                                EDTTimeZone = TimeZone.getTimeZone("GMT-4");
                            } else {
                                EDTTimeZone = TimeZone.getTimeZone("GMT-5");
                            }
                            TimeZone CCTTimeZone = TimeZone.getTimeZone("GMT+8");
                            date = dateTransformBetweenTimeZone(rightNow.getTime(), sdf, EDTTimeZone, CCTTimeZone);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return date;
        }

        // Does not pad, unlike diviedTime. "930" gives "9:30", while a value of two characters or
        // fewer is prefixed, so "5" gives "00:5".
        private String diviedTime2(String time) {
            String date;
            if (time.length() > 2) {
                int flagPositon = time.length() - 2;
                String head = time.substring(0, flagPositon);
                String tail = time.substring(flagPositon, time.length());

                date = head + ":" + tail;
            } else {
                date = "00" + ":" + time;
            }
            return date;
        }

    };

    /**
     * Sums the minutes of each open–close session given as HHmm integers. For example 0930–1130
     * gives 60×2 + 0 = 120. When close < open, the session crosses midnight: 2100–0230 gives 60×3
     * + 60×2 − 0 + 30 = 330. The listeners use the total as the number of points per day.
     */
    private int computeTimes(TrendViewModel viewModel) {// 为了计算5日分时画线每天间隔个数
        if (viewModel == null || viewModel.getTrendsCount() == 0) {
            return 0;
        }
        List<TradeTime> times = viewModel.getOpenCloseTime();
        int cycleTime = 0;
        for (TradeTime time : times) {
            int closeTime = time.getCloseTime();
            int openTime = time.getOpenTime();
            if (closeTime < openTime) {
                cycleTime += 60 * (24 - openTime / 100) + 60 * (closeTime / 100);
                cycleTime -= openTime % 100;
                cycleTime += closeTime % 100;
            } else {
                cycleTime += 60 * (closeTime / 100 - openTime / 100);
                cycleTime += closeTime % 100 - openTime % 100;
            }
        }
        return cycleTime;
    }

    /**
     * Hides the intraday, K-line and net value charts, then picks the five-day widget by market.
     * The Beijing-time flag, landscape axis and long-press setting are applied only when the
     * widget is first created. The model may still be null here; handleData hands it over when
     * data arrives.
     */
    private void show5DayTrend() {

        if (mQwTrendView != null) {
            mQwTrendView.setVisibility(View.GONE);
        }

        if (mKlineView != null) {
            mKlineView.setVisibility(View.GONE);
        }

        if (mFundNetWorthView != null) {
            mFundNetWorthView.setVisibility(View.GONE);
        }

        if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock) || QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
            if (mQw5DayTrendView == null) {
                mQw5DayTrendView = new Qw5DayTrendViewTouchable(getContext());
                mView.addView(mQw5DayTrendView);

                if (mGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                    try {
                        JSONObject gmuConfigObj = mGmuConfig.getConfig();
                        if (gmuConfigObj.has("localTimeZone")
                                && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                            mQw5DayTrendView.setIsShowBjTime(true);
                        } else {
                            mQw5DayTrendView.setIsShowBjTime(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mQw5DayTrendView.setIsShowBjTime(false);
                }

                // Axes are drawn inside the chart in portrait and outside in landscape.
                mQw5DayTrendView.setIsDrawAxisInside(!mIsLandscape);
                mQw5DayTrendView.setTrendEvent(m5DayTrendEvent);
                mQw5DayTrendView.setISwitchtoLandscapeImple(new Qw5DayTrendViewTouchable.ISwitchtoLandscape() {

                    @Override
                    public void clickToLandScape() {
                        fireEvent("click", null);
                    }
                });
                mQw5DayTrendView.setShowFocusLine(true);
                mQw5DayTrendView.setChartLongClickable(chartLongpress);
            }
            mQw5DayTrendView.setVisibility(View.VISIBLE);
            mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
        } else {
            if (m5DayTrendView == null) {
                m5DayTrendView = new Qii5DayTrendWidget(getContext());
                m5DayTrendView.setIsDrawAxisInside(!mIsLandscape);
                mView.addView(m5DayTrendView);
                m5DayTrendView.setTrendEvent(m5DayTrendEvent);

                m5DayTrendView.getmQwTrendView().setISwitchtoLandscapeImple(new Qw5DayTrendViewTouchable.ISwitchtoLandscape() {

                    @Override
                    public void clickToLandScape() {
                        fireEvent("click", null);
                    }
                });
                m5DayTrendView.getmQwTrendView().setShowFocusLine(true);
                m5DayTrendView.getmQwTrendView().setChartLongClickable(chartLongpress);
            }
            m5DayTrendView.setVisibility(View.VISIBLE);
            // The bid and offer list is kept hidden, so only the chart shows.
            if (m5DayTrendView.getBidOfferList() != null) {
                m5DayTrendView.getBidOfferList().setVisibility(View.GONE);
            }

            m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
        }
    }

    /**
     * Unlike the five-day path, the Beijing-time flag is re-applied from mGmuConfig on every call,
     * not only on creation.
     */
    private void showTrend() {

        if (mQw5DayTrendView != null) {
            mQw5DayTrendView.setVisibility(View.GONE);
        }

        if (m5DayTrendView != null) {
            m5DayTrendView.setVisibility(View.GONE);
        }

        if (mKlineView != null) {
            mKlineView.setVisibility(View.GONE);
        }

        if (mFundNetWorthView != null) {
            mFundNetWorthView.setVisibility(View.GONE);
        }

        if (mQwTrendView == null) {
            mQwTrendView = new QwTrendViewTouchable(getContext());
            mView.addView(mQwTrendView);
            mQwTrendView.setIsDrawAxisInside(!mIsLandscape);
            mQwTrendView.setTrendEvent(mTrendEvent);
            mQwTrendView.setISwitchtoLandscapeImple(new QwTrendViewTouchable.ISwitchtoLandscape() {
                @Override
                public void clickToLandScape() {
                    fireEvent("click", null);
                }
            });
            mQwTrendView.setShowFocusLine(true);
            mQwTrendView.setChartLongClickable(chartLongpress);
        }

        if (mGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
            try {
                JSONObject gmuConfigObj = mGmuConfig.getConfig();
                if (gmuConfigObj.has("localTimeZone")
                        && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                    mQwTrendView.setIsShowBjTime(true);
                } else {
                    mQwTrendView.setIsShowBjTime(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mQwTrendView.setIsShowBjTime(false);
        }

        mQwTrendView.setVisibility(View.VISIBLE);
        mQwTrendView.setTrendViewModel(mTrendViewModel);
    }

    /**
     * Listener for the K-line widget. It builds a seven-field tooltip, and it asks the script side
     * for older bars when the user scrolls near the left edge.
     */
    private QwKlineView.IKlineEvent klineEvent = new QwKlineView.IKlineEvent() {
        @Override
        public void onFocus(int index, KlineViewModel model, QwKlineView klineView) {
            //处理美股日期显示问题, 这样时间前面不能加额外的时间格式字符
            if (index < model.getDataSize() && index >= 0) {
                // The date string is either "yyyyMMdd" or "yyyyMMdd  HH:mm" with two spaces. The
                // double space selects the parse and display formats below.
                String date = model.getDateTimeStr(index);
                if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                    try {
                        JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                        // For US stocks with localTimeZone "CCT", bars are shifted to GMT+8. A
                        // date-only bar is parsed at midnight, so under GMT-4 it moves only to
                        // noon and keeps its day. A bar at 21:30 moves to 09:30 on the next day.
                        if (gmuConfigObj.has("localTimeZone")
                                && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                            SimpleDateFormat sdf = null;
                            SimpleDateFormat sdfshowtime = null;
                            if (date.contains("  ")) {
                                sdf = new SimpleDateFormat("yyyyMMdd  HH:mm");
                                sdfshowtime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
                            } else {
                                sdf = new SimpleDateFormat(
                                        "yyyyMMdd");
                                sdfshowtime = new SimpleDateFormat(
                                        "yyyy/MM/dd");
                            }
                            try {
                                Date datesdf = sdf.parse(date);
                                Calendar rightNow = Calendar.getInstance();
                                rightNow.setTime(datesdf);// 取出时间
                                TimeZone EDTTimeZone = null;
                                if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) { // 夏令时
                                    EDTTimeZone = TimeZone.getTimeZone("GMT-4");
                                } else {
                                    EDTTimeZone = TimeZone.getTimeZone("GMT-5");
                                }
                                TimeZone CCTTimeZone = TimeZone.getTimeZone("GMT+8");
                                date = dateTransformBetweenTimeZone(rightNow.getTime(), sdfshowtime, EDTTimeZone, CCTTimeZone);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other stocks only reformat, for example "yyyyMMdd" to "yyyy/MM/dd". On a
                    // parse error the raw string is shown.
                    SimpleDateFormat sdf = null;
                    SimpleDateFormat sdfshowtime = null;
                    if (date.contains("  ")) {
                        sdf = new SimpleDateFormat("yyyyMMdd  HH:mm");
                        sdfshowtime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
                    } else {
                        sdf = new SimpleDateFormat(
                                "yyyyMMdd");
                        sdfshowtime = new SimpleDateFormat(
                                "yyyy/MM/dd");
                    }
                    try {
                        Date datesdf = sdf.parse(date);
                        Calendar rightNow = Calendar.getInstance();
                        rightNow.setTime(datesdf);// 取出时间
                        date = sdfshowtime.format(rightNow.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                String[] labels1 = new String[7];
                labels1[0] = "";//时间
                labels1[1] = "开";
                labels1[2] = "高";
                labels1[3] = "量";
                labels1[4] = "收";
                labels1[5] = "低";
                labels1[6] = "幅";

                // The model's getters read the bar at its current index, so the index is set
                // before each read. It is moved to the previous bar and then restored, so the
                // later reads return this bar.
                model.setIndex(index);
                String top5;
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
                    top5 = QWFormatUtils.formatStockVolume(mStock, model.getTotalDealAmount());
                } else {
                    top5 = QWFormatUtils.formatStockVolume(mStock, model.getTotalDealAmount() / 1L);
                }

                float fLastClose = model.getClosePrice();

                // Colours compare against the previous bar's close. At index 0 the bar's own close
                // is used.
                if (index > 0) {
                    model.setIndex(index - 1);
                    fLastClose = model.getClosePrice();
                }
                model.setIndex(index);
                // Futures show volume through formatBigNumber. They compare colours against the
                // previous bar's settlement price when that price is above 0.00001, and otherwise
                // keep the previous close.
                if (QWQuoteBase.isFuture(mStock)) {
                    top5 = QWFormatUtils.formatBigNumber(model.getTotalDealAmount());

                    if (model.getSettlement(index - 1) > 0.00001) {
                        fLastClose = model.getSettlement(index - 1);
                    }
                }

                String[] values = new String[7];
                values[0] = date;
                values[1] = QWFormatUtils.formatPrice(mStock, model.getOpenPrice());
                values[2] = QWFormatUtils.formatPrice(mStock, model.getMaxPrice());
                values[3] = top5;
                values[4] = QWFormatUtils.formatPrice(mStock, model.getClosePrice());
                values[5] = QWFormatUtils.formatPrice(mStock, model.getMinPrice());
                values[6] = model.getUpDownPercentStr();

                // The colour order follows the labels: open, high, volume, close, low, change.
                int[] colors = {0xFF000000, QWColorUtils.getColor(model.getOpenPrice(), fLastClose), QWColorUtils.getColor(model.getMaxPrice(), fLastClose), 0xFF000000, QWColorUtils.getColor(model.getClosePrice(), fLastClose), QWColorUtils.getColor(model.getMinPrice(), fLastClose),
                        QWColorUtils.getColor(model.getClosePrice(), fLastClose)};

                Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                param.put("labels", labels1);
                param.put("values", values);
                param.put("colors", colors);
                Map<String, Object> value = new HashMap<>();
                value.put("hsParams", param);
                fireEvent("showline", value);
            }
        }

        @Override
        public void onUnFocus(KlineViewModel viewModel, QwKlineView klineView) {
            fireEvent("hideline");
        }

        @Override
        public void onKlineModeChanged(int mode) {

        }

        // Fires "onLeftDataChanged" with the date, time and period of the oldest stored bar once
        // the first visible index drops below 100. The request stays single until handleData type
        // 4 clears mIsKlineDataLoading.
        @Override
        public void onLeftDataChanged(int startIndex, KlineViewModel model, QwKlineView view) {
            // 滑到左边一定的距离时，请求之前数据
            if (startIndex < 100 && !mIsKlineDataLoading) {

                mIsKlineDataLoading = true;
                ArrayList<StockKline.Item> items = model.getStockDatas();
                if (items != null && items.size() != 0) {
                    StockKline.Item data_ = items.get(0);
                    Map<String, Object> param = new HashMap<>();
                    int date = data_.getDate();
                    int time = data_.getTime();
                    param.put("date", date);
                    param.put("time", time);
                    param.put("period", model.mPeriod);
                    fireEvent("onLeftDataChanged", param);
                }
            }
        }
    };

    /**
     * Creates the K-line widget and its model once, binding the model to the mStock held at that
     * moment. The Beijing-time flag is re-applied on every call. The moving averages start as {5}
     * here and become {5, 10, 30} once K-line data arrives.
     */
    private void showKline() {

        if (mQw5DayTrendView != null) {
            mQw5DayTrendView.setVisibility(View.GONE);
        }

        if (m5DayTrendView != null) {
            m5DayTrendView.setVisibility(View.GONE);
        }

        if (mQwTrendView != null) {
            mQwTrendView.setVisibility(View.GONE);
        }

        if (mFundNetWorthView != null) {
            mFundNetWorthView.setVisibility(View.GONE);
        }

        if (mKlineView == null) {
            mKlineView = new QwKlineView(getContext());
            mView.addView(mKlineView);
            mKlineView.setShowLeftPrices(true);
            mKlineView.setShowLeftVolume(true);
            mKlineView.setKlineEvent(klineEvent);

            mKlineView.setEnableTouch(true);
            mKlineView.setShowFocusLine(true);
            mKlineView.setDrawAxisInside(!mIsLandscape);
            // In portrait, drag and zoom are forced off together with drawing the axes inside.
            mKlineView.setFouceDisableDragAndZoom(!mIsLandscape);

            mKlineView.setISwitchtoLandscapeImple(new QwKlineView.ISwitchtoLandscape() {
                @Override
                public void clickToLandScape() {
                    fireEvent("click", null);
                }
            });
            mKlineView.setChartLongClickable(chartLongpress);
        }

        if (mKlineViewModel == null) {
            mKlineViewModel = new KlineViewModel(mStock);
            mKlineViewModel.setStock(mStock);
            mKlineView.setData(mKlineViewModel);
        }

        if (mGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
            try {
                JSONObject gmuConfigObj = mGmuConfig.getConfig();
                if (gmuConfigObj.has("localTimeZone")
                        && gmuConfigObj.getString("localTimeZone").equals("CCT")) {
                    mKlineView.setIsShowBjTime(true);
                } else {
                    mKlineView.setIsShowBjTime(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mKlineView.setIsShowBjTime(false);
        }

        int[] MA_PARAM = {5};
        mKlineViewModel.setMA_PARAM(MA_PARAM);
        mKlineView.setVisibility(View.VISIBLE);
    }

    /**
     * Listener for the net value widget. It sends only the date and the unit net value.
     */
    private QwFundNetWorthTouchableView.IFundNetWorthEvent mInetValueEvent = new QwFundNetWorthTouchableView.IFundNetWorthEvent() {

        @Override
        public void onUnFocus(FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView trendView) {
            fireEvent("hideline");
        }

        @Override
        public void onFocus(int index, FundNetWorthViewModel model, QwFundNetWorthTouchableView trendView) {

            StockFundNetWorth.Item item = model.getFundNetWorthItem(index);
            if (item != null) {
                String time = model.getDateString(index);

                String[] labels = new String[2];
                labels[0] = "";//时间
                labels[1] = "净值";

                String[] values = new String[2];
                values[0] = time;
                values[1] = QWFormatUtils.formatPrice(mStock, item.getUnitNetValue());

                // Passing equal values gives the colour that getColor returns for a price equal to
                // its reference, so the net value never shows as up or down.
                int curcolor = ColorUtils.getColor(1.0F, 1.0F);
                int blackColor = 0xFF000000;
                int[] colors = {blackColor, curcolor};
                Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                param.put("labels", labels);
                param.put("values", values);
                param.put("colors", colors);
                Map<String, Object> value = new HashMap<>();
                value.put("hsParams", param);
                fireEvent("showline", value);
            }
        }
    };

    /**
     * No view model is kept for net values. handleData type 5 feeds the JSON straight into this
     * widget, and payloads are dropped until the widget exists.
     */
    private void showNetWorth() {

        if (mQw5DayTrendView != null) {
            mQw5DayTrendView.setVisibility(View.GONE);
        }

        if (m5DayTrendView != null) {
            m5DayTrendView.setVisibility(View.GONE);
        }

        if (mQwTrendView != null) {
            mQwTrendView.setVisibility(View.GONE);
        }

        if (mKlineView != null) {
            mKlineView.setVisibility(View.GONE);
        }

        if (mFundNetWorthView == null) {
            mFundNetWorthView = new QiiFundNetWorthWidget(getContext());
            mView.addView(mFundNetWorthView);
            mFundNetWorthView.setViewType(true);
            mFundNetWorthView.setStock(mStock);

            mFundNetWorthView.setIsDrawAxisInside(!mIsLandscape);
            mFundNetWorthView.setFundNetWorthEvent(mInetValueEvent);
            mFundNetWorthView.setEnableTouch(true);
            mFundNetWorthView.setShowFocusLine(true);

            mFundNetWorthView.setISwitchtoLandscapeImple(new QiiFundNetWorthWidget.ISwitchtoLandscape() {

                @Override
                public void clickToLandScape() {
                    fireEvent("click", null);
                }
            });
        }
        mFundNetWorthView.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts a fastjson object or a JSON string. It returns without effect for any other type,
     * for a null or empty object, or while the stock code, code type or chart type is unknown, so
     * data sent before those are set is lost rather than buffered.
     */
    private void handleData(int type, Object param) {
        com.alibaba.fastjson.JSONObject paramObject;

        if (param instanceof com.alibaba.fastjson.JSONObject) {
            paramObject = (com.alibaba.fastjson.JSONObject) param;
        } else if (param instanceof String) {
            paramObject = WXUtils.getJSONObject((String) param);
        } else {
            Log.d("WxChartViewComponent", "hadnleData param is wrong type");
            return;
        }

        if (paramObject == null) {
            Log.d("WxChartViewComponent", "hadnleData param is null");
            return;
        }

        if (paramObject.size() < 1) {
            Log.d("WxChartViewComponent", "hadnleData param size is 0");
            return;
        }

        if (mStock.getStockCode() == null || mStock.getCodeType() == null || mTrendType == null) {
            Log.d("WxChartViewComponent", "don't init finish ");
            return;
        }

        // Trend payloads are used only when the chart type is TRENDLINE or TRENDLINE5DAY and are
        // ignored for every other type.
        if (1 == type) {
            StockTrend.Data trend = JSON.parseObject(paramObject.toString(), StockTrend.Data.class);
            if ("TRENDLINE".equals(mTrendType)) {
                if (mTrendViewModel == null) {
                    mTrendViewModel = new TrendViewModel();
                    mTrendViewModel.setStock(mStock);
                }
                mTrendViewModel.setRealtime(mStockRealtime);

                // Treated as an update when the stored trends exist, the new batch is non-empty,
                // the CRC matches, and the first new point's time differs from the first stored
                // one. In that case the last stored point is removed and the new points are
                // appended; for example 10 stored points plus 3 new ones give 12. Otherwise the
                // whole series is replaced.
                if(mTrendViewModel.getTrends() != null &&trend.getItems() != null && trend.getItems().size()!= 0 && mTrendViewModel.getTrends().getCrc() == trend.getCrc() && trend.getItems().get(0) != null && mTrendViewModel.getTrendItem(0) != null && mTrendViewModel.getTrendItem(0).getTime() != trend.getItems().get(0).getTime()) {
                    mTrendViewModel.getTrends().getItems().remove(mTrendViewModel.getTrendsCount() - 1);
                    mTrendViewModel.getTrends().getItems().addAll(trend.getItems());
                } else {
                    // A full replacement whose first item is null is skipped, leaving the previous
                    // series in place.
                    if (trend.getItems() != null && trend.getItems().size() > 0 && trend.getItems().get(0) == null) {
                        Log.e("WxChartViewComponent", "data.getItems().get(0) is null, skip it!!!");
                        return;
                    }
                    mTrendViewModel.setTrends(trend);
                }

                // showTrend creates the widget when it is missing, so the call below always has a
                // target.
                if (mQwTrendView == null) {
                    showTrend();
                }
                mQwTrendView.setTrendViewModel(mTrendViewModel);
            } else if ("TRENDLINE5DAY".equals(mTrendType)) {
                if (m5DayTrendViewModel == null) {
                    m5DayTrendViewModel = new TrendViewModel();
                    m5DayTrendViewModel.setStock(mStock);
                }
                m5DayTrendViewModel.setRealtime(mStockRealtime);
                // The guard at the top means initData has already run show5DayTrend for this chart
                // type, and that call created the five-day widget chosen by the same market test.
                if (!isNeedReplaced) {
                    m5DayTrendViewModel.setTrends(trend);
                    if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock) || QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
                        mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                    } else {
                        m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                    }
                }
            }
        } else if (2 == type ) {
            // Same as the five-day branch of type 1, but without checking the chart type.
            StockTrend.Data trend5Day = JSON.parseObject(paramObject.toString(), StockTrend.Data.class);
            if (m5DayTrendViewModel == null) {
                m5DayTrendViewModel = new TrendViewModel();
                m5DayTrendViewModel.setStock(mStock);
            }
            m5DayTrendViewModel.setRealtime(mStockRealtime);
            if (!isNeedReplaced) {
                m5DayTrendViewModel.setTrends(trend5Day);
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock) || QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
                    mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                } else {
                    m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                }
            }
        } else if (3 == type) { // snapshot 数据
            // The snapshot is parsed under the key stockCode + "." + codeType.
            Realtime realtime = QuoteUtils.generateRealtimeFromDB(
                    mStock.getStockCode() + "." + mStock.getCodeType(), paramObject.toString());

            // A new view model is built for every snapshot, and mStock is then taken from it. The
            // name is replaced only when the snapshot carries a non-empty one.
            mRealtimeViewModel = new RealtimeViewModel();
            ((RealtimeViewModel) mRealtimeViewModel).setRealtime(realtime);
            if (mRealtimeViewModel != null) {
                mStock = ((RealtimeViewModel) mRealtimeViewModel).getStock();
            }
            mStockRealtime = realtime;

            String strName = mStockRealtime.getName();

            if (!TextUtils.isEmpty(strName)) {
                mStock.setStockName(strName);
            }

            if (mTrendViewModel != null) {
                mTrendViewModel.setRealtime(mStockRealtime);
            }

            // This pre-close price is the base for change percentages and colours in both trend
            // listeners.
            mStock.setPreClosePrice(realtime.getPreClosePrice());
            if (QWQuoteBase.isUsStock(mStock)) {
                if (realtime.getTradeStatus() == 5) {

                }
            } else if (!"1A0001".equals(mStock.getStockCode()) && !"000001".equals(mStock
                    .getStockCode())
                    && !"2A01".equals(mStock.getStockCode()) && !"399005".equals(mStock.getStockCode
                    ()) && !"399006".equals(mStock.getStockCode())
                    && mStock.getProductType() != Stock.ProductType.PRODUCT_INDEX
                    && QWQuoteBase.isBlock(mStock))
            {
            }

            // The lot size comes from a separate view model built from the same snapshot: the
            // per-hand amount for US stocks and stocks per hand for all others. For example, 100
            // makes the intraday listeners divide volumes by 100.
            RealtimeViewModel viewModel = new RealtimeViewModel();
            viewModel.setRealtime(realtime);

            if (QWQuoteBase.isUsStock(mStock)) {
                mHand = viewModel.getPerHandAmount();
            } else {
                mHand = viewModel.getStocksPerHand();
            }
            if (mHand <= 0) {
                mHand = 1;
            }
        } else if (4 == type) { // k线
            // Pages are dropped until showKline has created the model.
            if (paramObject.size() > 0 && mKlineViewModel != null) {
                StockKline.Data data = QuoteUtils.generateKlineFromDB(paramObject.toString());

                ArrayList<StockKline.Item> newDatas = data.getKlineDatas();
                // After a switch between forward-adjusted and original candles, the stored bars
                // are cleared, so the new page replaces them instead of being merged with bars of
                // the other mode.
                if(mKlineMode != mCurKlineMode) {
                    mKlineViewModel.setStockDatas(null);
                    mKlineMode = mCurKlineMode;
                }
                ArrayList<StockKline.Item> datas = mKlineViewModel.getStockDatas();

                int currentDateDataCount = 0; // 当前最新时间段的数据
                if (newDatas == null || newDatas.size() == 0) {
                } else {
                    // The stored bars are replaced when none are stored or the period differs. In
                    // portrait, a page with the same first date also replaces them, and any other
                    // page is prepended as older history. currentDateDataCount counts the
                    // prepended bars and stays 0 on replacement.
                    if (datas == null || datas.size() == 0 || data.getPeroid() != mKlineViewModel.mPeriod) {
                        datas = newDatas;
                    } else {
                        if (!mIsLandscape) {
                            if (datas.get(0).getDate() == newDatas.get(0).getDate() && data.getPeroid() == mKlineViewModel.mPeriod) {
                                datas = newDatas;
                            } else {
                                currentDateDataCount = newDatas.size();
                                datas.addAll(0, newDatas);
                            }
                        } else {
                            if(newDatas.size() > 0) {
                                // In landscape, bars are matched on date + time. A page whose last
                                // bar matches the stored last bar is already held, so processing
                                // stops here and the loading flag is cleared.
                                if (newDatas.get(newDatas.size() - 1).getDate() + newDatas.get(newDatas.size() - 1).getTime() == datas.get(datas.size() - 1).getDate() + datas.get(datas.size() - 1).getTime()) {
                                    mIsKlineDataLoading = false;
                                    return;
                                }
                            }
                            if(datas.get(0).getDate() + datas.get(0).getTime() == newDatas.get(0).getDate() + newDatas.get(0).getTime()) {
                                //走到左边界
                            } else {
                                // Prepends the older page. The count goes to dataAdded, so the
                                // widget is told how many bars were inserted in front.
                                currentDateDataCount = newDatas.size();
                                datas.addAll(0, newDatas);
                            }
                        }
                    }
                }

                // Replaces the {5} set by showKline. The period is stored so that the next page
                // can be compared with it.
                mKlineViewModel.setMA_PARAM(new int[]{5, 10, 30});
                mKlineViewModel.mPeriod = data.getPeroid();
                mKlineViewModel.setStockDatas(datas);

                if (mKlineView != null) {
                    mKlineView.dataAdded(currentDateDataCount);
                    mKlineView.postInvalidate();
                }

                mIsKlineDataLoading = false;
            }
        } else if (5 == type) { // 净值
            try {
                // Converts the fastjson object to an org.json object by way of its JSON text,
                // because the widget's parser takes the org.json type.
                JSONObject result = new JSONObject(paramObject.toJSONString());
                // Dropped unless a net value chart exists. It is created only when chart type
                // NETVALUE has been shown.
                if (mFundNetWorthView != null) {
                    mFundNetWorthView.parserFundNetWorth(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Stores the flag for widgets created later and updates those that already exist. In portrait,
     * the K-line widget also has drag and zoom disabled.
     */
    private void setLandscape(boolean landscape) {
        mIsLandscape = landscape;
        if (mQwTrendView != null) {

            mQwTrendView.setIsDrawAxisInside(!landscape);
        }
        if (m5DayTrendView != null) {
            m5DayTrendView.setIsDrawAxisInside(!landscape);
        }

        if (mQw5DayTrendView != null) {
            mQw5DayTrendView.setIsDrawAxisInside(!landscape);
        }
        if (mKlineView != null) {
            mKlineView.setDrawAxisInside(!landscape);
            mKlineView.setFouceDisableDragAndZoom(!landscape);
        }
        if (mFundNetWorthView != null) {
            mFundNetWorthView.setIsDrawAxisInside(landscape ? false : true);
        }
    }

    /**
     * Moves the instant by target minus source raw offset, so GMT-5 to GMT+8 adds 13 hours.
     * getRawOffset ignores daylight saving, so callers choose GMT-4 or GMT-5 themselves. The
     * result is formatted in the format's own time zone, which is the device default for the
     * formats built in this class.
     */
    public String dateTransformBetweenTimeZone(Date dateObj, DateFormat sdf, TimeZone sourceTimeZone, TimeZone targetTimeZone) {

        Long targetTime = dateObj.getTime() - sourceTimeZone.getRawOffset() + targetTimeZone.getRawOffset();
        return getTime(new Date(targetTime), sdf);
    }

    public String getTime(Date dateObj, DateFormat sdf) {
        return sdf.format(dateObj);
    }

    private void setTechnicalType(String type) {
        if (type != null && mKlineView != null) {
            // The string must be the exact name of a TechnicalIndicatorType constant, or valueOf
            // throws.
            QwKlineView.TechnicalIndicatorType enumType = QwKlineView.TechnicalIndicatorType.valueOf(type);
            mKlineView.setTechnicalIndicatorType(enumType);
        }
    }

    /**
     * Persists the choice under "qii_kline_mode" as "0" or "1" and records it in mCurKlineMode. It
     * has no effect before a K-line view exists, and any other string is ignored. The change is
     * applied when the next K-line page arrives.
     */
    private void setKlineMode(String type) {

        if (mKlineView != null){
            if ("CANDLE_FORWARD".equals(type)) {
                AppConfig.setConfig("qii_kline_mode", "0");
                mCurKlineMode = 0;
            } else if ("CANDLE_ORIGINAL".equals(type)) {
                AppConfig.setConfig("qii_kline_mode", "1");
                mCurKlineMode = 1;
            }
        }
    }

    //显示十字线
    @JSMethod
    public void showFocusLine(Map map) {

        if (mKlineView != null && mKlineView.getVisibility() == View.VISIBLE) {
            mKlineView.doFocusEvent();
        } else if (mQwTrendView != null && mQwTrendView.getVisibility() == View.VISIBLE) {
            mQwTrendView.showCursor();
        } else if(mQw5DayTrendView != null && mQw5DayTrendView.getVisibility() == View.VISIBLE) {
            mQw5DayTrendView.showCursor();
        } else if(m5DayTrendView != null && m5DayTrendView.getVisibility() == View.VISIBLE) {
            m5DayTrendView.getmQwTrendView().showCursor();
        }
    }

    //隐藏十字线
    @JSMethod
    public void hideFocusLine() {
        if (mKlineView != null && mKlineView.getVisibility() == View.VISIBLE) {
            mKlineView.undoFocusEvent();
        } else if (mQwTrendView != null && mQwTrendView.getVisibility() == View.VISIBLE) {
            mQwTrendView.hideCursor();
        } else if(mQw5DayTrendView != null && mQw5DayTrendView.getVisibility() == View.VISIBLE) {
            mQw5DayTrendView.hideCursor();
        } else if(m5DayTrendView != null && m5DayTrendView.getVisibility() == View.VISIBLE) {
            m5DayTrendView.getmQwTrendView().hideCursor();
        }
    }

    /**
     * Only the first non-null widget, in this order, receives the flag. Any widget created
     * afterwards reads chartLongpress when it is built.
     */
    private void setChartLongpress(boolean able) {
        if (mKlineView != null) {
            mKlineView.setChartLongClickable(able);

        } else if (mQwTrendView != null) {
            mQwTrendView.setChartLongClickable(able);
        } else if(mQw5DayTrendView != null) {
            mQw5DayTrendView.setChartLongClickable(able);
        } else if(m5DayTrendView != null) {
            m5DayTrendView.getmQwTrendView().setChartLongClickable(able);
        }
    }

    /**
     * The runnable last posted by the intraday listener. It is null when none is pending.
     */
    private Runnable sendEventRun;
}
