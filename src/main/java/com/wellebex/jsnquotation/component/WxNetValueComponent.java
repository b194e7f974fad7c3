/*
 * Wraps a fund net-worth chart widget as a Weex component. Code type, stock code and name are
 * written into one shared Stock, and "netvaluedata" payloads are converted from fastjson to
 * org.json and handed to the widget to parse once code and type are both set. Touching a point
 * fires "showline" with its date and unit net value, and releasing fires "hideline". The landscape
 * property switches the axis labels between inside and outside the plot.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockFundNetWorth;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.viewmodel.FundNetWorthViewModel;
import com.wellebex.quotewidget.widget.QiiFundNetWorthWidget;
import com.wellebex.quotewidget.widget.QwFundNetWorthTouchableView;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXDataStructureUtil;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;

public class WxNetValueComponent extends WXComponent {
    protected QiiFundNetWorthWidget mFundNetWorthView;

    /**
     * 是否是横屏
     */
    private boolean mIsLandscape = false;

    /**
     * 股票码表
     */
    private Stock mStock;

    public WxNetValueComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * The Stock created here is the same instance that setProperty later fills in and that
     * initData passes to the widget again.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mStock = new Stock();
        mFundNetWorthView = new QiiFundNetWorthWidget(getContext());
        mFundNetWorthView.setViewType(true);
        mFundNetWorthView.setStock(mStock);
        mFundNetWorthView.setIsDrawAxisInside(!mIsLandscape);
        mFundNetWorthView.setVisibility(View.VISIBLE);
        mFundNetWorthView.setFundNetWorthEvent(mInetValueEvent);
        mFundNetWorthView.setEnableTouch(true);
        mFundNetWorthView.setShowFocusLine(true);
        mFundNetWorthView.setISwitchtoLandscapeImple(new QiiFundNetWorthWidget.ISwitchtoLandscape() {
            @Override
            public void clickToLandScape() {
                // The page is told of the tap and decides how to rotate.
                fireEvent("click", null);
            }
        });
        Log.d("WxNetValueComponent", "initComponentHostView end");
        return mFundNetWorthView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        boolean result = true;
        Log.i("WxNetValueComponent", "setProperty, key=" + key);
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
            case "netvaluedata": {
                handleData(param);
                break;
            }
            case "landscape": {
                boolean bool = WXUtils.getBoolean(param, false);
                setLandscape(bool);
                break;
            }
            default:
                result = super.setProperty(key, param);
                break;
        }
        return result;
    }

    private void initData() {
        // Nothing is bound until both code and type are known; the order they arrive in does not
        // matter.
        if (mStock.getStockCode() != null && mStock.getCodeType() != null) {
            mFundNetWorthView.setStock(mStock);
            mFundNetWorthView.setVisibility(View.VISIBLE);
        }
    }

    private void handleData(Object param) {
        if (param == null) {
            Log.d("WxNetValueComponent", "handleData param is null");
            return;
        }
        // A string that fails to parse, parses to null or to an empty object is rejected here.
        if (param instanceof String) {
            JSONObject tmp = WXUtils.getJSONObject((String) param);
            if (tmp == null || tmp.size() < 1) {
                Log.d("WxChartViewComponent", "hadnleData param size is 0");
                return;
            }
        }
        // An empty object is rejected the same way as an empty string payload.
        if (param instanceof JSONObject && ((JSONObject)param).size() < 1) {
            Log.d("WxNetValueComponent", "handleData param size is 0");
            return;
        }

        // Data sent before the code and type are set is logged and dropped, so the page must send
        // it again.
        if (mStock.getStockCode() != null && mStock.getCodeType() != null) {
            try {
                // 字符串形式的数据需先解析
                JSONObject data = param instanceof String ? JSONObject.parseObject((String) param) : (JSONObject) param;
                if (data != null) {
                    // The widget's parser takes org.json objects, so the fastjson object is
                    // serialised and parsed again, and a JSONException from that step is only
                    // logged.
                    org.json.JSONObject result = new org.json.JSONObject(data.toJSONString());
                    mFundNetWorthView.parserFundNetWorth(result);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.d("WxNetValueComponent", "don't init finish");
        }
    }

    /**
     * 设置横屏
     *
     * @param bool
     */
    private void setLandscape(boolean bool) {
        // The null check allows the property to arrive before the host view exists.
        mIsLandscape = bool;
        if (mFundNetWorthView != null) {
            mFundNetWorthView.setIsDrawAxisInside(!bool);
        }
    }

    private QwFundNetWorthTouchableView.IFundNetWorthEvent mInetValueEvent = new QwFundNetWorthTouchableView.IFundNetWorthEvent() {

        @Override
        public void onUnFocus(FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView trendView) {
            // Tells the page to remove the tooltip.
            fireEvent("hideline");
        }

        @Override
        public void onFocus(int seletedIndex, FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView trendView) {
            // An index with no item sends no event at all.
            StockFundNetWorth.Item item = viewModel.getFundNetWorthItem(seletedIndex);
            if (item != null) {
                String dataTime = viewModel.getDateString(seletedIndex);
                String[] labels = new String[]{"", "净值"};
                String[] values = new String[]{dataTime,
                        QWFormatUtils.formatPrice(mStock, item.getUnitNetValue())
                };
                // Both arguments are equal, so the colour does not depend on the net value.
                int color = ColorUtils.getColor(1f, 1f);
                int[] colors = new int[]{Color.BLACK,
                        color
                };

                // The page receives { hsParams: { labels, values, colors } }, the same shape the
                // candlestick component sends.
                Map<String, Object> param = WXDataStructureUtil.newHashMapWithExpectedSize(3);
                param.put("labels", labels);
                param.put("values", values);
                param.put("colors", colors);

                Map<String, Object> hsParams = new HashMap<>();
                hsParams.put("hsParams", param);
                fireEvent("showline", hsParams);
            }
        }
    };
}
