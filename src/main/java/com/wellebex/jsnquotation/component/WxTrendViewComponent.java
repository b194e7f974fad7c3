/*
 * Hosts intraday and five-day price trend charts inside a Weex component and reports chart touches
 * to the page as events. Page properties fill in a Stock and a chart type, and once stock code,
 * code type and chart type are all known, initData creates or reveals the matching chart view in
 * one LinearLayout and hides the others. Trend and snapshot payloads go through handleData into
 * shared view models. Snapshot data also replaces the Stock and sets its previous close and the
 * per-lot size that the focus listeners read. Focusing a chart fires showline with label, value
 * and color arrays, unfocusing fires hideline, and a tap fires click.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;
import com.wellebex.quotewidget.widget.Qii5DayTrendWidget;
import com.wellebex.quotewidget.widget.Qw5DayTrendViewTouchable;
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
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXDataStructureUtil;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WxTrendViewComponent extends WXComponent{
    /**
     * Created on the first showTrend call and then reused. Other calls only toggle its visibility.
     */
    protected QwTrendViewTouchable mQwTrendView;//分时视图
    /**
     * Used for stocks that are not US, index, HK or block. It is created once by show5DayTrend.
     */
    protected Qii5DayTrendWidget m5DayTrendView;//5日图腾
    /**
     * Used for US, index, HK and block stocks. It is created once by show5DayTrend.
     */
    protected Qw5DayTrendViewTouchable mQw5DayTrendView;//5日图腾
    /**
     * Parent of every chart view created so far. Views are added once and never removed, so
     * switching chart type only changes which child is visible.
     */
    private LinearLayout mView;
    private boolean mIsChangeMode = false;//这个由Compoent自己标记
    /**
     * Read when a chart view is created and pushed to existing views by setLandscape. Axes are
     * drawn inside the chart only in portrait.
     */
    private boolean mIsLandscape = false;//横竖屏默认竖屏，由父组件计算得到
    /**
     * Stays null until charttype arrives. While it is null, initData and handleData both return
     * early.
     */
    private String mTrendType;
    private Stock mStock;
    /**
     * Shares per lot, used as the divisor for focus volumes. It starts at 1 and snapshot data
     * resets it. Non-positive values are forced back to 1, so the division never uses zero.
     */
    private float mHand = 1;
    protected Realtime mStockRealtime;
    protected TrendViewModel mTrendViewModel;//分时模型
    protected TrendViewModel m5DayTrendViewModel;//5日图腾模型
    protected IDataCenter mDataCenter;
    protected ViewModel mRealtimeViewModel;
    private GmuConfig mGmuConfig;
    private GmuConfig mMainGmuConfig;
    /**
     * Five-day trend data is only stored and shown while this is false.
     */
    private Boolean isNeedReplaced = false; //标记5日图腾是否需要置换

    public WxTrendViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // Properties write into this Stock, so it must exist before setProperty runs. Snapshot
        // data later swaps it for the stock carried by the realtime view model.
        mStock = new Stock();
        getGmuCfg();
        mView = new LinearLayout(context);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return mView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        String value;
        // Keys are lowercased, so camel-case names from the page match these cases. Handled keys
        // return true even when the value is null, and such a value is simply ignored.
        switch (key.toLowerCase()){
            case "stockcode":
                value = WXUtils.getString(param,null);
                if(value != null){
                    mStock.setStockCode(value);
                    // A chart is only built once code, code type and chart type are all set, so
                    // the properties can arrive in any order. Each later change rebuilds the
                    // display.
                    initData();
                }
                return true;
            case "codetype":
                value = WXUtils.getString(param,null);
                if(value != null){
                    mStock.setCodeType(value);
                    initData();
                }
                return true;
            case "stockname":
                value = WXUtils.getString(param,null);
                if(value != null){
                    mStock.setStockName(value);
                }
                return true;
            case "charttype":
                value = WXUtils.getString(param,null);
                if(value != null){
                    setType(value);
                    initData();
                }
                return true;
            case "snapshotdata":
                // The numbers select handleData's branches. 3 is realtime snapshot and 1 is trend
                // data.
                handleData(3,param);
                return true;
            case "trenddata":
                handleData(1,param);
                return true;
            case "landscape":
                boolean landscape = WXUtils.getBoolean(param, false);
                setLandscape(landscape);
                return true;
            default:
                return super.setProperty(key,param);
        }
    }
    /**
     * Loads the stock_detail and main configurations lazily and caches both. Only their
     * localTimeZone entries are read, to decide on Beijing time display.
     */
    private GmuConfig getGmuCfg(){
        if(mGmuConfig == null){
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }
        if(mMainGmuConfig == null){
            mMainGmuConfig=GmuManager.getInstance().getMainGmuConfig();
        }
        return mGmuConfig;
    }
    /**
     * Matching is case-sensitive. Any value other than the two exact constants, "trendline" for
     * example, falls back to TRENDLINE5DAY.
     */
    private void setType(String type){
        switch (type){
            case "TRENDLINE":
                mTrendType = type;
                break;
            case "TRENDLINE5DAY":
                mTrendType = type;
                break;
            default:
                mTrendType = "TRENDLINE5DAY";
        }
    }
    private void initData(){
        if(mStock.getStockCode() == null ||
                mStock.getCodeType() ==  null ||
                mTrendType == null){
            return;
        }
        if(mTrendType.equals("TRENDLINE5DAY")){
            show5DayTrend();
        }else {
            showTrend();
        }
        // mIsChangeMode is set on every successful rebuild, not only the first.
        mIsChangeMode = true;
    }
    /**
     * Hides both five-day views before revealing the intraday view. The intraday view is built and
     * wired to mTrendEvent and the click callback only once.
     */
    private void showTrend(){
        if(mQw5DayTrendView != null){
            mQw5DayTrendView.setVisibility(View.GONE);
        }
        if(m5DayTrendView != null){
            m5DayTrendView.setVisibility(View.GONE);
        }
        if(mQwTrendView == null){
            mQwTrendView = new QwTrendViewTouchable(getContext());
            //分时视图
            mView.addView(mQwTrendView);
            // Axes go inside the plot in portrait. In landscape, setLandscape flips this later.
            mQwTrendView.setIsDrawAxisInside(!mIsLandscape);
            mQwTrendView.setTrendEvent(mTrendEvent);
            mQwTrendView.setISwitchtoLandscapeImple(new QwTrendViewTouchable.ISwitchtoLandscape() {
                @Override
                public void clickToLandScape() {
                    fireEvent("click", null);
                }
            });
            mQwTrendView.setShowFocusLine(true);
        }

        // Beijing time is used only for US stocks whose stock_detail config says localTimeZone is
        // CCT. A JSONException leaves the previous flag unchanged. This check runs on every call,
        // unlike in show5DayTrend.
        if (mGmuConfig != null && QWQuoteBase.isUsStock(mStock)){
            try {
                JSONObject gmuConfigObj = mGmuConfig.getConfig();
                if(gmuConfigObj.has("localTimeZone") &&  gmuConfigObj.getString("localTimeZone").equals("CCT")) {//北京时间
                    mQwTrendView.setIsShowBjTime(true);
                }else{
                    mQwTrendView.setIsShowBjTime(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            mQwTrendView.setIsShowBjTime(false);
        }

        //设值模型
        mQwTrendView.setVisibility(View.VISIBLE);
        // mTrendViewModel may still be null if no trend data has arrived yet. handleData sets the
        // model again when data comes in.
        mQwTrendView.setTrendViewModel(mTrendViewModel);
    }

    /**
     * Picks the touchable five-day view for US, index, HK and block stocks and the widget variant
     * for all others. Each is created on first use only.
     */
    private void show5DayTrend() {
        if(mQwTrendView != null){
            mQwTrendView.setVisibility(View.GONE);
        }

        if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock)
                || QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)){
            if(mQw5DayTrendView == null){
                mQw5DayTrendView = new Qw5DayTrendViewTouchable(getContext());
                mView.addView(mQw5DayTrendView);
                // The Beijing-time flag is decided only when this view is created. A later change
                // of stock type or config does not update it.
                if (mGmuConfig != null && QWQuoteBase.isUsStock(mStock)){
                    try {
                        JSONObject gmuConfigObj = mGmuConfig.getConfig();
                        if(gmuConfigObj.has("localTimeZone") &&  gmuConfigObj.getString("localTimeZone").equals("CCT")) {//北京时间
                            mQw5DayTrendView.setIsShowBjTime(true);
                        }else{
                            mQw5DayTrendView.setIsShowBjTime(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    mQw5DayTrendView.setIsShowBjTime(false);
                }
                mQw5DayTrendView.setIsDrawAxisInside(!mIsLandscape);
                mQw5DayTrendView.setTrendEvent(m5DayTrendEvent);
                mQw5DayTrendView.setISwitchtoLandscapeImple(new Qw5DayTrendViewTouchable.ISwitchtoLandscape() {
                    @Override
                    public void clickToLandScape() {
                        fireEvent("click", null);
                    }
                });
                mQw5DayTrendView.setShowFocusLine(true);
            }
            mQw5DayTrendView.setVisibility(View.VISIBLE);
            mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
        }else {
            if(m5DayTrendView == null){
                m5DayTrendView = new Qii5DayTrendWidget(getContext());
                //5日图腾视图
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
            }
            m5DayTrendView.setVisibility(View.VISIBLE);
            // The widget's bid/offer list is hidden each time it is shown, if the widget has one.
            if(m5DayTrendView.getBidOfferList()!= null){
                m5DayTrendView.getBidOfferList().setVisibility(View.GONE);
            }
            m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
        }
    }

    //一个交易日的总分钟数
    private int computeTimes(TrendViewModel trendViewModel) {
        int allTime = 0;
        if (trendViewModel == null || trendViewModel.getTrendsCount() == 0) {
            return 0;
        }
        List<TradeTime> times = trendViewModel.getOpenCloseTime();
        for (TradeTime time : times) {

            int closeTime = time.getCloseTime();
            int openTime = time.getOpenTime();
            if (closeTime < openTime) {
                allTime += (closeTime / 100) * 60 + (24 - openTime / 100) * 60;
                allTime -= openTime % 100;
                allTime += closeTime % 100;
            } else if (closeTime >= openTime) {
                allTime += (closeTime / 100 - openTime / 100) * 60;
                allTime += (closeTime % 100 - openTime % 100);
            }
        }

        return allTime;

    }

    /**
     * Listener for the five-day view. It turns a focused index into a time label, price, change,
     * average and per-minute volume for the page.
     */
    private Qw5DayTrendViewTouchable.ITrendEvent m5DayTrendEvent = new Qw5DayTrendViewTouchable.ITrendEvent() {

        // Turns an HHMM string into "HH:mm" by putting a colon before the last two digits. For a
        // US stock whose main config has localTimeZone CCT, it also converts that time from US
        // Eastern to Beijing time. Inputs shorter than three characters are zero-padded first.
        private String diviedTime(String time) {
            String date;
            if (time.length() < 3) {
                time = ("000" + time).substring(time.length());
            }
            int flagIndex = time.length()-2;
            String head = time.substring(0, flagIndex);
            String tail = time.substring(flagIndex, time.length());
            date = head+":"+tail;
            if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)){
                try {
                    JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                    if(gmuConfigObj.has("localTimeZone") &&  gmuConfigObj.getString("localTimeZone").equals("CCT")) {//北京时间
                        // The parsed time falls on the formatter's default-zone epoch day. Only
                        // the HH:mm of the shifted instant is kept, so 15:00 in GMT-5 becomes
                        // 04:00, 13 hours later, and the day overflow is dropped.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        try {
                            java.util.Date datesdf = sdf.parse(date);

                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTime(datesdf);
                            TimeZone srcTimeZone,destTimeZone;

                            // A positive summer-time flag for the code type selects GMT-4 as the
                            // source zone, otherwise GMT-5. The target is fixed at GMT+8.
                            if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
                                srcTimeZone = TimeZone.getTimeZone("GMT-4"); // 夏令时
                            }else{
                                srcTimeZone = TimeZone.getTimeZone("GMT-5");
                            }

                            destTimeZone = TimeZone.getTimeZone("GMT+8");
                            date = dateTransformBetweenTimeZone(rightNow.getTime(),sdf,srcTimeZone,destTimeZone);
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


        // Inserts a colon before the last two characters without any time zone change. "1430"
        // gives "14:30" and "930" gives "9:30". Inputs of two characters or fewer are not padded,
        // so "5" gives "00:5".
        private String diviedTime2(String time) {
            String date = null;
            if (time.length()>2){
                int flagIndex = time.length()-2;
                String head = time.substring(0, flagIndex);
                String tail = time.substring(flagIndex, time.length());
                date = head+":"+tail;
            }else {
                date = "00:"+time;
            }
            return date;
        }


        // Same minute count as the outer computeTimes. The listener calls this copy.
        private int computeTimes(TrendViewModel trendViewModel) {
            int allTime = 0;
            if (trendViewModel == null || trendViewModel.getTrendsCount() == 0) {
                return 0;
            }
            List<TradeTime> times = trendViewModel.getOpenCloseTime();
            for (TradeTime time : times) {

                int closeTime = time.getCloseTime();
                int openTime = time.getOpenTime();
                if (closeTime < openTime) {
                    allTime += (closeTime / 100) * 60 + (24 - openTime / 100) * 60;
                    allTime -= openTime % 100;
                    allTime += closeTime % 100;
                } else if (closeTime >= openTime) {
                    allTime += (closeTime / 100 - openTime / 100) * 60;
                    allTime += (closeTime % 100 - openTime % 100);
                }
            }

            return allTime;

        }

        @Override
        public void onUnFocus(TrendViewModel trendViewModel, Qw5DayTrendViewTouchable trendView) {
            // Tells the page to hide the crosshair info line when focus leaves the chart.
            fireEvent("hideline");
        }

        @Override
        public void onFocus(int index, TrendViewModel sender, Qw5DayTrendViewTouchable trendView) {
            StockTrend.Item item = sender.getTrendItem(index);
            if (item != null) {
                // The change percentage depends on the previous close that snapshot data stored in
                // mStock.
                float lastClose = mStock.getPreClosePrice();
                float price = item.getPrice();
                float change = price - lastClose;
                String rose = QWFormatUtils.formatPercent(change / lastClose);
                float avgPrice = item.getWavg();
                float volume;
                // cycleTimeFlag is the number of minutes in one trading day. It marks where each
                // day's segment starts in the five-day item list.
                int cycleTimeFlag = computeTimes(m5DayTrendViewModel);
                // Item volumes are differenced against the previous item, except at index 0 and at
                // each day start. With 240 minutes, index 240 uses its raw volume, because
                // subtracting the prior day's last item would mix two days.
                if (index == 0 || cycleTimeFlag > 0 && index % cycleTimeFlag == 0) {
                    volume = item.getVol() / mHand;
                } else {
                    volume = (item.getVol() - sender.getTrendItem(index - 1).getVol()) / mHand;
                }
                // US and HK volumes are multiplied back by mHand, so they are shown in shares
                // rather than lots.
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)){
                    volume*=mHand;
                }
                String vol = QWFormatUtils.formatStockVolume(mStock, volume);
                int avgColor = ColorUtils.getColor(avgPrice, lastClose);
                // The display date is read as an eight-digit yyyyMMdd number. Characters 4-6 give
                // the month and the rest the day, so the label becomes MM-dd followed by the HH:mm
                // from diviedTime2.
                String date = new StringBuilder().append(sender.getTrendItem(index).getDay5TrendDipPlayDate()).append("").toString();
                date = date.substring(4,6)+"-"+date.substring(6,date.length());
                String realTime = new StringBuilder().append(sender.getTrendItem(index).getTime()).append("").toString();
                realTime = new StringBuilder().append(date).append(" ").append(diviedTime2(realTime)).toString();

                if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)){
                    try {
                        JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                        if(gmuConfigObj.has("localTimeZone") &&  gmuConfigObj.getString("localTimeZone").equals("CCT")) {//北京时间
                            // Parsing "MM-dd HH:mm" and shifting by 12 or 13 hours can cross
                            // midnight. In that case the formatted month-day advances as well, for
                            // example a 15:00 entry becomes 04:00 on the next day.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                            try {
                                java.util.Date datesdf = sdf.parse(realTime);

                                Calendar rightNow = Calendar.getInstance();
                                rightNow.setTime(datesdf);
                                TimeZone srcTimeZone,destTimeZone;

                                if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
                                    srcTimeZone = TimeZone.getTimeZone("GMT-4"); // 夏令时
                                }else{
                                    srcTimeZone = TimeZone.getTimeZone("GMT-5");
                                }

                                destTimeZone = TimeZone.getTimeZone("GMT+8");
                                realTime = dateTransformBetweenTimeZone(rightNow.getTime(),sdf,srcTimeZone,destTimeZone);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //判断是否跨天了
                int flagPositon =0;
                // Finds flagPositon, the first index of the last day segment. Full days are peeled
                // off while more than one day's worth of items remains. With 240 minutes and 1100
                // items it stops at 960. With exactly 960 items it stops at 720, because the loop
                // requires strictly more items than one day.
                int cycleTime =computeTimes(m5DayTrendViewModel);
                ArrayList<StockTrend.Item> item1 = m5DayTrendViewModel.getTrends().getItems();
                int postion = item1.size();
                // If cycleTime is 0, the loop is skipped and flagPositon stays 0, so every index
                // takes the time-only label below.
                while (cycleTime > 0 && postion>cycleTime){
                    flagPositon+=cycleTime;
                    postion-=cycleTime;
                }

                // Points in the latest day show time only, without the date. diviedTime repeats
                // the CCT conversion on its own, so the dated value computed above is discarded
                // for these indexes.
                if (index>=flagPositon&&index<=item1.size()){
                    realTime = diviedTime(new StringBuilder().append(sender.getTrendItem(index).getTime()).append("").toString());

                }


                String[] labels ;
                labels = new String[5];
                labels[0] = "";
                labels[1] = "价格";
                labels[2] = "涨跌";
                labels[3] = "均价";
                labels[4] = "成交量";
                // For index stocks the fourth column is relabeled and uses a fixed color constant
                // instead of comparing the average to the previous close.
                if (QWQuoteBase.isIndex(mStock)) {
                    labels[3] = "领先";
                    avgColor = 0xFFFF8F2D;
                }
                String[] values = new String[5];
                values[0] = realTime;
                values[1] = QWFormatUtils.formatPrice(mStock, price);
                values[2] = rose;
                values[3] = QWFormatUtils.formatPrice(mStock, avgPrice);
                values[4] = vol;

                int priceColor = ColorUtils.getColor(price, lastClose);
                // Colors match the five labels by position. Time and volume are black, price and
                // change use the price-versus-previous-close color, and the average uses avgColor.
                int colors[] = {0xff000000, priceColor, priceColor, avgColor, 0xff000000};
                Map<String, Object> hsParams = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                hsParams.put("labels", labels);
                hsParams.put("values", values);
                hsParams.put("colors", colors);
                Map<String,Object> params = new HashMap<>();
                // The page receives a single hsParams entry holding three parallel five-element
                // arrays: labels, values and colors.
                params.put("hsParams", hsParams);
                fireEvent("showline",params);

            }
        }

    };

    /**
     * Listener for the intraday view. It builds the same five-column showline payload as the
     * five-day listener, with no day segmentation.
     */
    private QwTrendViewTouchable.ITrendEvent mTrendEvent = new QwTrendViewTouchable.ITrendEvent() {

        @Override
        public void onFocus(int index, TrendViewModel sender, QwTrendViewTouchable trendView) {
            StockTrend.Item item = sender.getTrendItem(index);
            if (item != null) {
                float lastClose = mStock.getPreClosePrice();
                float price = item.getPrice();
                float change = price - lastClose;
                String rose = QWFormatUtils.formatPercent(change / lastClose);
                float avgPrice = item.getWavg();
                // Intraday items are differenced against the previous item, with no day
                // boundaries. Index 0 uses its own volume as is.
                float volume = index == 0 ? item.getVol() : item.getVol() - sender.getTrendItem(index - 1).getVol();
                volume/=mHand;
                //美股，港股分时成交量
                if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)){
                    // US and HK volumes end up undivided, so they are shown in shares. Other
                    // markets are shown per lot of mHand.
                    volume*=mHand;
                }
                String vol = QWFormatUtils.formatStockVolume(mStock, volume);
                int avgColor = ColorUtils.getColor(avgPrice, lastClose);
                String date = sender.getTime(index);

                if (mMainGmuConfig != null && QWQuoteBase.isUsStock(mStock)){
                    try {
                        JSONObject gmuConfigObj = mMainGmuConfig.getConfig();
                        if(gmuConfigObj.has("localTimeZone") &&  gmuConfigObj.getString("localTimeZone").equals("CCT")) {//北京时间
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            long timeStart =0;
                            try {
                                // If parsing fails, timeStart stays 0 and the time zone shift
                                // below still runs on that instant.
                                timeStart = sdf.parse(date).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            java.util.Date datemg = new Date(timeStart);
                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTime(datemg);
                            TimeZone srcTimeZone,destTimeZone;

                            if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
                                srcTimeZone = TimeZone.getTimeZone("GMT-4"); // 夏令时
                            }else{
                                srcTimeZone = TimeZone.getTimeZone("GMT-5");
                            }

                            destTimeZone = TimeZone.getTimeZone("GMT+8");
                            date = dateTransformBetweenTimeZone(rightNow.getTime(),sdf,srcTimeZone,destTimeZone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String[] labels;
                labels = new String[5];
                labels[0] = "";
                labels[1] = "价格";
                labels[2] = "涨跌";
                labels[3] = "均价";
                labels[4] = "成交量";
                if (QWQuoteBase.isIndex(mStock)) {
                    labels[3] = "领先";
                    avgColor = 0xFFFF8F2D;
                }
                String[] values = new String[5];
                values[0] = date;
                values[1] = QWFormatUtils.formatPrice(mStock, price);
                values[2] = rose;
                values[3] = QWFormatUtils.formatPrice(mStock, avgPrice);
                values[4] = vol;
                int priceColor = ColorUtils.getColor(price, lastClose);
                int colors[] = {0xff000000, priceColor, priceColor, avgColor, 0xff000000};

                Map<String, Object> hsParams = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                hsParams.put("labels", labels);
                hsParams.put("values", values);
                hsParams.put("colors", colors);
                Map<String,Object> params = new HashMap<>();
                params.put("hsParams", hsParams);
                fireEvent("showline",params);
            }
        }

        @Override
        public void onUnFocus(TrendViewModel sender,
                              QwTrendViewTouchable trendView) {
            fireEvent("hideline");

        }
    };

    /**
     * Parses a fastjson object or JSON string and routes it by type. Type 1 is trend data for the
     * current chart type, type 2 is five-day data regardless of chart type, and type 3 is a
     * realtime snapshot. Other param types, null, an empty object, or a call before stock code,
     * code type and chart type are set are logged and dropped.
     */
    private void handleData(int type, Object object) {
        com.alibaba.fastjson.JSONObject jsonObject = null;
        if(object instanceof com.alibaba.fastjson.JSONObject){
            jsonObject = (com.alibaba.fastjson.JSONObject) object;
        }else if (object instanceof String){
            jsonObject = WXUtils.getJSONObject((String) object);
        }else {
            Log.d("WxChartViewComponent","hadnleData param is wrong type");
            return;
        }

        if(jsonObject == null){
            Log.d("WxTrendViewComponent","hadnleData param is null");
            return;
        }
        if(jsonObject.size() <1){
            Log.d("WxTrendViewComponent","hadnleData param size is 0");
            return;
        }
        if(mStock.getStockCode() == null ||
                mStock.getCodeType() ==  null ||
                mTrendType == null){
            Log.d("WxTrendViewComponent","don't init finish ");
            return;
        }

        if( 1 == type){
            StockTrend.Data data = JSON.parseObject(jsonObject.toString(), StockTrend.Data.class);
            if("TRENDLINE".equals(mTrendType)){
                if (mTrendViewModel == null) {
                    mTrendViewModel = new TrendViewModel();
                    mTrendViewModel.setStock(mStock);
                }
                mTrendViewModel.setRealtime(mStockRealtime);
                // An incremental batch is merged when trends exist, the batch is non-empty, the
                // CRC matches, and the first stored time differs from the batch's first time. The
                // stored last item is removed before appending, so 120 stored items plus a 3-item
                // batch give 122. Anything else replaces the trends outright.
                if(mTrendViewModel.getTrends() != null && data.getItems()!=null && data.getItems().size()!=0
                        && mTrendViewModel.getTrends().getCrc()==data.getCrc() && mTrendViewModel.getTrendItem(0).getTime() != data.getItems().get(0).getTime()){
                    mTrendViewModel.getTrends().getItems().remove(mTrendViewModel.getTrendsCount()-1);
                    mTrendViewModel.getTrends().getItems().addAll(data.getItems());
                }else{
                    mTrendViewModel.setTrends(data);
                }
                // Creates the intraday view if initData has not, so the data always has a view to
                // draw on.
                if(mQwTrendView == null)
                {
                    showTrend();
                }
                mQwTrendView.setTrendViewModel(mTrendViewModel);

            }else if("TRENDLINE5DAY".equals(mTrendType)){
                if (m5DayTrendViewModel == null) {
                    m5DayTrendViewModel = new TrendViewModel();
                    m5DayTrendViewModel.setStock(mStock);
                }
                m5DayTrendViewModel.setRealtime(mStockRealtime);
                if (!isNeedReplaced) {
                    m5DayTrendViewModel.setTrends(data);
                    // This relies on show5DayTrend having created the view matching the stock's
                    // type. initData does that once code, code type and chart type are all set.
                    if (!QWQuoteBase.isUsStock(mStock) && !QWQuoteBase.isIndex(mStock)
                            && !QWQuoteBase.isHKStock(mStock) && !QWQuoteBase.isBlock(mStock)){
                        m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                    }else {
                        mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                    }
                }
            }
        }else if( 2 == type){//5日图腾
            StockTrend.Data data = JSON.parseObject(jsonObject.toString(), StockTrend.Data.class);
            if (m5DayTrendViewModel == null) {
                m5DayTrendViewModel = new TrendViewModel();
                m5DayTrendViewModel.setStock(mStock);
            }
            m5DayTrendViewModel.setRealtime(mStockRealtime);
            // Same five-day update as the type 1 branch, but it does not check mTrendType.
            if (!isNeedReplaced) {
                m5DayTrendViewModel.setTrends(data);
                if (!QWQuoteBase.isUsStock(mStock) && !QWQuoteBase.isIndex(mStock)
                        && !QWQuoteBase.isHKStock(mStock) && !QWQuoteBase.isBlock(mStock)){
                    m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                }else {
                    mQw5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
                }
            }


        }else if( 3 == type){
            // The realtime record is built from the JSON under the key "stockcode.codetype", so
            // mStock must already carry both parts.
            Realtime realtimeObj = QuoteUtils.generateRealtimeFromDB(mStock.getStockCode() + "." + mStock.getCodeType(), jsonObject.toString());
            mRealtimeViewModel = new RealtimeViewModel();
            mRealtimeViewModel.setRealtime(realtimeObj);
            if (mRealtimeViewModel != null)
            {
                // Replaces the Stock that properties filled in. Later name, previous close and
                // per-lot size updates go to this new object.
                mStock = mRealtimeViewModel.getStock();
            }

            mStockRealtime = realtimeObj;
            String stockName = mStockRealtime.getName();
            if (!TextUtils.isEmpty(stockName))
            {
                mStock.setStockName(stockName);
            }
            // Only the intraday model gets the new realtime here. The five-day model picks it up
            // when its next trend batch arrives.
            if (mTrendViewModel != null)
            {
                mTrendViewModel.setRealtime(mStockRealtime);
            }

            // Sets the previous close used by both focus listeners to compute change and colors.
            mStock.setPreClosePrice(realtimeObj.getPreClosePrice());
            if(QWQuoteBase.isUsStock(mStock)){
                if(realtimeObj.getTradeStatus() == 5){
                }
            }
            else if("1A0001".equals(mStock.getStockCode())
                    || "000001".equals(mStock.getStockCode())
                    || "2A01".equals(mStock.getStockCode())
                    || "399005".equals(mStock.getStockCode())
                    || "399006".equals(mStock.getStockCode())
                    || mStock.getProductType() == Stock.ProductType.PRODUCT_INDEX){
            }else{
                if (QWQuoteBase.isBlock(mStock)){
                }
            }
            RealtimeViewModel viewModel = new RealtimeViewModel();
            viewModel.setRealtime(realtimeObj);

            // US stocks take the per-hand amount and others take stocks per hand. Either way, a
            // zero or negative result is reset to 1.
            if (QWQuoteBase.isUsStock(mStock)){ //每手股数
                mHand = viewModel.getPerHandAmount();
            }else{
                mHand = viewModel.getStocksPerHand();
            }
            if (mHand<= 0) {
                mHand = 1;
            }

        }
    }

    /**
     * Pushes the orientation to every chart view created so far. Views created later read
     * mIsLandscape when they are built.
     */
    private void setLandscape(boolean landscape) {
        mIsLandscape =landscape;
        if (mQwTrendView != null) {
            mQwTrendView.setIsDrawAxisInside(!landscape);
        }
        if (m5DayTrendView != null) {
            m5DayTrendView.setIsDrawAxisInside(!landscape);
        }
        if(mQw5DayTrendView != null){
            mQw5DayTrendView.setIsDrawAxisInside(landscape?false:true);
        }

    }
    /**
     * Shifts the instant by the difference of the two raw offsets, then formats it with the
     * formatter's own zone. For GMT-5 to GMT+8 this adds 18,000,000 + 28,800,000 ms, which is 13
     * hours, so 9:30 becomes 22:30. Raw offsets ignore daylight rules, so the caller picks GMT-4
     * or GMT-5 itself.
     */
    public String dateTransformBetweenTimeZone(Date sourceDate, DateFormat formatter, TimeZone sourceTimeZone, TimeZone targetTimeZone){
        Long targetTime = sourceDate.getTime() - sourceTimeZone.getRawOffset() + targetTimeZone.getRawOffset();
        String dateStr = getTime(new Date(targetTime), formatter);
        return dateStr;
    }
    /**
     * Formats with the given formatter, whose own time zone decides the printed fields.
     */
    public String getTime(Date date,DateFormat formatter){
        String dateString = formatter.format(date);
        return dateString;
    }
}
