/*
 * Shows a tabbed, sortable stock ranking table with an optional related-index summary row, and
 * reloads rows on tab switch, header sort, pull-down, page turn and timer tick. initConfig builds
 * one ViewConfig per configured tab and then lets the input parameters override every tab. The
 * current tab's ViewConfig, together with the shared sortType, sortOrder, pageSize and loadMode,
 * decides each request made by loadRankingStocksData. Each request is tagged with a key built from
 * those fields, and dataHandler renders only replies whose tag matches. A separate realtime
 * request fills the related-index row through realtimeHandler, and every load relies on onInitPage
 * having read the config, found the views and set pageSize.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotationbase.QuoteGmuUtils;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationbase.widget.refreshlist.QwRefreshListBodyWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListContentWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListHeadWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableRefreshListWidget;
import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.RankHeader;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.widget.QWStockRealtimeWidget;
import com.wellebex.quotewidget.widget.QwScrollNavigateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the timer callback so that onTimer reloads rows while the page is visible;
 * registration happens in onVisible and removal in onInVisible.
 */
public class RankFragment extends PageBaseFragment implements QWTimer.ITimerCallback {
    public static String getGMUName() {
        return "stock_rank";
    }

    /**
     * Assigned from tableView in setupRefreshListener; dataHandler uses it to scroll the content
     * and to call onRefreshComplete, and onInitPage uses it for the separator color.
     */
    private QwScrollTableRefreshListWidget refreshListWidget = null;

    /**
     * 股票数据模型列表
     */
    private List<RealtimeViewModel> stockModels = null;

    /**
     * Activity captured in onInitPage; used for density scaling in dataHandler, for clearing table
     * views and for the data center in loadRealtime2.
     */
    private Context context;

    /**
     * 头部排序
     */
    private int sortOrder = 0;
    /**
     * Current sort column and, in sortOrder above, its direction: 1 for "desc" and 0 otherwise,
     * with -1 arriving only from a header click as a reset request. Both start from tab 0 in
     * initConfig and are replaced on tab switch, header sort and loadCustomStockListData.
     */
    private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;

    /**
     * Reason for the current load. It is part of the request tag. Only Refresh renders with false
     * as the table flag, a TurnPage reply sets it back to General, and onTimer skips reloading
     * while TurnPage is pending.
     */
    private enum LoadMode {
        General, Sort, TurnPage, Refresh, SwitchMarket
    }

    /**
     * 当前页面条数
     */
    private int pageSize = 0;

    /**
     * Scrolling table that holds headers and rows; it must be found before buildTableHeaders runs,
     * because that method pushes the title to it.
     */
    private QwScrollTableListWidget tableView;
    private QwScrollNavigateView navigateView;

    /**
     * Index into viewConfigs of the selected tab; reset to 0 in initConfig and set from the
     * navigation header's string key in columnHeaderListener.
     */
    private int currentTabIndex;
    /**
     * One entry per tab, in the order of the config's "views" array; cleared and refilled by
     * initConfig.
     */
    private List<ViewConfig> viewConfigs = new ArrayList<ViewConfig>();

    /**
     * 自定义排行股票
     */
    private Stock[] customStocks = null;

    /**
     * 是否支持特殊标识
     */
    private boolean isSpecialMarkerEnabled = false;
    /**
     * Read from the config's "showSpecialTags" flag in onInitPage; it and isSpecialMarkerEnabled
     * are passed to every setScrollTableContent call.
     */
    private boolean showSpecialTags = false;
    /**
     * Set only when tabMenuStyle is "underline" and tabViewSelectedTextColor is present;
     * selectedTabTextColor then holds that raw color string for the navigation view.
     */
    private Boolean hasSelectedTabTextColor = false;
    private Boolean isUnderlineTabStyle = false;//是否是下划线样式的导航样式，默认是按钮样式
    private String selectedTabTextColor = "#000000";
    /**
     * When true, the next rendered reply scrolls content and header by a density-scaled offset and
     * clears the flag, so the scroll happens once.
     */
    private Boolean scrollToFirstColumn = false;

    //关联大盘信息
    private LinearLayout relateIndexContainer;
    /**
     * Summary row views for the related index, filled by realtimeHandler; extraParamsContainer and
     * its two views show up to two extra fields chosen in loadRankingStocksData.
     */
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView newPriceView;
    private TextView priceChangeView;
    private LinearLayout extraParamsContainer;
    private TextView extraParamView1;
    private TextView extraParamView2;

    /**
     * 自定义排行股票列表
     */
    public static final String RANK_CUSTOM_STOCKLIST = "rcsl";

