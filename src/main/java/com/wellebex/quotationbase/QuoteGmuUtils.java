/*
 * Reads quote settings from a GmuConfig and builds fixed tab configurations. The tab list comes
 * from the config's subViews array mapped by Gson onto TabItem, table colours come from the
 * config's style, and the two connect topic tabs are assembled in code from the same TabItem
 * types. Each topic tab holds a balance view followed by two rank lists.
 */
package com.wellebex.quotationbase;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.quotationbase.item.TabItem;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.quotewidget.utils.QWQuoteBase;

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
        // A null config, a missing config object, or a subViews entry that is missing or not an
        // array all end in an empty list, so callers never get null.
        JSONArray subViews = gmuConfig == null || gmuConfig.getConfig() == null ? null
                : gmuConfig.getConfig().optJSONArray(KEY_SUB_VIEWS);
        if (subViews == null) {
            return new ArrayList<>();
        }
        try {
            // The org.json array is turned back into text for Gson; an entry whose shape does not
            // fit TabItem throws JsonParseException, and then the whole list is dropped, not just
            // that entry.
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
        // Integer.MIN_VALUE marks a colour that is not configured, so each style is applied only
        // when set; gmuConfig must not be null here.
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

    /**
     * 沪港通专题：沪港通额度，沪股通、港股通（沪深港通标的）涨幅榜
     */
    public static TabItem getShangHaiTongConfig() {
        return getConnectConfig("沪港通", "HLHGTBalanceView", "沪股通", new String[]{"XSHG.esa"});
    }

    /**
     * 深港通专题：深港通额度，深股通、港股通（沪深港通标的）涨幅榜
     */
    public static TabItem getShengangTongConfig() {
        return getConnectConfig("深港通", "HLSGTBalanceView", "深股通", new String[]{"XSHE.esa", "XSHE.es.smse", "XSHE.es.gem"});
    }

    /**
     * Builds three widgets in order: a custom balance view named name + "额度", a rank list named
     * north + "涨幅榜" over northMarkets, and a "港股通涨幅榜" list over XHKG-M. For "深港通" the first widget
     * is named "深港通额度" and the second "深股通涨幅榜".
     */
    private static TabItem getConnectConfig(String name, String balanceView, String north, String[] northMarkets) {
        TabItem tabItem = new TabItem();
        tabItem.name = name;
        tabItem.widgetItems = new ArrayList<>();
        TabItem.WidgetItem balance = new TabItem.WidgetItem();
        balance.name = name + "额度";
        balance.display = new TabItem.Display();
        balance.display.className = balanceView;
        balance.display.displayType = "custom";
        tabItem.widgetItems.add(balance);
        tabItem.widgetItems.add(getConnectRankList(north + "涨幅榜", northMarkets));
        tabItem.widgetItems.add(getConnectRankList("港股通涨幅榜", new String[]{"XHKG-M"}));
        return tabItem;
    }

    // 沪深港通标的按涨跌幅排的前 10 只，"更多"打开股票排行
    private static TabItem.WidgetItem getConnectRankList(String name, String[] markets) {
        TabItem.WidgetItem item = new TabItem.WidgetItem();
        item.name = name;
        item.display = new TabItem.Display();
        item.display.className = "HLQuoteList";
        item.dataSource = new TabItem.DataSource();
        item.dataSource.action = "getRankList";
        // Each list asks getRankList for 10 stocks sorted by price change percent, descending,
        // limited by the connect special marker; count and the marker are given as text because
        // RanklistParam holds them as Strings.
        TabItem.RanklistParam param = new TabItem.RanklistParam();
        param.markets = markets;
        param.sortId = "COL_PRICE_CHANGE_PERCENT";
        param.orderType = "desc";
        param.count = "10";
        param.specialMarker = String.valueOf(QWQuoteBase.SPECIAL_MARKER_CONNECT);
        item.dataSource.ranklistParam = param;
        item.actionPage = new TabItem.ActionPage();
        item.actionPage.name = "stock_rank";
        return item;
    }
}
