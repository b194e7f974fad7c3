/*
 * Plain data holders that gson fills from a tab's configuration, with no logic of their own. A tab
 * holds an ordered list of widget entries. Each entry combines a display description, a data
 * source and the page its "more" action opens. Readers branch on DataSource.action to decide which
 * of its three parameter objects applies.
 */
package com.wellebex.quotationbase.item;

import com.google.gson.JsonObject;
import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.Stock;

import java.util.ArrayList;

/**
 * 行情首页的一个标签页及其中各栏的配置，由 GMU 配置经 gson 解析（字段名即配置中的键）
 */
public class TabItem {
    public String name;
    public String id;
    // 可下拉刷新
    public boolean refreshEnable;
    // 新功能标记
    public boolean newFunctionFlag;
    public ArrayList<WidgetItem> widgetItems;

    /**
     * 一栏：显示方式、数据来源和"更多"打开的页面
     */
    public static class WidgetItem {
        public String name;
        public Display display;
        public DataSource dataSource;
        public ActionPage actionPage;
    }

    public static class Display {
        public String className;
        public String displayType;
        public DisplayParam param;
        /**
         * futureParam holds a list of tile configurations, each with its own markets, fields, sort
         * settings, block and action.
         */
        public FutrueDisplayParam futureParam;
    }

    public static class DisplayParam {
        public Stock[] stocks;
        public ActionButtonParam[] actionButtonParams;
    }

    public static class ActionButtonParam {
        public String buttonTitle;
    }

    public static class FutrueDisplayParam {
        public ArrayList<FutrueList> list;
    }

    /**
     * 期货、基金方块
     */
    public static class FutrueList {
        public String title;
        public String[] markets;
        public String market;
        /**
         * Kept as a parsed gson JsonObject, whereas RanklistParam.relatedIndex holds the same kind
         * of data as JSON text.
         */
        public JsonObject relatedIndex;
        public String[] fields;
        public String sortId;
        public BlockItem block;
        public String orderType;
        public String specialMarker;
        public String action;
    }

    /**
     * action 为 getRankList、getRealtime 或 getBlockStocks
     */
    public static class DataSource {
        public String action;
        public RanklistParam ranklistParam;
        public RealtimeParam realtimeParam;
        public BlockStocksParam blockStocksParam;
    }

    public static class RanklistParam {
        public String[] markets;
        public String orderType;
        public String sortId;
        public String count;
        public String specialMarker;
        public String pageTitle;
        // 字段列表的 JSON 文本
        public String fields;
        // 关联指数的 JSON 文本
        public String relatedIndex;
        public BlockItem blockItem;
    }

    public static class RealtimeParam {
        public Stock[] stocks;
    }

    public static class BlockStocksParam {
        public BlockItem block;
        /**
         * An int here, while RanklistParam.count is a string.
         */
        public int count;
    }

    public static class ActionPage {
        public String name;
        public String pageId;
        public String actionName;
        /**
         * The page opened by "more" reuses RanklistParam, so it takes the same parameter shape as
         * a getRankList data source.
         */
        public RanklistParam param;
    }
}