      /**
       * Rebuilds viewConfigs from the arguments bundle. Tab entries from the config's "views"
       * array are read first. Each input parameter that is present then overrides that setting on
       * every tab, so an input "sortId" wins over any per-tab "sortId". A JSONException stops
       * parsing at that point and keeps whatever was read so far. The method ends by loading
       * custom stocks and setting the shared price colors.
       */
      private void initConfig() {
        currentTabIndex = 0;
        if (viewConfigs != null) {
            viewConfigs.clear();
        }
        Bundle bundle = this.getArguments();
        // mGmuConfig is assigned here, and every later config read in this class depends on this
        // call.
        mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
        if (mGmuConfig != null) {
            try {
                JSONArray tabArray = null;
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("views")) {
                    tabArray = mGmuConfig.getConfig().getJSONArray("views");
                }
                if (tabArray != null) {
                    // Each array entry becomes one tab. Keys missing from an entry keep the
                    // ViewConfig defaults, such as the four default markets and the seven default
                    // fields.
                    for (int i = 0; i < tabArray.length(); i++) {
                        JSONObject tabObj = tabArray.getJSONObject(i);
                        ViewConfig viewConfig = new ViewConfig();
                        if (tabObj.has("name")) {
                            viewConfig.setName(tabObj.getString("name"));
                        }
                        if (tabObj.has("markets")) {
                            JSONArray marketArray = tabObj.getJSONArray("markets");
                            String[] marketsArray = new String[marketArray.length()];
                            for (int m = 0; m < marketArray.length(); m++) {
                                marketsArray[m] = marketArray.getString(m);
                            }
                            viewConfig.setMarkets(marketsArray);
                        }
                        if (tabObj.has("block")) {
                            JSONObject blockObj = tabObj.getJSONObject("block");
                            String codeType = blockObj.getString("codeType");
                            String stockCode = blockObj.getString("stockCode");
                            BlockItem block = new BlockItem(stockCode, codeType);
                            viewConfig.setBlock(block);
                        }
                        if (tabObj.has("fields")) {
                            JSONArray fieldsArray = tabObj.getJSONArray("fields");
                            String[] fieldsStringArray = new String[fieldsArray.length()];
                            for (int m = 0; m < fieldsArray.length(); m++) {
                                fieldsStringArray[m] = fieldsArray.getString(m);
                            }
                            viewConfig.setFields(fieldsStringArray);
                        }

                        if(tabObj.has("relatedIndex")){
                            final JSONObject relatedIndexObj = tabObj.getJSONObject("relatedIndex");
                            viewConfig.setRelatedIndex(relatedIndexObj);
                        }

                        if (tabObj.has("sortId")) {
                            viewConfig.setSortType(QWQuoteBase.getSortType(tabObj.getString("sortId")));
                        }
                        // Only the exact string "desc" gives 1; "asc", "DESC" or any other value
                        // gives 0.
                        if (tabObj.has("orderType")) {
                            if (tabObj.getString("orderType").equals("desc")) {
                                viewConfig.setSortOrder(1);
                            } else {
                                viewConfig.setSortOrder(0);
                            }
                        }
                        if (tabObj.has("specialMarker")) {
                            viewConfig.setSpecialMarker(Integer.valueOf(tabObj.getString("specialMarker")));
                        }

                        if (viewConfigs != null) {
                            viewConfigs.add(viewConfig);
                        }
                    }
                    // The fragment's starting sort follows the first tab, because currentTabIndex
                    // was just reset to 0.
                    if (viewConfigs != null) {
                        sortType = viewConfigs.get(0).sortType;
                        sortOrder = viewConfigs.get(0).sortOrder;
                    }
                }

                if (mGmuConfig.getInputParams().has("markets") || mGmuConfig.getInputParams().has("qii_sorting_market_type")) {
                    // Markets come from a "markets" array or, without one, from a comma-separated
                    // "qii_sorting_market_type" string; for example "M1,M2" splits into the two
                    // entries "M1" and "M2". The same array is then set on every tab.
                    JSONArray array = mGmuConfig.getInputParams().has("markets") ? mGmuConfig.getInputParams().getJSONArray("markets") : new JSONArray(mGmuConfig.getInputParams().getString("qii_sorting_market_type").split(","));
                    if (array != null) {
                        int length = array.length();
                        String[] marketsArray = new String[length];
                        for (int i = 0; i < length; i++) {
                            marketsArray[i] = array.getString(i);
                        }
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                viewConfig.setMarkets(marketsArray);
                            }
                        }
                    }
                }

