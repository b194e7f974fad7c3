/*
 * Hosts a candlestick chart inside a Weex page and keeps it in step with the properties the page
 * pushes. Code type, stock code and chart type fill a shared Stock and a period, and once all
 * three are present initData builds a fresh KlineViewModel and binds it to the view. Later
 * "klinedata" payloads are parsed into bars and loaded into that model, or are dropped with a log
 * if they arrive first. Touching a bar fires "showline" with labels, formatted values and colours,
 * shifting US-market times to UTC+8 when the main config asks for it, and releasing fires
 * "hideline".
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.widget.QwKlineView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXDataStructureUtil;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** k线图组件 **/
public class WxKlineViewComponent extends WXComponent {
    protected QwKlineView mKlineView;
    /**
     * Replaced by initData each time the stock identity or period changes, and null until code
     * type, stock code and a period are all set, so handleData relies on the same guard before
     * touching it.
     */
    protected KlineViewModel mKlineViewModel;
    /**
     * Lazily loaded "stock_detail" config, whose localTimeZone value decides in initData whether a
     * US stock's axis is drawn in Beijing time.
     */
    private GmuConfig mGmuConfig;
    /**
     * Looked up from DataCenterFactory for the current stock at the end of initData.
     */
    protected IDataCenter mDataCenter;

    /**
     * 是否是横屏
     */
    private boolean mIsLandscape = false;

    /**
     * 股票码表
     */
    private Stock mStock;

    /**
     * Cleared by handleData once a payload has been loaded into the model.
     */
    private boolean mIsKlineDataLoading;


    /**
     * 所选的Kline对应周期
     */
    protected int mPeroid = -1;
    /**
     * Mode the loaded bars belong to; handleData compares it with mCurKlineMode, clears the old
     * bars when the two differ and then copies the new mode in.
     */
    private int mKlineMode;
    /**
     * Mode last requested through the "klineMode" property, where CANDLE_FORWARD maps to 0 and
     * CANDLE_ORIGINAL to 1.
     */
    private int mCurKlineMode;
    /**
     * Main app config, read separately from mGmuConfig; its localTimeZone governs the time shown
     * in the focus tooltip for US stocks.
     */
    private GmuConfig mMainGmuConfig;

