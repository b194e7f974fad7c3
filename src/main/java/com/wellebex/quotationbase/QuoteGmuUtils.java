package com.wellebex.quotationbase;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.quotationbase.item.TabItem;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 行情 GMU 配置的读取
 */
public class QuoteGmuUtils {
    private static final String TAG = "QuoteGmuUtils";
    // 行情首页各标签页的配置键
    public static final String KEY_SUB_VIEWS = "subViews";

    public QuoteGmuUtils(Context context) {
    }

    /**
     * 配置 config.subViews 中的各标签页（TabItem 的字段名即配置中的键）；没有配置时为空
     */
    public ArrayList<TabItem> getQuoteSubViewsSettings(GmuConfig gmuConfig) {
        JSONArray subViews = gmuConfig == null || gmuConfig.getConfig() == null ? null
                : gmuConfig.getConfig().optJSONArray(KEY_SUB_VIEWS);
        if (subViews == null) {
            return new ArrayList<>();
        }
        try {
            return new Gson().fromJson(subViews.toString(), new TypeToken<ArrayList<TabItem>>() {
            }.getType());
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "subViews: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 行情表格用 GMU 样式：headerBackgroundColor 为表头底色，stockNameColor、stockCodeColor 为固定列中名称、代码的颜色；
     * 未配置的保持默认
     */
    public static void setScollTableViewGmuStyle(QwScrollTableListWidget tableView, GmuConfig gmuConfig) {
        int headerBackgroundColor = gmuConfig.getStyleColor("headerBackgroundColor");
        if (headerBackgroundColor != Integer.MIN_VALUE) {
            tableView.getmScrollTableListHeadWidget().setBackgroundColor(headerBackgroundColor);
        }
        int stockNameColor = gmuConfig.getStyleColor("stockNameColor");
        if (stockNameColor != Integer.MIN_VALUE) {
            tableView.setStockNameColor(stockNameColor);
        }
        int stockCodeColor = gmuConfig.getStyleColor("stockCodeColor");
        if (stockCodeColor != Integer.MIN_VALUE) {
            tableView.setStockCodeColor(stockCodeColor);
        }
    }
}