                if (mGmuConfig.getInputParams().has("block") || mGmuConfig.getInputParams().has("stocktype")) {
                    // Without a "block" object, an equivalent one is built from the "stocktype"
                    // and "stockCode" inputs. A tab with a block is loaded by block in
                    // loadRankingStocksData, ahead of its markets.
                    JSONObject blockObj = mGmuConfig.getInputParams().has("block") ? mGmuConfig.getInputParams().getJSONObject("block") : new JSONObject().put("codeType", mGmuConfig.getInputParams().getString("stocktype")).put("stockCode", mGmuConfig.getInputParams().getString("stockCode"));
                    if (blockObj != null) {
                        String codeType = blockObj.getString("codeType");
                        String stockCode = blockObj.getString("stockCode");
                        BlockItem block = new BlockItem(stockCode, codeType);
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                viewConfig.setBlock(block);
                            }
                        }
                    }
                }

              // Here relatedIndex is a string holding JSON. It is parsed into one object that
              // every tab shares, unlike the per-tab "relatedIndex" object read above.
              if (mGmuConfig.getInputParams().has("relatedIndex")) {
                String relatedIndexObj = mGmuConfig.getInputParams().getString("relatedIndex");
                JSONObject json = new JSONObject(relatedIndexObj);
                if (viewConfigs != null){
                  for (ViewConfig viewConfig : viewConfigs) {
                      viewConfig.setRelatedIndex(json);
                  }
                }

              }

                if (mGmuConfig.getInputParams().has("fields")) {
                    JSONArray array = mGmuConfig.getInputParams().getJSONArray("fields");
                    if (array != null) {
                        String[] marketsArray = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            String value = array.getString(i);
                            marketsArray[i] = value;
                        }
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                viewConfig.setFields(marketsArray);
                            }
                        }
                    }
                }

                // An empty sortId is ignored; otherwise it sets the shared sortType at once as
                // well as the sortType of every tab.
                if (mGmuConfig.getInputParams().has("sortId")) {
                    String sortId = mGmuConfig.getInputParams().getString("sortId");
                    if (!TextUtils.isEmpty(sortId)) {
                        sortType = QWQuoteBase.getSortType(sortId);
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                viewConfig.setSortType(sortType);
                            }
                        }
                    }
                }

                // Applies to every tab and also sets the shared sortOrder; as above, only "desc"
                // means 1.
                if (mGmuConfig.getInputParams().has("orderType")) {
                    String orderType = mGmuConfig.getInputParams().getString("orderType");
                    if (!TextUtils.isEmpty(orderType)) {
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                if (orderType.equals("desc")) {
                                    sortOrder = 1;
                                    viewConfig.setSortOrder(1);
                                } else {
                                    sortOrder = 0;
                                    viewConfig.setSortOrder(0);
                                }
                            }
                        }
                    }
                }

                // The value is a numeric string parsed with Integer.valueOf; it is kept in the
                // specialMarker field and copied to every tab.
                if (mGmuConfig.getInputParams().has("specialMarker")) {
                    String specialMarker = mGmuConfig.getInputParams().getString("specialMarker");
                    if (!TextUtils.isEmpty(specialMarker)) {
                        this.specialMarker = Integer.valueOf(specialMarker);
                        if (viewConfigs != null) {
                            for (ViewConfig viewConfig : viewConfigs) {
                                viewConfig.setSpecialMarker(this.specialMarker);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs even when the module config is absent; a non-empty custom list then takes over
        // every data load.
        parseCustomStocks(bundle);

        // Sets the app-wide rise, fall and stable price colors. Each color starts from a
        // QWColorUtils default and is replaced only if the main config's "standard" style holds a
        // parsable value, so a bad value keeps its default. If "standard" itself is missing,
        // getJSONObject throws and setPriceColor is skipped.
        try {
            int riseColor = QWColorUtils.COLOR_RED;
            int fallColor = QWColorUtils.COLOR_GREEN;
            int stableColor = QWColorUtils.COLOR_WHITE;
            //行情 用配置中的颜色
            JSONObject style = GmuManager.getInstance().getMainGmuConfig().getStyle();
            JSONObject jsonObject = style.getJSONObject("standard");
            if (jsonObject != null && jsonObject.has("riseColor")) {
                try {
                    riseColor = Color.parseColor(jsonObject.getString("riseColor"));
                } catch (Exception e) {
                }
            }
            if (jsonObject != null && jsonObject.has("fallColor")) {
                try {
                    fallColor = Color.parseColor(jsonObject.getString("fallColor"));
                } catch (Exception e) {
                }
            }
            if (jsonObject != null && jsonObject.has("stableColor")) {
                try {
                    stableColor = Color.parseColor(jsonObject.getString("stableColor"));
                } catch (Exception e) {
                }
            }
            QWColorUtils.setPriceColor(riseColor, fallColor, stableColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置滚动导航
     */
    private ArrayList<RankHeader> buildNavigationHeaders() {
        // Builds one navigation header per tab, keyed by the tab index as a string, which
        // columnHeaderListener parses back with Integer.parseInt. With zero or one tab it hides
        // the navigation view and returns an empty list. Because onInitPage makes the view visible
        // before calling this method, hiding it here takes effect.
        ArrayList<RankHeader> rankHeaders = new ArrayList<RankHeader>();
        if (mGmuConfig != null) {
            if (viewConfigs == null || viewConfigs.size() <= 1) {
                navigateView.setVisibility(View.GONE);
            } else {
                int fontColor = mGmuConfig.getStyleColor("tabViewTextColor");
                int selectedColor = mGmuConfig.getStyleColor("tabViewSelectedTextColor");
                for (int i = 0; i < viewConfigs.size(); i++) {
                    ViewConfig viewConfig = viewConfigs.get(i);
                    RankHeader rankHeader = new RankHeader(viewConfig.getName(), String.valueOf(i));
                    rankHeader.setHeadFontColor(fontColor);
                    rankHeader.setSelectedFontColor(selectedColor);

                    rankHeaders.add(rankHeader);
                }
            }
        }

        return rankHeaders;
    }

    // 表头缓存，切换标签页时置空重建
    private List<RankHeader> headers = null;

    /**
     * 构造表头
     */
    private List<RankHeader> buildTableHeaders() {

        // Headers are built once and cached until a tab switch sets headers to null. The list
        // always starts with two fixed name and code headers at indices 0 and 1, followed by one
        // header per field of the current tab, so the name and code content colors are set through
        // those two indices. Integer.MIN_VALUE from getStyleColor marks an unset color and is
        // never applied.
        if (headers == null) {
            int headerTextColor = Integer.MIN_VALUE;
            if(mGmuConfig != null) {
                headerTextColor = mGmuConfig.getStyleColor("headerTextColor");
            }
            headers = new ArrayList<RankHeader>();
            RankHeader stockNameHeader = new RankHeader(4098, "名称/代码", "", true, false, QWQuoteBase.SORT.NO, -1, headerTextColor);
            RankHeader stockCodeHeader = new RankHeader(4097, "名称/代码", "", true, false, QWQuoteBase.SORT.NO, -1, headerTextColor);
            headers.add(stockNameHeader);
            headers.add(stockCodeHeader);

            if (viewConfigs != null && viewConfigs.size() > currentTabIndex) {
                String[] fields = viewConfigs.get(currentTabIndex).getFields();
                for (int j = 0; j < fields.length; j++) {
                    String fieldName = fields[j];
                    // The last field whose sort type equals the current sortType becomes
                    // defaultSortName; if no field matches, the previous value stays.
                    if (QWQuoteBase.getSortType(fieldName) == sortType) {
                        defaultSortName = fieldName;
                    }
                    // Fields that cannot be sorted get gray header text instead of the configured
                    // header color.
                    RankHeader header = new RankHeader(QWQuoteBase.sortNametoSortIntvalue(fieldName), QWQuoteBase.sortNametoChineseName(fieldName), "", false, QWQuoteBase.isSupportSort(fieldName), QWQuoteBase.getSortType(fieldName), -1, QWQuoteBase.isSupportSort(fieldName) ? headerTextColor : Color.GRAY);
                    headers.add(header);
                }
            }

            if (mGmuConfig != null) {
                int fontColor = mGmuConfig.getStyleColor("headerTextColor");
                if (fontColor != Integer.MIN_VALUE) {
                    for (RankHeader rankHeader : headers) {
                        rankHeader.setHeadFontColor(fontColor);
                    }
                }

                int stockNameColor = mGmuConfig.getStyleColor("stockNameColor");
                if (stockNameColor != Integer.MIN_VALUE) {
                    headers.get(0).setContentFontColor(stockNameColor);
                }

                int stockCodeColor = mGmuConfig.getStyleColor("stockCodeColor");
                if (stockCodeColor != Integer.MIN_VALUE) {
                    headers.get(1).setContentFontColor(stockCodeColor);
                }
            }

            // 设置默认排序字段
            int key = 0;
            // The sort direction is set on the first header whose key matches the input sortId or,
            // without one, defaultSortName, and it takes the shared sortOrder. If no header
            // matches, none is marked.
            try {
                if (mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("sortId")) {
                    key = QWQuoteBase.sortNametoSortIntvalue(mGmuConfig.getInputParams().getString("sortId"));
                } else {
                    key = QWQuoteBase.sortNametoSortIntvalue(defaultSortName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < headers.size(); i++) {
                RankHeader head = headers.get(i);
                if (key == head.key) {
                    head.setAscending(sortOrder);
                    break;
                }
            }

            // Also pushes the new headers to the table, so tableView must already be assigned when
            // a rebuild happens.
            tableView.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Rank, headers);
        }

        return headers;
    }

    /**
     * 表头排序监听
     */
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener sortClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {

        // A sortOrder of -1 from the header means reset, so the column and direction fall back to
        // the current tab's configured ones. Otherwise the clicked column and direction are kept.
        // In both cases an analytics event records the resulting order, with 0 sent as "AESC", 1
        // as "DESC" and anything else as "NONE", and a Sort load follows.
        @Override
        public void changeSort(QWQuoteBase.SORT sortType, int sortOrder) {
            if (sortOrder == -1) {
                if (viewConfigs != null) {
                    RankFragment.this.sortType = viewConfigs.get(currentTabIndex).sortType;
                    RankFragment.this.sortOrder = viewConfigs.get(currentTabIndex).sortOrder;
                }
            } else {
                RankFragment.this.sortType = sortType;
                RankFragment.this.sortOrder = sortOrder;

            }
            // 埋点
            try {
                if (InformationCollection.getInstance() != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (RankFragment.this.sortOrder == 0) {
                        params.put("sortType", "AESC");
                    } else if (RankFragment.this.sortOrder == 1) {
                        params.put("sortType", "DESC");
                    } else {
                        params.put("sortType", "NONE");
                    }
                    params.put("sortField", RankFragment.this.sortType.toString());
                    InformationCollection.getInstance().sendEvent("stock_rank_sort", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 清空滚动条位置
            tableView.clearScrollTableHeader(context);

            // The header scroll position is cleared first. Sort mode then goes into the new
            // request tag, so replies tagged with an earlier sort state no longer match.
            loadMode = LoadMode.Sort;
            loadRankingStocksData();

        }
    };

    /**
     * 股票点击回调监听
     */
    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener itemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {

        @Override
        public void itemOnClick(Stock stock) {
            // Before the detail page opens, the stocks of every row currently shown are handed to
            // ApplicationTool in row order. The tapped stock is passed as stockCode, stockName and
            // stocktype.
            if (stock != null) {
                ArrayList<Stock> stocks = new ArrayList<Stock>();
                for (RealtimeViewModel model : stockModels) {
                    stocks.add(model.getStock());
                }
                ApplicationTool.getInstance().setStockLists(stocks);

                JSONObject params = new JSONObject();
                try {
                    params.put("stockCode", stock.getStockCode());
                    params.put("stockName", stock.getStockName());
                    params.put("stocktype", stock.getCodeType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GmuManager.getInstance().openGmu(RankFragment.this.getActivity(), "gmu://stock_detail", params, null);
            }
        }
    };

    private String defaultSortName = null;

    private int specialMarker = Integer.MIN_VALUE;

    /*
     * 获取数据
     */
    protected void loadRankingStocksData() {
        // Sends one ranking request and, when the tab has a related index, one realtime request. A
        // non-empty custom list wins over the tab settings and is tagged RANK_CUSTOM_STOCKLIST,
        // leaving requestKey unchanged. Otherwise a tab block wins over its markets, and markets
        // are sent with the special marker only when it differs from the Integer.MIN_VALUE
        // sentinel. Rows start at 0 and span pageSize, so a page turn refetches the whole longer
        // list.
        IDataCenter center = DataCenterFactory.getDataCenter(getActivity());
        if (customStocks != null && customStocks.length != 0) {
            center.loadRankingStocksData(customStocks, sortType, sortOrder, dataHandler, RANK_CUSTOM_STOCKLIST);
        } else {
            // The tag joins sort type, order, load mode and tab index. For example, a descending
            // sort on the default field during a timer refresh on the first tab gives the default
            // field's name followed by "1Refresh0". The data handler compares replies against this tag.
            requestKey = sortType.toString() + sortOrder + loadMode.toString() + currentTabIndex;
            // With no tab at currentTabIndex nothing is requested, and the method returns before
            // the related-index step below.
            if (viewConfigs == null || viewConfigs.size() <= currentTabIndex) {
                return;
            }
            if (viewConfigs.get(currentTabIndex).getBlock() != null) {
                center.loadBlockRankingStocksData(viewConfigs.get(currentTabIndex).getBlock(), 0, pageSize, sortType,
                        sortOrder, dataHandler, requestKey);
            } else if (viewConfigs.get(currentTabIndex).getMarkets().length != 0) {
                if (viewConfigs.get(currentTabIndex).getSpecialMarker() != Integer.MIN_VALUE) {
                    center.loadRankingStocksData(viewConfigs.get(currentTabIndex).getMarkets(), 0, pageSize, sortType, sortOrder,
                            viewConfigs.get(currentTabIndex).getSpecialMarker(), dataHandler, requestKey);
                } else {
                    center.loadRankingStocksData(viewConfigs.get(currentTabIndex).getMarkets(), 0, pageSize, sortType, sortOrder, dataHandler, requestKey);
                }
            }
        }

        // Runs for both custom and tab loads. A missing relatedIndex hides the summary row;
        // otherwise the row is shown and up to two extra fields are chosen. Any exception here,
        // including a missing stockCode or codeType, is printed and the remaining steps are
        // skipped.
        try {
          final JSONObject relatedIndex = viewConfigs.get(currentTabIndex).getRelatedIndex();
          if (relatedIndex == null || TextUtils.isEmpty(relatedIndex.toString())){
            relateIndexContainer.setVisibility(View.GONE);
          }else{
            relateIndexContainer.setVisibility(View.VISIBLE);
            String code = relatedIndex.getString("stockCode");
            String type = relatedIndex.getString("codeType");
            if (!relatedIndex.has("fields")) {
              extraParamsContainer.setVisibility(View.GONE);
            } else {
              JSONArray fields = relatedIndex.getJSONArray("fields");
              if (fields.length() == 0) {
                extraParamsContainer.setVisibility(View.GONE);
              } else {
                extraParamsContainer.setVisibility(View.VISIBLE);
                // With one field, only extraParam1Value is set here. extraParam2Value is cleared.
                if (fields.length() == 1) {
                  extraParam1Value = fields.getString(0);
                  extraParam1Value = QWStockRealtimeWidget.getFieldValue(extraParam1Value);
                  extraParam2Value = "";

                } else if (fields.length() >= 2) {
                  extraParam1Value = fields.getString(0);
                  extraParam2Value = fields.getString(1);
                  extraParam1Value = QWStockRealtimeWidget.getFieldValue(extraParam1Value);
                  extraParam2Value = QWStockRealtimeWidget.getFieldValue(extraParam2Value);
                }

              }
            }

              // The row's text is filled later, when realtimeHandler receives the reply.
              loadRealtime2(code, type);

          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * Requests one realtime snapshot for the related index, with replies going to realtimeHandler
     * and no tag; any exception while building the request is printed and dropped.
     */
    private void loadRealtime2(String code, String type) {
      try {
        Stock stock = new Stock(code, type);
        final IDataCenter center = DataCenterFactory.getDataCenter(context);
        center.loadRealtime(stock, realtimeHandler, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * 结果处理
     */
    Handler dataHandler = new Handler(new Handler.Callback() {

        // Accepts a reply only while the fragment is added, and only if its tag equals requestKey,
        // equals a key rebuilt from the present sort, mode and tab, or equals
        // RANK_CUSTOM_STOCKLIST. Accepted rows replace stockModels as a whole and are rendered
        // with the cached or freshly built headers. Returning false lets the Handler run its own
        // handleMessage as well.
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (RankFragment.this != null && RankFragment.this.isAdded()) {
                if (msg != null && msg.obj != null) {
                    QiiDataCenterMessage dcm = (QiiDataCenterMessage) msg.obj;
                    String key = (String) dcm.getUserInfo();

                    String currentKey = "";
                    // Built from the same parts as requestKey, so a reply also passes when its tag
                    // equals the present state, in addition to the last sent tag.
                    currentKey = RankFragment.this.sortType.toString() + RankFragment.this.sortOrder + loadMode.toString() + currentTabIndex;

                    if (key != null && (key.equals(requestKey) || currentKey.equals(key) || key.equals(RANK_CUSTOM_STOCKLIST))) {
                        ArrayList<Realtime> realtimes = (ArrayList<Realtime>) dcm.getMessageData(null);
                        if (realtimes != null) {
                            List<RealtimeViewModel> models = new ArrayList<RealtimeViewModel>();
                            for (int i = 0; i < realtimes.size(); i++) {
                                Realtime realtime = realtimes.get(i);
                                RealtimeViewModel model = new RealtimeViewModel();
                                model.setStockCodeTypeComplexShow(QWQuoteBase.getDisplayCode(realtime.getStock()));
                                model.setRealtime(realtime);
                                models.add(model);
                            }
                            stockModels = models;

                            // Only Refresh replies pass false as the fourth argument; every other
                            // mode passes true.
                            if (loadMode == LoadMode.Refresh) {
                                tableView.setScrollTableContent(QuoteUtils.ScrollTableBusinessType.Rank, models, buildTableHeaders(), false, isSpecialMarkerEnabled, showSpecialTags);
                            } else {
                                tableView.setScrollTableContent(QuoteUtils.ScrollTableBusinessType.Rank, models, buildTableHeaders(), true, isSpecialMarkerEnabled, showSpecialTags);
                            }
                            if (scrollToFirstColumn) {
                                scrollToFirstColumn = false;
                                // The offset is 35 scaled by screen density; on a density of 2.0
                                // that is 70 pixels, applied as a relative scroll to the content
                                // and as an absolute position to the header.
                                refreshListWidget.getMoveableContentHsv().scrollBy((int) ((context.getResources().getDisplayMetrics().density) * 35), 0);
                                tableView.getmScrollTableListHeadWidget().mMoveableTitleHsv.scrollTo((int) ((context.getResources().getDisplayMetrics().density) * 35), 0);
                            }
                            refreshListWidget.onRefreshComplete();
                            // A TurnPage reply returns the mode to General, so timer ticks resume
                            // reloading.
                            if (loadMode == LoadMode.TurnPage) {
                                loadMode = LoadMode.General;
                            }

                        }
                    }

                }
            }

            return false;
        }
    });

    @Override
    public Object onMessage(String id, Object message) {
        return null;
    }

    private LoadMode loadMode = LoadMode.General;

    /**
     * 下拉刷新
     */
    private void setupRefreshListener() {
        // Hooks the table's refresh list. Mode 1 reloads the same rows as a Refresh, and mode 2
        // grows pageSize by 20 and reloads as a TurnPage. Nothing happens when pull-to-refresh is
        // disabled or for any other mode.
        refreshListWidget = tableView.getScrollTableRefreshView();
        if (refreshListWidget != null) {
            refreshListWidget.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    boolean isPullToRefreshEnabled = refreshListWidget.isPullToRefreshEnabled();
                    int mode = refreshListWidget.getCurrentMode();
                    if (isPullToRefreshEnabled) {
                        switch (mode) {
                            case 1:
                                // Pull Refresh
                                loadMode = LoadMode.Refresh;
                                loadRankingStocksData();
                                break;
                            case 2:
                                // pageSize+每页条数,翻页请求,追加到列表的后面
                                pageSize = pageSize + 20;
                                loadMode = LoadMode.TurnPage;
                                loadRankingStocksData();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Order matters here: initConfig must fill mGmuConfig and viewConfigs before the navigation
     * headers are built. tableView must be found before buildTableHeaders, and
     * setupRefreshListener must run before refreshListWidget takes the separator color.
     */
    @Override
    protected void onInitPage() {
        rankContainer = (LinearLayout) findViewById(R.id.complexRankContainer);
        separatorLine = findViewById(R.id.complexHeadSeptLine);
        context = getActivity();
        initConfig();

        if (getHeader() != null) {
            getHeader().setTitle("分类排名");
        }
        pageSize = 20;

        navigateView = (QwScrollNavigateView) findViewById(R.id.navigation_view);

        relateIndexContainer = (LinearLayout) findViewById(R.id.relateIndexContainer);
        stockNameView = (TextView)findViewById(R.id.summary_stockName);
        stockCodeView = (TextView)findViewById(R.id.summary_stockCode);
        newPriceView = (TextView)findViewById(R.id.summary_newPrice);
        priceChangeView = (TextView)findViewById(R.id.summary_priceChange);

        extraParamsContainer = (LinearLayout)findViewById(R.id.extraParamsContainer);
        extraParamView1 = (TextView)findViewById(R.id.extraParams1);
        extraParamView2 = (TextView)findViewById(R.id.extraParams2);

        // The underline tab style is turned on only by tabMenuStyle "underline", and only then is
        // a selected-tab text color read, as a raw string.
        if(mGmuConfig != null){
            styleJson = mGmuConfig.getStyle();
            if (styleJson != null && styleJson.has("tabMenuStyle")) {
                try {
                    if (styleJson.getString("tabMenuStyle").equals("underline")) {
                        isUnderlineTabStyle = true;

                        if(styleJson.has("tabViewSelectedTextColor")){
                            hasSelectedTabTextColor = true;
                            selectedTabTextColor = styleJson.getString("tabViewSelectedTextColor");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //设置下划线样式，默认是按钮样式
        if(isUnderlineTabStyle){
            navigateView.setCustomTabMenuStyleEffectiv(true);
            navigateView.resetBigPic();

            if(hasSelectedTabTextColor) {
                navigateView.setCustomTabMenuColorValue(selectedTabTextColor);
            }
        }

        int backgroundColor = Integer.MIN_VALUE;
        if(mGmuConfig != null) {
            backgroundColor = mGmuConfig.getStyleColor("tabViewBackgroundColor");
        }
        // Falls back to a resource color when the config gives no tab background.
        if(backgroundColor == Integer.MIN_VALUE) {
            backgroundColor = getResources().getColor(R.color.hlsdg_common_hsv_bg);
        }
        // Made visible before buildNavigationHeaders, which hides it again when there is at most
        // one tab.
        navigateView.setVisibility(View.VISIBLE);
        navigateView.setBackgroundColor(backgroundColor);
        navigateView.setType("complex_column_header");
        navigateView.setColumnHeader(buildNavigationHeaders());
        navigateView.buildScrollNavigateView();
        navigateView.setCommonColumnHeaderListener(columnHeaderListener);

        tableView = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
        if (mGmuConfig != null) {
            // 设置组件样式
            QuoteGmuUtils.setScollTableViewGmuStyle(tableView, mGmuConfig);
            // A configured background color is applied to the table, the container and the
            // separator line alike.
            if (mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
                tableView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                rankContainer.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                separatorLine.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
            }

            JSONObject config = mGmuConfig.getConfig();
            if (config != null && config.has("showSpecialTags")) {
                try {
                    showSpecialTags = config.getBoolean("showSpecialTags");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Builds and caches the headers, which also sets the table title. The same list then seeds
        // the table's default data.
        List<RankHeader> headers = buildTableHeaders();
        tableView.setTurnPage(true);

        tableView.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Rank, headers);
        tableView.setScrollTableTitleSortOnClickListener(sortClickListener);
        tableView.setScrollTableListItemOnClickListener(itemClickListener);
        tableView.setScrollTableDefaultData(QuoteUtils.ScrollTableBusinessType.Rank, headers, false, false);

        // 设置下拉监听
        setupRefreshListener();

        if (mGmuConfig != null) {
            int lineColor = mGmuConfig.getStyleColor("seperatorLineColor");
            if (lineColor != Integer.MIN_VALUE) {
                refreshListWidget.getMoveableContentHsv().setBackgroundColor(lineColor);
            }
        }
    }

    /**
     * Module style read in onInitPage to pick the tab menu style.
     */
    private JSONObject styleJson;

    /**
     * Tag of the last non-custom ranking request, checked by dataHandler; null until the first
     * such request.
     */
    private String requestKey;
    /**
     * 切换大盘查询额外参数
     */
    private String extraParam1Value = "";
    /**
     * Field names resolved by QWStockRealtimeWidget.getFieldValue in loadRankingStocksData; an
     * empty value hides its view in realtimeHandler.
     */
    private String extraParam2Value = "";
    /**
     * 大盘股票对象
     */
    private Realtime realtime;
    /**
     * Handles only messages whose what is 3001; any other message, or a null payload, returns
     * false. On data it stores the realtime and fills name, display code, price and change. It
     * then shows or hides each extra field, colors price and change by comparing the new price
     * with the previous close, and replaces the row's click listener.
     */
    private Handler realtimeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                final QiiDataCenterMessage dcm = (QiiDataCenterMessage) msg.obj;
                switch (msg.what) {
                    case 3001:
                        Realtime tmpRealtime = dcm.getMessageData(null);
                        if (tmpRealtime == null) {
                            return false;
                        } else {
                            // 本地缓存

                            realtime = tmpRealtime;

                            stockNameView.setText(realtime.getStock().getStockName());
                            stockCodeView.setText(QWQuoteBase.getDisplayCode(realtime.getStock()));
                            newPriceView.setText(QWFormatUtils.formatPrice(realtime.getStock(), realtime.getNewPrice()));
                            priceChangeView.setText(realtime.getPriceChangePrecent());

                            // 额外参数值
                            RealtimeViewModel rv = new RealtimeViewModel();
                            // A throwaway view model lets QWStockRealtimeWidget.getContent read
                            // the chosen extra fields from this realtime.
                            rv.setRealtime(realtime);
                            // An empty extra field hides its view, and a non-empty one shows it.
                            if (!TextUtils.isEmpty(extraParam1Value)) {
                              extraParamView1.setVisibility(View.VISIBLE);
                              extraParamView1.setText(QWStockRealtimeWidget.getContent(extraParam1Value, rv));
                            }else{
                              extraParamView1.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(extraParam2Value)) {
                              extraParamView2.setVisibility(View.VISIBLE);
                              extraParamView2.setText(QWStockRealtimeWidget.getContent(extraParam2Value, rv));
                            }else{
                              extraParamView2.setVisibility(View.GONE);
                            }

                            int textColor = ColorUtils.getColor(realtime.getNewPrice(), realtime.getPreClosePrice());
                            newPriceView.setTextColor(textColor);
                            priceChangeView.setBackgroundColor(textColor);

                            // The listener captures a copy of the code, type and name taken from
                            // this reply; each new reply installs a new listener.
                            final Stock stock = new Stock();
                            stock.setStockCode(realtime.getStock().getStockCode());
                            stock.setCodeType(realtime.getStock().getCodeType());
                            stock.setStockName(realtime.getStock().getStockName());
                            relateIndexContainer.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                final JSONObject params = new JSONObject();
                                try {
                                  params.put("stockCode", stock.getStockCode());
                                  params.put("stockName", stock.getStockName());
                                  params.put("stocktype", stock.getCodeType());
                                } catch (JSONException e) {
                                  e.printStackTrace();
                                }
                                GmuManager.getInstance().openGmu(getActivity(),"gmu://stock_detail", params, null);
                              }
                            });


                        }
                        return true;
                }
            }
            return false;
        }
    });

    private QwScrollNavigateView.CommonColumnHeaderListener columnHeaderListener = new QwScrollNavigateView.CommonColumnHeaderListener() {


        // Switches to the tab whose index string came from buildNavigationHeaders. It restores
        // that tab's sort, drops the cached headers so the next reply rebuilds them for the tab's
        // fields, clears the rows and loads in SwitchMarket mode. An analytics event named with
        // the tab index follows, and any failure there is ignored.
        @Override
        public void loadData(String index) {

            currentTabIndex = Integer.parseInt(index);
            if (viewConfigs != null) {
                ViewConfig viewConfig = viewConfigs.get(currentTabIndex);
                sortOrder = viewConfig.getSortOrder();
                sortType = viewConfig.getSortType();
            }
            headers = null;

            // 请求数据
            loadMode = LoadMode.SwitchMarket;
            tableView.clearScrollTableContentAllViews(context);
            loadRankingStocksData();

            try {
                if (InformationCollection.getInstance() != null) {
                    InformationCollection.getInstance().sendEvent("enter_stock_rank_tab_" + currentTabIndex, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stops timer reloads while the page is hidden; onVisible registers again.
     */
    @Override
    public void onInVisible() {
        QWTimer.getInstance().remove(this);
        super.onInVisible();
    }

    /**
     * Reloads at once in General mode, then registers for timer ticks. Setting the mode first also
     * clears a pending TurnPage state when the page returns.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        loadMode = LoadMode.General;
        loadRankingStocksData();
        QWTimer.getInstance().register(this);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(inflater.getContext(), R.layout.hlqg_activity_qii_quote_complex_ranking, null);
    }

    /**
     * Each allowed tick reloads in Refresh mode, so its reply renders with the Refresh table flag.
     */
    @Override
    public void onTimer() {
        // While a page turn is pending, timer ticks do not reload. Otherwise loadMode would
        // switch to Refresh under the pending page request, and its reply tag would no longer
        // match.
        if (loadMode != LoadMode.TurnPage) {
            loadMode = LoadMode.Refresh;

            loadRankingStocksData();
        }
    }

    @Override
    public void setTimerInterval() {
        QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
    }

    /**
     * 加载自定义排行数据
     */
    public void loadCustomStockListData(Stock[] stocks, QWQuoteBase.SORT st, int so) {
        // Switches the page to a custom stock list with the given sort; null or empty input is
        // ignored. Once set, customStocks is used by every later load, including timer ticks,
        // header sorts and page turns, and nothing in this class clears it.
        if (stocks != null && stocks.length != 0) {
            customStocks = stocks;
            sortType = st;
            sortOrder = so;
            loadRankingStocksData();
        }
    }

    /**
     * 解析自定义股票参数
     */
    private void parseCustomStocks(Bundle bundle) {
        // Reads the string array under "bundle_key_rank_csl" and parses each entry with
        // QWQuoteBase.parseStock into customStocks, keeping order. A missing, null or empty array
        // leaves customStocks as it was.
        if (bundle != null && bundle.containsKey("bundle_key_rank_csl")) {
            String[] stocksInfo = bundle.getStringArray("bundle_key_rank_csl");
            if (stocksInfo == null || stocksInfo.length == 0)
                return;
            int len = stocksInfo.length;
            customStocks = new Stock[len];
            for (int i = 0; i < len; i++) {
                customStocks[i] = QWQuoteBase.parseStock(stocksInfo[i]);
            }
        }
    }

    /**
     * Per-tab settings, with defaults of four markets, seven fields, order 1, price-change-percent
     * sort and no special marker (Integer.MIN_VALUE). The setters store arrays by reference, so an
     * input-param override puts one shared array on every tab.
     */
    private class ViewConfig {
        private String name;
        private String[] markets = {"XSHE.es.smse", "XSHE.esa", "XSHE.es.gem", "XSHG.esa"};
        private JSONObject relatedIndex;
        private BlockItem block;
        private int sortOrder = 1;
        private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;
        private String[] fields = {"COL_NEW_PRICE", "COL_PRICE_CHANGE_PERCENT", "COL_PRICE_CHANGE", "COL_TOTAL_VOLUME", "COL_TOTAL_MONEY", "COL_CHANGE_HAND_RATIO",
                "COL_PRE_CLOSE_PRICE"};
        private int specialMarker = Integer.MIN_VALUE;

        public JSONObject getRelatedIndex() {
          return relatedIndex;
        }

        public void setRelatedIndex(JSONObject relatedIndex) {
          this.relatedIndex = relatedIndex;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String[] getMarkets() {
            return markets;
        }

        public void setMarkets(String[] markets) {
            this.markets = markets;
        }

        public BlockItem getBlock() {
            return block;
        }

        public void setBlock(BlockItem block) {
            this.block = block;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public QWQuoteBase.SORT getSortType() {
            return sortType;
        }

        public void setSortType(QWQuoteBase.SORT sortType) {
            this.sortType = sortType;
        }

        public String[] getFields() {
            return fields;
        }

        public void setFields(String[] fields) {
            this.fields = fields;
        }

        public int getSpecialMarker() {
            return specialMarker;
        }

        public void setSpecialMarker(int specialMarker) {
            this.specialMarker = specialMarker;
        }
    }

    /**
     * Found in onInitPage and given the configured background color together with the table and
     * container.
     */
    private View separatorLine;
    private LinearLayout rankContainer;
}
