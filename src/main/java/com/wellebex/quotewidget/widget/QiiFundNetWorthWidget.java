/*
 * Wraps a touchable fund net-value chart and feeds it a view model built from a net-value JSON
 * reply. The parser first finds the column indexes of trade_date and unit_net_value in "fields".
 * It then reads the rows stored under the key "<stock code>.<code type>", which means setStock
 * must be called before parsing. Every parse replaces the chart data, even when no rows survive,
 * and isNeedLoadFundNetWorthData reports whether the data is still empty.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockFundNetWorth;
import com.wellebex.quotewidget.viewmodel.FundNetWorthViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 基金净值控件：解析数据中心的净值应答（86666），画出单位净值走势图（QwFundNetWorthTouchableView）。
 */
public class QiiFundNetWorthWidget extends FrameLayout {
    private static final String TAG = "QiiFundNetWorthWidget";

    /**
     * Not called here; the implementation is handed to the chart view.
     */
    public interface ISwitchtoLandscape {
        void clickToLandScape();
    }

    private final QwFundNetWorthTouchableView mNetWorthView;
    private final FundNetWorthViewModel mViewModel = new FundNetWorthViewModel();
    private Stock mStock;
    /**
     * Stays true until a parse yields at least one row.
     */
    private boolean mNeedLoad = true;

    public QiiFundNetWorthWidget(Context context) {
        super(context);
        mNetWorthView = new QwFundNetWorthTouchableView(context);
        mNetWorthView.setViewModel(mViewModel);
        addView(mNetWorthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param showChart true 显示净值走势图
     */
    public void setViewType(boolean showChart) {
        mNetWorthView.setVisibility(showChart ? View.VISIBLE : View.GONE);
    }

    public void setStock(Stock stock) {
        mStock = stock;
        mNetWorthView.setStock(stock);
    }

    public void setIsDrawAxisInside(boolean inside) {
        mNetWorthView.setIsDrawAxisInside(inside);
    }

    public void setFundNetWorthEvent(QwFundNetWorthTouchableView.IFundNetWorthEvent event) {
        mNetWorthView.setEvent(event);
    }

    public void setEnableTouch(boolean enableTouch) {
        mNetWorthView.setEnableTouch(enableTouch);
    }

    public void setShowFocusLine(boolean show) {
        mNetWorthView.setShowFocusLine(show);
    }

    public void setISwitchtoLandscapeImple(ISwitchtoLandscape switchtoLandscape) {
        mNetWorthView.setSwitchtoLandscape(switchtoLandscape);
    }

    /** 还没有净值数据，需要向数据中心请求 */
    public boolean isNeedLoadFundNetWorthData() {
        return mNeedLoad;
    }

    /**
     * 解析净值应答 {"data":{"netvalue":{"fields":[trade_date,unit_net_value,…],"代码.代码类型":[[…],…]}}}，
     * 各行按日期从早到晚
     */
    public void parserFundNetWorth(JSONObject json) {
        ArrayList<StockFundNetWorth.Item> items = new ArrayList<>();
        try {
            JSONObject table = json.getJSONObject("data").getJSONObject("netvalue");
            JSONArray fields = table.getJSONArray("fields");
            // An index stays -1 when its field name is missing. Each row read with -1 then throws,
            // so that row is logged and skipped.
            int date = -1;
            int value = -1;
            for (int i = 0; i < fields.length(); i++) {
                if ("trade_date".equals(fields.getString(i))) {
                    date = i;
                } else if ("unit_net_value".equals(fields.getString(i))) {
                    value = i;
                }
            }
            // With no stock set, or no array under "code.type", there are no rows and the result
            // is empty.
            JSONArray rows = mStock == null ? null : table.optJSONArray(mStock.getStockCode() + "." + mStock.getCodeType());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                // The try is per row, so a bad row is skipped and the remaining rows are still
                // read.
                try {
                    JSONArray row = rows.getJSONArray(i);
                    items.add(new StockFundNetWorth.Item(row.getInt(date), (float) row.getDouble(value)));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "net value row " + i + ": " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "net value: " + e.getMessage());
        }
        // If nothing was parsed, the widget still reports that it needs loading, so the caller can
        // request again.
        mNeedLoad = items.isEmpty();
        // The list is set even when empty, so stale points are replaced.
        mViewModel.setFundNetWorthItems(items);
        mNetWorthView.setViewModel(mViewModel);
    }
}