    public WxKlineViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The Stock must exist before any property arrives, because setProperty writes into it
        // directly.
        mStock = new Stock();
        getGmuCfg();
        mKlineMode = QuoteUtils.getKlineMode();
        // Both mode fields start equal, so the first payload does not clear an empty model.
        mCurKlineMode = mKlineMode;
        mKlineView = new QwKlineView(context);
        mKlineView.setShowLeftPrices(true);
        mKlineView.setShowLeftVolume(true);
        mKlineView.setKlineEvent(klineEvent);
        mKlineView.setEnableTouch(true);
        mKlineView.setShowFocusLine(true);
        // Axis labels are drawn inside the plot in portrait and outside in landscape; setLandscape
        // updates this later.
        mKlineView.setDrawAxisInside(!mIsLandscape);
        mKlineView.setISwitchtoLandscapeImple(new QwKlineView.ISwitchtoLandscape() {
            @Override
            public void clickToLandScape() {
                // Tapping the view's switch-to-landscape control only notifies the page, which
                // decides how to rotate.
                fireEvent("click", null);
            }
        });
        Log.d("WxKlineViewComponent", "initComponentHostView end");
        return mKlineView;
    }

    private QwKlineView.IKlineEvent onKlineEvent = new QwKlineView.IKlineEvent() {
        @Override
        public void onFocus(int focusIndex, KlineViewModel klineViewModel, QwKlineView qwKlineView) {
        }

        @Override
        public void onUnFocus(KlineViewModel klineViewModel, QwKlineView qwKlineView) {

        }

        @Override
        public void onLeftDataChanged(int leftDataSize, KlineViewModel klineViewModel, QwKlineView qwKlineView) {
            if (leftDataSize < 100 && !mIsKlineDataLoading) {
                mIsKlineDataLoading = true;
                ArrayList<StockKline.Item> klineItems = mKlineViewModel.getStockDatas();
                if (klineItems == null || klineItems.size() == 0) {
                    return;
                }
                StockKline.Item item = klineItems.get(0);
            }
        }

        @Override
        public void onKlineModeChanged(int klineMode) {

        }
    };

    @Override
    protected boolean setProperty(String key, Object param) {
        boolean result = true;
        Log.d("WxKlineViewComponent", "setProperty, key=" + key);
        switch (key.toLowerCase()) {
            case "codetype":
                String vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    mStock.setCodeType(vaule);
                    initData();
                }
                break;
            case "stockcode":
                vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    mStock.setStockCode(vaule);
                    initData();
                }
                break;
            case "stockname":
                vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    mStock.setStockName(vaule);
                }
                break;
            case "klinedata": {
                handleData(param);
                break;
            }
            case "charttype": {
                vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    setKlineType(vaule);
                    initData();
                }
                break;
            }
            case "techtype": {
                vaule = WXUtils.getString(param, null);
                // The value must be the exact name of a TechnicalIndicatorType constant, because
                // valueOf throws IllegalArgumentException otherwise; null is ignored.
                setTechnicalType(vaule);
                break;
            }
            case "landscape": {
                // A missing or unreadable value counts as portrait.
                boolean bool = WXUtils.getBoolean(param, false);
                setLandscape(bool);
                break;
            }
            case "klinemode": {
                vaule = WXUtils.getString(param, null);
                setKlineMode(vaule);
                break;
            }
            default:
                result = super.setProperty(key, param);
                break;
        }
        return result;
    }

    private void handleData(Object param) {
        // Accepts a fastjson object or a JSON string; any other type, an unparsable string or an
        // empty object is logged and ignored.
        com.alibaba.fastjson.JSONObject tmpParams;
        if (param instanceof com.alibaba.fastjson.JSONObject) {
            tmpParams = (com.alibaba.fastjson.JSONObject) param;
        } else if (param instanceof String) {
            tmpParams = WXUtils.getJSONObject((String) param);
        } else {
            Log.d("WxChartViewComponent", "hadnleData param is wrong type");
            return;
        }
        if (tmpParams == null) {
            Log.d("WxKlineViewComponent", "handleData param is null");
            return;
        }
        if (tmpParams.size() < 1) {
            Log.d("WxKlineViewComponent", "handleData param size is 0");
            return;
        }

        // Data that arrives before the stock and period are set is discarded, not queued, so the
        // page must resend it.
        if (mStock.getStockCode() != null && mStock.getCodeType() != null && mPeroid != -1) {
            if (tmpParams.size() > 0) {
                // The bars are rebuilt from the object's JSON text by QuoteUtils.
                ArrayList<StockKline.Item> data = QuoteUtils.generateKlineFromDB(tmpParams.toString()).getKlineDatas();
                if (mKlineMode != mCurKlineMode) {
                    // When the price mode has changed since the last load, the old bars are
                    // dropped so that modes are never mixed.
                    mKlineViewModel.setStockDatas(null);
                    mKlineMode = mCurKlineMode;
                }
                ArrayList<StockKline.Item> newData = null;
                int dataCount = 0;
                if (newData != null && newData.size() != 0) {
                    if (data != null && data.size() != 0 && newData.get(0).date != data.get(0).date) {
                        dataCount = data.size();
                        newData.addAll(0, data);
                    }
                } else {
                    newData = data;
                }
                // Moving averages of 5, 10 and 30 bars replace the single 5-bar average set in
                // initData once data is present.
                mKlineViewModel.setMA_PARAM(new int[]{5, 10, 30});
                mKlineViewModel.setStockDatas(newData);
                if (mKlineView != null) {
                    // dataCount is the number of bars placed in front of the existing ones.
                    // postInvalidate requests a redraw without needing the UI thread.
                    mKlineView.dataAdded(dataCount);
                    mKlineView.postInvalidate();
                }
                mIsKlineDataLoading = false;
            }
        } else {
            Log.d("WxKlineViewComponent", "don't init finish");
        }
    }

    /**
     * 设置横屏
     *
     * @param bool
     */
    private void setLandscape(boolean bool) {
        // The null check covers calls made before the host view has been created.
        mIsLandscape = bool;
        if (mKlineView != null) {
            mKlineView.setDrawAxisInside(!bool);
        }
    }


    private void setTechnicalType(String techType) {
        if (techType != null && mKlineView != null) {
            QwKlineView.TechnicalIndicatorType type = QwKlineView.TechnicalIndicatorType.valueOf(techType);
            mKlineView.setTechnicalIndicatorType(type);
        }
    }

    private void setKlineMode(String KlineMode) {
        // Does nothing before the view exists. Otherwise the choice is saved under
        // "qii_kline_mode" and only recorded here, and the next klinedata payload clears the bars
        // through the mode comparison; unknown strings are ignored.
        if (mKlineView != null) {
            if ("CANDLE_FORWARD".equals(KlineMode)) {
                AppConfig.setConfig("qii_kline_mode", "0");
                mCurKlineMode = 0;
            } else if ("CANDLE_ORIGINAL".equals(KlineMode)) {
                AppConfig.setConfig("qii_kline_mode", "1");
                mCurKlineMode = 1;
            }
        }
    }

    private void setKlineType(String type) {
        // Any unrecognised name falls back to the daily period, so a name such as "KLINE2MIN"
        // still yields PEROID_DAY and unblocks initData.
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
    }

    private void initData() {
        // All three identifiers must be set, and each pass builds a new model and binds it to the
        // view.
        if (mStock.getStockCode() != null && mStock.getCodeType() != null && mPeroid != -1) {
            mKlineViewModel = new KlineViewModel(mStock);
            mKlineViewModel.setStock(mStock);
            mKlineView.setData(mKlineViewModel);
            if (mGmuConfig != null) {
                // The Beijing-time axis is used only for a US stock whose stock_detail config sets
                // localTimeZone to "CCT". Every other case shows local time, and a JSON error
                // leaves the previous setting in place.
                if (QWQuoteBase.isUsStock(mStock)) {
                    try {
                        JSONObject gmuConfig = this.mGmuConfig.getConfig();
                        //当前终端时区（北京时间或本地时间）
                        if (gmuConfig.has("localTimeZone") && (gmuConfig.getString("localTimeZone").equals("CCT"))) {//CCT北京时间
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
            } else {
                mKlineView.setIsShowBjTime(false);
            }
            // A single 5-bar average until handleData supplies data and widens it to three
            // averages.
            int[] MA_PARAM = {5};
            mKlineViewModel.setMA_PARAM(MA_PARAM);

            mDataCenter = DataCenterFactory.getDataCenter(getContext(), mStock);
        }
    }

    private QwKlineView.IKlineEvent klineEvent = new QwKlineView.IKlineEvent() {
        @Override
        public void onFocus(int focusIndex, KlineViewModel klineViewModel, QwKlineView qwKlineView) {
            // Indices outside 0 to size minus 1 are ignored, so no event fires.
            if (focusIndex >= klineViewModel.getDataSize() || focusIndex < 0) {
                return;
            }
            Log.w("onFocus mFocusIndex=", focusIndex + "" + ",focusX=" + 1);
            String[] labels;
            String dataTime;
            String volume;
            String[] values;
            int[] colors;
            dataTime = klineViewModel.getDateTimeStr(focusIndex);
            // The first label is blank because its slot holds the date, not a price.
            labels = new String[]{"", "开", "高", "量", "收", "低", "幅"};
            // The model's getters read the bar at its current index, so the index is set before
            // every read.
            klineViewModel.setIndex(focusIndex);
            float lastClose;
            if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
                try {
                    JSONObject gmuConfig = mMainGmuConfig.getConfig();
                    if (gmuConfig.has("localTimeZone") && (gmuConfig.getString("localTimeZone").equals("CCT"))) { // CCT北京时间
                        SimpleDateFormat sdf, sdfshowtime;
                        // Intraday bars carry two spaces between date and time, as in yyyyMMdd
                        // HH:mm, while daily bars carry only yyyyMMdd. Either form is reformatted
                        // with slashes.
                        if (dataTime.contains("  ")) {
                            sdf = new SimpleDateFormat("yyyyMMdd  HH:mm");
                            sdfshowtime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
                        } else {
                            sdf = new SimpleDateFormat("yyyyMMdd");
                            sdfshowtime = new SimpleDateFormat("yyyy/MM/dd");
                        }
                        try {
                            Date date = sdf.parse(dataTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            TimeZone srcTimeZone = null;

                            // The US source offset is UTC-4 while the market's summer-time flag is
                            // positive and UTC-5 otherwise. With the fixed UTC+8 target, a 21:30
                            // bar shows as 09:30 the next day in summer and 10:30 in winter.
                            if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
                                srcTimeZone = TimeZone.getTimeZone("GMT-4");
                            } else {
                                srcTimeZone = TimeZone.getTimeZone("GMT-5");
                            }
                            TimeZone destTimeZone = TimeZone.getTimeZone("GMT+8");
                            dataTime = dateTransformBetweenTimeZone(cal.getTime(), sdfshowtime, srcTimeZone, destTimeZone);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The non-converted path only reformats the text; a parse failure leaves the raw
                // string shown.
                SimpleDateFormat sdf, sdfshowtime;
                if (dataTime.contains("  ")) {
                    sdf = new SimpleDateFormat("yyyyMMdd  HH:mm");
                    sdfshowtime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
                } else {
                    sdf = new SimpleDateFormat("yyyyMMdd");
                    sdfshowtime = new SimpleDateFormat("yyyy/MM/dd");
                }
                try {
                    Date date = sdf.parse(dataTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    dataTime = sdfshowtime.format(cal.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
                volume = QWFormatUtils.formatStockVolume(mStock, klineViewModel.getTotalDealAmount());
            } else {
                volume = QWFormatUtils.formatStockVolume(mStock, klineViewModel.getTotalDealAmount() / 1);
            }

            lastClose = klineViewModel.getClosePrice();
            // The previous bar's close is the reference; the first bar, which has none, compares
            // against its own close.
            if (focusIndex > 0) {
                klineViewModel.setIndex(focusIndex - 1);
                lastClose = klineViewModel.getClosePrice();
            }
            // The index is restored to the focused bar so that the values below are read from it
            // and not from the previous bar.
            klineViewModel.setIndex(focusIndex);
            if (QWQuoteBase.isFuture(mStock)) {
                volume = QWFormatUtils.formatBigNumber(klineViewModel.getTotalDealAmount());
                // A settlement below 0.00001 counts as absent, and the previous close stays the
                // reference.
                if (klineViewModel.getSettlement(focusIndex - 1) > 0.00001) {// 若结算价不为0
                    lastClose = klineViewModel.getSettlement(focusIndex - 1);
                }
            }

            // The order matches the labels: date, open, high, volume, close, low and change
            // percent.
            values = new String[]{dataTime,
                    QWFormatUtils.formatPrice(mStock, klineViewModel.getOpenPrice()),
                    QWFormatUtils.formatPrice(mStock, klineViewModel.getMaxPrice()),
                    volume,
                    QWFormatUtils.formatPrice(mStock, klineViewModel.getClosePrice()),
                    QWFormatUtils.formatPrice(mStock, klineViewModel.getMinPrice()),
                    klineViewModel.getUpDownPercentStr()};
            // Colours follow the label order of blank, open, high, volume, close, low, change.
            colors = new int[]{Color.BLACK,
                    QWColorUtils.getColor(klineViewModel.getOpenPrice(), lastClose),
                    QWColorUtils.getColor(klineViewModel.getMaxPrice(), lastClose),
                    Color.BLACK,
                    QWColorUtils.getColor(klineViewModel.getClosePrice(), lastClose),
                    QWColorUtils.getColor(klineViewModel.getMinPrice(), lastClose),
                    QWColorUtils.getColor(klineViewModel.getClosePrice(), lastClose),
            };

            // The page receives these arrays wrapped as { hsParams: { labels, values, colors } }.
            Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
            param.put("labels", labels);
            param.put("values", values);
            param.put("colors", colors);

            Map<String, Object> hsParams = new HashMap<>();
            hsParams.put("hsParams", param);
            fireEvent("showline", hsParams);
        }

        @Override
        public void onUnFocus(KlineViewModel klineViewModel, QwKlineView qwKlineView) {
            // Tells the page to remove the tooltip shown by "showline".
            fireEvent("hideline");
        }

        @Override
        public void onLeftDataChanged(int leftDataSize, KlineViewModel klineViewModel, QwKlineView qwKlineView) {

        }

        @Override
        public void onKlineModeChanged(int klineMode) {

        }
    };

    public GmuConfig getGmuCfg() {
        // Each config is fetched once and then reused; only the stock_detail config is returned.
        if (mGmuConfig == null) {
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }
        if (mMainGmuConfig == null) {
            mMainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        }
        return mGmuConfig;
    }


    /**
     * 获取不同时区的日期字符串
     *
     * @param sourceDate                   源日期，Date
     * @param formatter                    日期格式，DateFormat
     * @param sourceTimeZone               源时区
     * @param targetTimeZone               目标时区
     * @return
     */
    public String dateTransformBetweenTimeZone(Date sourceDate, DateFormat formatter, TimeZone sourceTimeZone, TimeZone targetTimeZone) {
        //1、取得原时区的偏移量
        int sourceRawOffset = sourceTimeZone.getRawOffset();

        //2、取得目标时区的偏移量
        int targetRawOffset = targetTimeZone.getRawOffset();

        //3、换算到目标时区的时间
        Long differenceTime = sourceDate.getTime() - sourceRawOffset + targetRawOffset;

        // Only raw offsets are applied. For GMT-5 to GMT+8 these are -18,000,000 and 28,800,000
        // ms, so the instant moves forward by 46,800,000 ms (13 h) before the formatter renders it
        // in its own zone.
        Date resultDate = new Date(differenceTime);
        return getTime(resultDate, formatter);
    }

    /**
     * 格式化时间
     *
     * @param date
     * @param formatter
     * @return
     */
    public String getTime(Date date, DateFormat formatter) {
        // Renders in the formatter's own time zone, which is the device default for the formatters
        // built in onFocus.
        return formatter.format(date);
    }

}
