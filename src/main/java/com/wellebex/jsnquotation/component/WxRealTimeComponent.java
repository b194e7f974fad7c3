/*
 * Shows a real-time quote panel for one stock as a Weex component, inside a plain LinearLayout
 * host view. Setting stockcode and codetype builds a QWStockRealtimeWidget. Its upper and lower
 * field lists come from the first "reportForm" entry of the "stock_detail" GMU config whose
 * markets match the stock, or from built-in lists chosen by stock kind when no entry matches.
 * Snapshot data is then turned into a Realtime and pushed to that widget, so code and type must be
 * set first. Opening or closing the lower block fires an "hsclick" event carrying the new height.
 */
package com.wellebex.jsnquotation.component;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.widget.QWStockRealtimeWidget;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实时行情相关
 */
public class WxRealTimeComponent extends WXComponent {

    /**
     * Host view returned to Weex; initData clears it and adds a fresh widget each time it runs.
     */
    private LinearLayout mView;
    /**
     * Parsed once by getGmuCfg, from initComponentHostView; initData reads this field directly for
     * field lists and colors.
     */
    private GmuConfig mGmuConfig;
    /**
     * Holds the code, type and name written by the property setters; created anew in
     * initComponentHostView.
     */
    private Stock mStock;
    /**
     * Null until both stockcode and codetype are known, and rebuilt every time either of them
     * changes after that.
     */
    private QWStockRealtimeWidget mWidgetView;

    /**
     * 上半数据 item
     */
    private String[] upInfomation = {};

    /**
     * 下半数据 item
     */
    private String[] downInfomation = {};

    public WxRealTimeComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The stock and the config are prepared here because the setters and initData read both.
        mStock = new Stock();
        getGmuCfg(); //获取gmu配置
        mView = new LinearLayout(context);
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mView.setBaselineAligned(false);
        mView.setId(ResUtil.generateId());
        Log.d("WxRealTimeComponent", "initComponentHostView end");
        return mView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Known keys report success; any other key gets the result of the base class.
        boolean result = true;
        Log.d("WxRealTimeComponent", "setProperty, key=" + key);
        // The key is lower-cased, so "stockCode" and "STOCKCODE" both reach the same case.
        switch (key.toLowerCase()) {
            case "stockcode":
                setStockCode((String) param);
                break;
            case "codetype":
                setCodeType((String) param);
                break;
            case "stockname":
                setStockName((String) param);
                break;
            case "snapshotdata":
                // The raw object is passed on because handleData accepts both a JSONObject and a
                // JSON string.
                handleData(param);
                break;
            default:
                result = super.setProperty(key, param);
                break;
        }
        return result;
    }

    @WXComponentProp(name = "stockcode")
    public void setStockCode(String stockcode) {
        // A null input leaves the stock unchanged and skips the rebuild.
        String vaule = WXUtils.getString(stockcode, null);
        if (vaule != null) {
            mStock.setStockCode(vaule);
            // With only the code set, initData does nothing; the widget is built once codetype
            // arrives too, for example "600570" then "SS".
            initData();
        }
    }

    @WXComponentProp(name = "codetype")
    public void setCodeType(String codetype) {
        String vaule = WXUtils.getString(codetype, null);
        if (vaule != null) {
            mStock.setCodeType(vaule);
            initData();
        }
    }

    @WXComponentProp(name = "stockname")
    public void setStockName(String stockname) {
        String vaule = WXUtils.getString(stockname, null);
        if (vaule != null) {
            // The name is stored but does not trigger a rebuild.
            mStock.setStockName(vaule);
        }
    }

    @WXComponentProp(name = "snapshotdata")
    private void handleData(Object value) {
        // This is the fastjson JSONObject, unlike the org.json types used for the config.
        JSONObject snapshotdata;
        if (value instanceof JSONObject) {
            snapshotdata = (JSONObject) value;
        } else if (value instanceof String) {
            snapshotdata = WXUtils.getJSONObject((String) value);
        } else {
            Log.d("WxChartViewComponent", "hadnleData param is wrong type");
            return;
        }

        // An empty object and an unparsable string are both only logged, and the widget keeps its
        // earlier data.
        if (snapshotdata == null) {
            Log.w("WxRealTimeComponent", "param is null");
        } else if (snapshotdata.size() > 0) {
            // The quote key is "code.type" from the current stock, so stockcode and codetype
            // should be set before snapshot data arrives; mWidgetView only exists once both have
            // been set, so data sent earlier is dropped.
            if (mWidgetView == null) {
                Log.d("WxRealTimeComponent", "don't init finish");
                return;
            }
            // The quote key joins code and type with a dot, for example "600570.SS".
            Realtime realtimeObj = QuoteUtils.generateRealtimeFromDB(mStock.getStockCode() + "." + mStock.getCodeType(), snapshotdata.toString());
            // A new view model is made for each snapshot and handed to the widget in full.
            RealtimeViewModel mRealtimeViewModel = new RealtimeViewModel();
            mRealtimeViewModel.setRealtime(realtimeObj);
            mWidgetView.setRealtimeViewModel(mRealtimeViewModel);

            Log.d("WxRealTimeComponent", "handleData");
        } else {
            Log.d("WxRealTimeComponent", "param size is 0");
        }
    }

    private GmuConfig getGmuCfg() {
        // Only the first call parses the config; later calls return the cached object.
        if (mGmuConfig == null) {
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }
        return mGmuConfig;
    }

    private void initData() {
        // Both values are needed because the field lists and the market match depend on the code
        // type.
        if (mStock.getStockCode() != null && mStock.getCodeType() != null) {
            setUpAndDownInfomation(mStock);
            // The related block is opened only when there are lower fields and the stock is not a
            // fund; the default fund lists have no lower fields, so it stays closed for funds.
            boolean isOpenRelatedBlock = false;
            if (downInfomation != null) {
                if (downInfomation.length > 0) {
                    isOpenRelatedBlock = !QWQuoteBase.isFund(mStock);
                }
            }
            mWidgetView = new QWStockRealtimeWidget(getContext(), upInfomation, downInfomation, 3, isOpenRelatedBlock, Boolean.valueOf(true));

            // A fund product type also hides the related-block button, whatever the field lists
            // give.
            if (Stock.ProductType.PRODUCT_FUND == mStock.getProductType()) {
                mWidgetView.getStockRelatedBlockBtnLayout().setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWidgetView.setLayoutParams(params);
            // Both callbacks send "hsclick" with hsType "show" or "hide" and the height from
            // computeHeight, so the page can resize the component.
            mWidgetView.setDownInfoOnChange(new QWStockRealtimeWidget.IdownInfoBlockChange() {
                @Override
                public void onShow() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hsType", "show");
                    params.put("height", computeHeight(true));
                    fireEvent("hsclick", params);
                }

                @Override
                public void onHide() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hsType", "hide");
                    params.put("height", computeHeight(false));
                    fireEvent("hsclick", params);
                }
            });

            //添加视图
            mView.removeAllViews();
            // The earlier removeAllViews makes a rebuild replace the old widget instead of
            // stacking a second one.
            mView.addView(mWidgetView);
            // Name and value colors come from the config style keys; without a config the widget
            // keeps its own colors.
            if (mGmuConfig != null) {
                int keyColor = mGmuConfig.getStyleColor("stockFieldNameColor");
                int valColor = mGmuConfig.getStyleColor("stockFieldValueColor");
                mWidgetView.setStockFieldNameColor(keyColor);
                mWidgetView.setStockFieldValueColor(valColor);
            }
            // 初始化字段名后面的字符展示效果
            mWidgetView.initTextValueAndColor();
            if (isOpenRelatedBlock) {
                // 设置开启板块的点击
                mWidgetView.setIsOpenOnclick(true);
                mWidgetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * The collapsed height is 220; expanding adds the lower rows, at 44 dp each, scaled to a
     * 750-unit screen width. For example, 10 lower fields give 2 rows, or 88 dp; at 3x density
     * that is 264 px, and on a 1080 px screen 264*750/1080 = 183, so the height is 403.
     */
    private int computeHeight(boolean isShow) {
        int h = 220;
        if (isShow) {
            // Ceiling division: 11 fields give 2 full rows plus 1, so 3 rows.
            int line = downInfomation.length / 5;
            if (downInfomation.length % 5 != 0) {
                line += 1;
            }
            // 展开的行高换算为 750 宽度下的尺寸
            h = GmuUtils.dip2px((Activity) getContext(), line * 44) * 750
                    / GmuUtils.getCurrScreenWidth((Activity) getContext()) + 220;

        }
        return h;
    }

    /**
     * 从gmu配置表逐条取出配置信息，对比该股票是否匹配，如果不匹配则取出默认配置信息
     *
     * @param stock       查询的股票信息
     * @param jsonArray 存放gmu配置表的数组
     * @return true 表示 gmu表中配置完全，无需再找默认配置，false 则需按照类型，找到该类型的默认配置
     */
    private boolean parseInfo(Stock stock, JSONArray jsonArray) {
        // Scans reportForm entries in order, and the first entry whose markets match the stock
        // wins. Up to 6 fields all go to the upper list with an empty lower list; otherwise the
        // first 6 go up and the rest go down. For example, 8 fields give 6 up and 2 down. An
        // exception ends the scan and the current isExist is returned.
        int len;
        boolean isExist = false;
        if (jsonArray == null) {
            return isExist;
        }
        len = jsonArray.length();
        try {
            for (int i = 0; i < len; i++) {
                Object tmp = jsonArray.get(i);
                // Skips Java nulls and JSON null entries, whose string form is "null".
                if (tmp != null && !tmp.toString().equals("null")) {
                    org.json.JSONObject reportObj = (org.json.JSONObject) tmp;
                    JSONArray reportMarkes = reportObj.getJSONArray("markets");
                    // With optimization false, the matching is by prefix of the code type.
                    isExist = checkQuoteMarketExist(stock, reportMarkes,false);
                    if (isExist) {
                        JSONArray reportFields = reportObj.getJSONArray("fields");
                        if (reportFields != null) {
                            int length = reportFields.length();
                            if (length <= 6) {
                                upInfomation = new String[length];
                                for (int j = 0; j < length; j++) {
                                    String field = (String) reportFields.get(j);
                                    String fieldValue = QWStockRealtimeWidget.getFieldValue(field);
                                    upInfomation[j] = fieldValue;
                                }
                                downInfomation = new String[0];
                                break;
                            } else {
                                upInfomation = new String[6];
                                for (int j = 0; j < 6; j++) {
                                    String field = (String) reportFields.get(j);
                                    String fieldValue = QWStockRealtimeWidget.getFieldValue(field);
                                    upInfomation[j] = fieldValue;
                                }
                                downInfomation = new String[length - 6];
                                for (int j = 0; j < length - 6; j++) {
                                    String field = (String) reportFields.get(j + 6);
                                    String fieldValue = QWStockRealtimeWidget.getFieldValue(field);
                                    downInfomation[j] = fieldValue;
                                }
                            }
                        }
                        // Reached when a matching entry has more than 6 fields or no fields;
                        // either way the first match ends the search.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * 设置上下字段都是什么
     *
     * @param stock 股票信息
     */
    public void setUpAndDownInfomation(Stock stock) {
        // The config path is tried first; the default lists are used when there is no config, no
        // reportForm, no matching entry, or an exception.
        JSONArray mGumReportFormArray;
        if (mGmuConfig != null) {
            org.json.JSONObject gmuConfigObj = mGmuConfig.getConfig();
            try {
                if (gmuConfigObj.has("reportForm")) {
                    mGumReportFormArray = gmuConfigObj.getJSONArray("reportForm");
                    if (mGumReportFormArray != null) {
                        if (parseInfo(stock,mGumReportFormArray)) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setDefaultRealtime(stock);
    }

    /**
     * The checks run in this order, so a stock that fits several kinds takes the first branch it
     * matches, such as US before fund. Every branch gives 6 upper fields; the lower list has 0 to
     * 11.
     */
    private void setDefaultRealtime(Stock stock) {
        // 美股
        if (QWQuoteBase.isUsStock(stock)) {
            upInfomation = new String[]{"开盘", "最高","换手率", "成交额", "最低", "量比"};
            downInfomation = new String[]{"昨收", "内盘", "市盈率", "成交量", "52周最高", "振幅","外盘", "市净率", "总市值", "52周最低"};
        } else if (QWQuoteBase.isFuture(stock)) {
            //期货
            upInfomation = new String[]{"开盘", "最高", "持仓量","成交量","最低", "日增仓"};
            downInfomation = new String[]{"昨收", "振幅", "内盘","成交额","涨停", "昨结", "均价", "外盘", "量比", "跌停"};
        } else if (QWQuoteBase.isFund(stock)) {
            //基金
            upInfomation = new String[]{"开盘", "最高", "净值", "成交量", "最低", "溢价率"};
            downInfomation = new String[]{};
        } else if (QWQuoteBase.isHk(stock)) {
            // Hong Kong indexes use the same lists as the general index branch below.
            if (QWQuoteBase.isIndex(stock)) {
                upInfomation = new String[]{"开盘", "最高", "涨家数", "成交额", "最低", "跌家数"};
                downInfomation = new String[]{"昨收", "成交量", "振幅", "平家数", "总家数"};
            } else {
                //港股
                upInfomation = new String[]{"开盘", "最高","换手率", "成交额", "最低", "量比"};
                downInfomation = new String[]{"昨收", "内盘", "市盈率","成交量", "52周最高", "振幅","外盘", "市净率", "总市值","52周最低","每手"};
            }
        } else if (QWQuoteBase.isIndex(stock)) {
            upInfomation = new String[]{"开盘", "最高", "涨家数", "成交额", "最低", "跌家数"};
            downInfomation = new String[]{"昨收", "成交量", "振幅", "平家数", "总家数"};
        } else {
            // A股
            upInfomation = new String[]{"开盘", "最高", "换手率", "成交额", "最低", "量比"};
            downInfomation = new String[]{"昨收", "内盘", "市盈率", "流通市值", "涨停", "振幅", "外盘", "成交量", "总市值", "跌停"};
        }
    }

    /**
     * 检查行情市场是否存在。
     * @param markets 待检查的行情列表
     * @return 股票所属市场是否在列表中
     */
    private boolean checkQuoteMarketExist(Stock stock, JSONArray markets, boolean optimization) throws JSONException {
        // Requires a non-null code type, which initData guarantees. SS and SZ are mapped to XSHG
        // and XSHE first. Each market is upper-cased and compared: by prefix normally, or by exact
        // case-insensitive match in optimization mode.
        if (markets != null) {
            int len = markets.length();
            String codeType = stock.getCodeType();
            // For example, "SS" becomes "XSHG", so a markets entry "xshg" matches after
            // upper-casing.
            if (codeType.equals("SS")) {
                codeType = "XSHG";
            } else if (codeType.equals("SZ")) {
                codeType = "XSHE";
            }

            for (int i = 0; i < len; i++) {
                String market = (String) markets.get(i);
                market = market.toUpperCase();
                if (optimization) {
                    // In optimization mode, a type with three or more dot parts is cut to its
                    // first two, for example "A.B.C" to "A.B".
                    String[] amount = codeType.split("\\.");
                    if (amount.length >= 3) {
                        codeType = amount[0] + "." + amount[1];
                    }
                    if (!TextUtils.isEmpty(market) && codeType.equalsIgnoreCase(market)) {
                        return true;
                    }
                } else {
                    // Empty market entries are skipped, and the code type must start with the
                    // market text.
                    if (!TextUtils.isEmpty(market) && codeType.startsWith(market)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
