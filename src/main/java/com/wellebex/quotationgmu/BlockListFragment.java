/*
 * Shows a sortable, pageable ranking table of realtime rows fetched from a data center, optionally
 * split into tabs defined by the "views" config. onInitPage parses the tab config and input
 * params, builds the tab bar and header row, and wires the listeners. Sort clicks, tab clicks,
 * pull-to-refresh, load-more, timer ticks and becoming visible all call loadRankingStocksData,
 * which reads the shared fields blockCodes, pageSize, sortType and sortOrder. dataHandler receives
 * each response, rebuilds blockItems and fills the table. Tapping a row looks its code up in
 * blockItems and opens a page with that row's counts and prices.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotationbase.QuoteGmuUtils;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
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
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the timer callback so that onTimer reloads the table on every tick while the fragment
 * is registered, which is between onVisible and onInVisible.
 */
public class BlockListFragment extends PageBaseFragment implements QWTimer.ITimerCallback {
    private QwScrollTableListWidget scrollTableWidget;
    /**
     * The value 800 is only a fallback; onCreateContentView replaces it with the display width,
     * and addCategoryTabs divides this width equally among the tabs.
     */
    private int screenWidth = 800;
    private List<RankHeader> headers;
    private QwScrollTableRefreshListWidget refreshWidget = null;
    /**
     * 1 requests descending order and 0 ascending, as mapped in loadInputParams and in the sort
     * analytics event; changeSort never stores -1.
     */
    private int sortOrder = 1;
    private String[] markets = null;
    /**
     * This array is the one actually requested. It starts as the same array as markets and is
     * replaced by a tab's markets when that tab is clicked.
     */
    private String[] blockCodes = null;
    private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;
    private Context context;
    private BlockItem[] blockItems;

    private LinearLayout categoryContainer;
    private int pageSize = 30;//一次刷新列表条数
    /**
     * Maps a tab index to its current row count. addCategoryTabs seeds one entry per tab, and
     * load-more grows the entry of the selected tab.
     */
    private HashMap<Integer, Integer> pageSizes = new HashMap<Integer, Integer>();
    private JSONObject styleConfig;
    private int unselectedTextColor = 0xFF666666;
    private int selectedTextColor = 0xFFE81F1F;
    private boolean firstPageOnly = false;
    private boolean showSpecialTags = false;

    /**
     * Filled by parseTabConfig in "views" order, so each tab's index equals its position in this
     * list and its key in pageSizes.
     */
    private List<RankTab> tabs = new ArrayList<RankTab>();

    private boolean useTabs = false;

    private JSONObject viewConfig;
    private TextView selectedNameView;
    private View selectedLineView;
    /**
     * Index into tabs and pageSizes. It stays 0 when no tab bar is shown.
     */
    private int selectedTab;

    private IDataCenter dataCenter;

    /**
     * Holds one tab's configuration. Each field keeps the default shown here when its key is
     * absent from the tab's JSON entry.
     */
    private class RankTab {
        private int index;
        private String title;
        private String[] markets = {
                "XSHE.es.smse", "XSHE.esa", "XSHE.es.gem", "XSHG.esa"
        };
        private int orderType = 1;
        private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;
        private BlockItem blockItem;
        /**
         * Default data columns. buildHeaders turns each entry into one header after the fixed name
         * column.
         */
        private String[] fields = {
                "COL_NEW_PRICE", "COL_PRICE_CHANGE_PERCENT", "COL_PRICE_CHANGE",
                "COL_TOTAL_VOLUME", "COL_TOTAL_MONEY", "COL_CHANGE_HAND_RATIO", "COL_PRE_CLOSE_PRICE"
        };

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle2(String title) {
            this.title = title;
        }

        public String[] getMarkets() {
            return markets;
        }

        public void setMarkets(String[] markets) {
            this.markets = markets;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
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
    }

    /**
     * A reported order of -1 is ignored. Any other value replaces the shared sort state, sends an
     * analytics event and reloads with the new sort.
     */
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener sortClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
        @Override
        public void changeSort(QWQuoteBase.SORT sort, int order) {
            if (order == -1) return;
            sortType = sort;
            sortOrder = order;

            try {
                // Analytics failures are caught here so that they cannot stop the header clear and
                // the reload below.
                if (InformationCollection.getInstance() != null) {
                    HashMap<String, String> info = new HashMap<String, String>();
                    if (sortOrder == 0) {
                        info.put("sortType", "AESC");
                    } else if (sortOrder == 1) {
                        info.put("sortType", "DESC");
                    } else {
                        info.put("sortType", "NONE");
                    }
                    info.put("sortField", sortType.toString());
                    InformationCollection.getInstance().sendEvent("block_rank_sort", info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears the header views before the reload; headers itself is not reset, so the
            // cached column list is reused on the next response.
            scrollTableWidget.clearScrollTableHeader(context);
            loadRankingStocksData();
        }
    };

    /**
     * Finds the tapped row by comparing its stock code with every entry of blockItems from the
     * latest response, then opens the block stocks page with that row's code, name, counts and
     * prices as parameters.
     */
    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener itemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
        @Override
        public void itemOnClick(Stock stock) {
            // Before the first response, blockItems is null and taps are ignored.
            if (stock == null || blockItems == null || blockItems.length <= 0) return;
            for (int i = 0; i < blockItems.length; i++) {
                BlockItem item = blockItems[i];
                String curStockCode = item.getStockCode();
                if (TextUtils.isEmpty(curStockCode)) continue;
                if (curStockCode.equals(stock.getStockCode())) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("stockCode", curStockCode);
                        params.put("stockName", item.getStockName());
                        params.put("stocktype", item.getCodeType());
                        params.put("fallCount", item.getFallCount());
                        params.put("flatCount", item.getFlatCount());
                        params.put("riseCount", item.getRiseCount());
                        params.put("special_market", item.getSpecialMarker());
                        params.put("pre_close_price", item.getPreClosePrice());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://block_stocks", params, null);
                }
            }
        }
    };

    /**
     * Moves the highlight to the tapped tab, then loads that tab's markets, title, sort and page
     * size. Because the RankTab is stored as the view's tag, each tab view carries its own
     * configuration.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankTab tag = (RankTab) v.getTag();
            TextView nameView = (TextView) v.findViewById(R.id.blockName);
            View lineView = v.findViewById(R.id.blockNameLine);
            // selectedNameView and selectedLineView were first set to tab 0 in addCategoryTabs, so
            // they are non-null whenever a tab can be clicked.
            selectedNameView.setTextColor(unselectedTextColor);
            selectedLineView.setBackgroundColor(mGmuConfig.getStyleColor("tabViewBackgroundColor"));
            nameView.setTextColor(selectedTextColor);
            lineView.setBackgroundColor(selectedTextColor);
            selectedNameView = nameView;
            selectedLineView = lineView;

            blockCodes = tag.getMarkets();
            setTitle(tag.getTitle());
            selectedTab = tag.getIndex();
            // Only the first tab has paging turned off. This matches load-more, which never grows
            // the first tab's page size.
            if (selectedTab == 0) {
                scrollTableWidget.setTurnPage(false);
            } else {
                scrollTableWidget.setTurnPage(true);
            }

            sortOrder = tag.getOrderType();
            sortType = tag.getSortType();

            // Setting headers to null makes buildHeaders rebuild the columns from the new tab's
            // fields when the next response arrives.
            headers = null;
            scrollTableWidget.clearScrollTableContentAllViews(context);
            // The unboxing is safe because addCategoryTabs stored an entry for every tab index
            // that can be clicked.
            pageSize = pageSizes.get(selectedTab);
            loadRankingStocksData();

            try {
                if (InformationCollection.getInstance() != null) {
                    InformationCollection.getInstance().sendEvent("enter_block_rank_tab_" + selectedTab, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the launch parameters (markets, page title, sort field and order), then the tab
     * colours and the special-tag flag. The tab bar is turned on when the params are missing, when
     * they lack markets_block, when reading them throws, or when the first market contains "XBHS"
     * in either case.
     */
    private void loadInputParams() {
        JSONObject inputParams = getGMUInputParam();
        try {
            if (inputParams != null) {
                if (inputParams.has("markets_block")) {
                    JSONArray f1 = (JSONArray) inputParams.get("markets_block");
                    int len = f1.length();
                    markets = new String[len];
                    for (int i = 0; i < len; i++) {
                        markets[i] = (String) f1.get(i);
                    }
                    // blockCodes shares the same array as markets, so both name the one list of
                    // requested markets.
                    blockCodes = markets;

                    // Only the first market entry decides whether the tab bar is used; an empty
                    // array leaves it unused.
                    if (len > 0 && (markets[0].contains("XBHS") || markets[0].contains("xbhs"))) {
                        useTabs = true;
                    }
                } else {
                    useTabs = true;
                }

                if (inputParams.has("qii_page_title")) {
                    String f2 = (String) inputParams.get("qii_page_title");
                    if (!TextUtils.isEmpty(f2)) {
                        setTitle(f2);
                    }
                }
                if (inputParams.has("sortIds_")) {
                    sortType = QWQuoteBase.getSortType((String) inputParams.get("sortIds_"));
                }
                // opt returns null for a missing key. Calling equalsIgnoreCase on the literal
                // copes with null, and any value other than asc or desc leaves sortOrder at its
                // default of 1.
                String orderType = (String) inputParams.opt("orderType_");
                if ("asc".equalsIgnoreCase(orderType)) {
                    sortOrder = 0;
                } else if ("desc".equalsIgnoreCase(orderType)) {
                    sortOrder = 1;
                }
            } else {
                useTabs = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            useTabs = true;
        }

        // A style JSON object wins when present. Otherwise each colour is looked up under
        // "content", and Integer.MIN_VALUE from that lookup means not set, so the default colour
        // is kept.
        if (mGmuConfig != null) {
            styleConfig = mGmuConfig.getStyle();
            if (styleConfig != null) {
                if (styleConfig.has("tabViewTextColor")) {
                    unselectedTextColor = Color.parseColor(styleConfig.optString("tabViewTextColor"));
                }
                if (styleConfig.has("tabViewSelectedTextColor")) {
                    selectedTextColor = Color.parseColor(styleConfig.optString("tabViewSelectedTextColor"));
                }
            } else {
                int unselectedTextColor2 = mGmuConfig.getStyleColor("content", "tabViewTextColor");
                if (unselectedTextColor2 != Integer.MIN_VALUE) {
                    unselectedTextColor = unselectedTextColor2;
                }
                int selectedTextColor2 = mGmuConfig.getStyleColor("content", "tabViewSelectedTextColor");
                if (selectedTextColor2 != Integer.MIN_VALUE) {
                    selectedTextColor = selectedTextColor2;
                }
            }

            viewConfig = mGmuConfig.getConfig();
            if (viewConfig != null) {
                try {
                    if (viewConfig.has("showSpecialTags")) {
                        showSpecialTags = viewConfig.getBoolean("showSpecialTags");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the column list once and caches it in headers until a tab switch clears it. The fixed
     * name column comes first, followed by one column per field of the selected tab. The column
     * whose key matches the sortIds_ input param is marked with the current sortOrder, and the
     * list is pushed to the table title. With the default fields this gives 8 columns.
     */
    private List<RankHeader> buildHeaders() {
        if (headers == null) {
            int textColor = (mGmuConfig != null ? mGmuConfig.getStyleColor("headerTextColor") : Integer.MIN_VALUE);

            headers = new ArrayList<RankHeader>();
            headers.add(new RankHeader(4133, "板块名称", "", true, false,
                    QWQuoteBase.SORT.NO, -1, Color.GRAY));
            // With no tabs configured, only the name column exists, and this return also skips
            // setting the table title here.
            if (tabs == null || tabs.size() == 0) return headers;

            String[] dataFields = tabs.get(selectedTab).getFields();

            for (int i = 0; i < dataFields.length; i++) {
                String sortId = dataFields[i];
                RankHeader header = new RankHeader(QWQuoteBase.sortNametoSortIntvalue(sortId), QWQuoteBase.sortNametoChineseName(sortId),
                        "", false, QWQuoteBase.isSupportSort(sortId), QWQuoteBase.getSortType(sortId),
                        -1, QWQuoteBase.isSupportSort(sortId) ? textColor : Color.GRAY);
                headers.add(header);
            }

            // Only the sortIds_ launch parameter decides which column shows a sort direction; a
            // tab's own sortId does not.
            int sortIntId = 0;
            try {
                if (mGmuConfig.getInputParams().has("sortIds_")) {
                    sortIntId = QWQuoteBase.sortNametoSortIntvalue(mGmuConfig.getInputParams().getString("sortIds_"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < headers.size(); i++) {
                RankHeader h = headers.get(i);
                if (sortIntId == h.key) {
                    h.setAscending(sortOrder);
                    break;
                }
            }
            scrollTableWidget.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Block, headers);
        }
        return headers;
    }

    /**
     * The callback runs on the looper of the thread that constructs the fragment. It turns each
     * ranking response into table rows plus the parallel blockItems array that row taps use.
     */
    Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops responses that arrive after the fragment is detached, for example a request
            // still in flight after onInVisible.
            if (BlockListFragment.this == null || !BlockListFragment.this.isAdded())
                return false;
            if (msg == null || msg.obj == null)
                return false;
            QiiDataCenterMessage centerMsg = (QiiDataCenterMessage) msg.obj;
            List<RealtimeViewModel> models = new ArrayList<RealtimeViewModel>();
            ArrayList blocks = centerMsg.getMessageData(null);
            if (blocks == null) {
                return false;
            }
            int len = blocks.size();
            // blockItems is replaced whole on each response, so index i always lines up with
            // models.get(i) and with what is on screen.
            blockItems = new BlockItem[len];
            for (int i = 0; i < len; i++) {
                Realtime rt = (Realtime) blocks.get(i);
                RealtimeViewModel model = new RealtimeViewModel();
                model.setStockCodeTypeComplexShow(QWQuoteBase.getDisplayCode(rt.getStock()));
                model.setRealtime(rt);
                BlockItem item = new BlockItem();
                item.setCodeType(rt.getCodeType());
                item.setStockCode(rt.getCode());
                item.setSpecialMarker(rt.getSpecialMarker());
                item.setStockName(rt.getName());
                item.setPreClosePrice(rt.getPreClosePrice());
                // The rise, fall and flat counts are read from the view model after setRealtime,
                // so they come from the same Realtime as the row.
                item.setRiseCount(model.getRiseCount());
                item.setFallCount(model.getFallCount());
                item.setFlatCount(model.getFlatCount());
                blockItems[i] = item;
                models.add(model);
            }

            // Calling buildHeaders here rebuilds the columns when a tab switch has set headers to
            // null.
            scrollTableWidget.setScrollTableContent(QuoteUtils.ScrollTableBusinessType.Block,
                    models, buildHeaders(),
                    false, firstPageOnly, showSpecialTags);

            // Ends the pull or load-more indicator once the new rows are in the table.
            refreshWidget.onRefreshComplete();

            return true;
        }
    });

    public static String getGMUName() {

        return "block_rank";
    }

    /**
     * Besides inflating the layout, records the display width that addCategoryTabs later splits
     * among the tabs.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.hlqg_activity_qii_quote_all_block_ranking, null);
        WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        return view;
    }

    /**
     * The order matters here. parseTabConfig must fill tabs before addCategoryTabs and
     * buildHeaders read them. loadInputParams must set styleConfig before the background check
     * below. dataCenter is assigned last, so loadRankingStocksData must not run before this method
     * finishes.
     */
    @Override
    protected void onInitPage() {
        scrollTableWidget = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
        categoryContainer = (LinearLayout) findViewById(R.id.blockNameCategoryContainer);
        parseTabConfig();
        loadInputParams();
        categoryContainer.setBackgroundColor(mGmuConfig.getStyleColor("tabViewBackgroundColor"));
        QuoteGmuUtils.setScollTableViewGmuStyle(scrollTableWidget, mGmuConfig);
        context = this.getActivity();
        LinearLayout layout = (LinearLayout) findViewById(R.id.BlockAllRankMain);
        if (styleConfig != null) {
            layout.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        }

        if (useTabs) {
            if (tabs.size() > 0) {
                sortOrder = tabs.get(0).getOrderType();
                sortType = tabs.get(0).getSortType();
                // A markets_block launch param (only here when its first entry contains XBHS)
                // takes priority over the first tab's markets. Only when no markets were passed
                // does tab 0 supply them.
                if (blockCodes == null) blockCodes = tabs.get(0).getMarkets();
                setTitle(tabs.get(0).getTitle());
            }
            addCategoryTabs();
        } else {
            // Without tabs, pageSizes stays empty and selectedTab stays 0, so neither the tab
            // listener nor the load-more growth branch ever reads the map.
            categoryContainer.setVisibility(View.GONE);
        }

        List<RankHeader> rankHeaders = buildHeaders();
        // Paging starts off, matching tab 0, which is selected first.
        scrollTableWidget.setTurnPage(false);
        scrollTableWidget.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Block, rankHeaders);
        scrollTableWidget.setScrollTableTitleSortOnClickListener(sortClickListener);
        scrollTableWidget.setScrollTableListItemOnClickListener(itemClickListener);
        scrollTableWidget.setScrollTableDefaultData(QuoteUtils.ScrollTableBusinessType.Block, rankHeaders, false, false);

        refreshWidget = scrollTableWidget.getScrollTableRefreshView();

        setupRefreshListener();

        dataCenter = DataCenterFactory.getDataCenter(getActivity());
    }

    /**
     * Mode 1 (pull) reloads the same page size. Mode 2 (load more) first grows the selected tab's
     * size by 20, except on the first tab, then reloads. For example, with a page size of 30 it
     * goes 30, 50, 70. Both modes act only while pulling is enabled.
     */
    private void setupRefreshListener() {
        refreshWidget = scrollTableWidget.getScrollTableRefreshView();
        if (refreshWidget != null) {
            refreshWidget.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    boolean pullEnabled = refreshWidget.isPullToRefreshEnabled();
                    int state = refreshWidget.getCurrentMode();

                    if (pullEnabled) {
                        switch (state) {
                            case 1:
                                loadRankingStocksData();
                                break;
                            case 2:
                                // loading more grows the page size of every tab but the first
                                if (selectedTab != 0) {
                                    int currentSize = pageSizes.get(selectedTab);

                                    pageSize = currentSize + 20;
                                    pageSizes.put(selectedTab, pageSize);
                                }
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
     * Builds one equal-width view per tab, highlights the first, stores each RankTab as its view's
     * tag, and seeds pageSizes with the current pageSize (30 by default) for every index.
     */
    private void addCategoryTabs() {
        selectedTab = 0;
        for (int i = 0; i < tabs.size(); i++) {
            pageSizes.put(i, pageSize);
            RelativeLayout item = (RelativeLayout) View.inflate(getActivity(), R.layout.hlqg_activity_qii_quote_all_block_ranking_cateogryitem, null);
            // Integer division drops the remainder; for example, a width of 1080 split across 4
            // tabs gives 270 pixels each.
            item.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / tabs.size(), ViewGroup.LayoutParams.MATCH_PARENT));
            TextView nameView = (TextView) item.findViewById(R.id.blockName);
            View lineView = item.findViewById(R.id.blockNameLine);

            nameView.setText(tabs.get(i).getTitle());
            if (i == 0) {
                nameView.setTextColor(selectedTextColor);
                lineView.setBackgroundColor(selectedTextColor);
                selectedNameView = nameView;
                selectedLineView = lineView;
            } else {
                lineView.setBackgroundColor(mGmuConfig.getStyleColor("tabViewBackgroundColor"));
            }
            item.setTag(tabs.get(i));
            categoryContainer.addView(item, i);
            item.setOnClickListener(tabClickListener);
        }
    }

    /**
     * Turns each "views" entry into a RankTab whose index is its position. Every key is optional,
     * and an orderType of "desc" gives 1 while any other value gives 0. A "block" entry must hold
     * both codeType and stockCode; getString throws on a missing key, and any exception ends
     * parsing at that entry.
     */
    private void parseTabConfig() {
        try {
            if (mGmuConfig != null) {
                JSONArray views = null;
                if (mGmuConfig.getConfig().has("views")) {
                    views = mGmuConfig.getConfig().getJSONArray("views");
                }
                if (views != null) {
                    for (int i = 0; i < views.length(); i++) {
                        JSONObject tab = views.getJSONObject(i);
                        RankTab rankTab = new RankTab();

                        rankTab.setIndex(i);

                        if (tab.has("name")) {
                            rankTab.setTitle2(tab.getString("name"));
                        }
                        if (tab.has("markets")) {
                            JSONArray ms = tab.getJSONArray("markets");
                            String[] mStrs = new String[ms.length()];
                            for (int j = 0; j < ms.length(); j++) {
                                mStrs[j] = ms.getString(j);
                            }
                            rankTab.setMarkets(mStrs);
                        }

                        if (tab.has("block")) {
                            JSONObject blocks = tab.getJSONObject("block");
                            String codeType = blocks.getString("codeType");
                            String stockCode = blocks.getString("stockCode");
                            BlockItem item = new BlockItem(stockCode, codeType);
                            rankTab.blockItem = item;
                        }
                        if (tab.has("fields")) {
                            JSONArray fields = tab.getJSONArray("fields");
                            String[] fStrs = new String[fields.length()];
                            for (int j = 0; j < fields.length(); j++) {
                                fStrs[j] = fields.getString(j);
                            }
                            rankTab.setFields(fStrs);
                        }

                        if (tab.has("sortId")) {
                            rankTab.setSortType(QWQuoteBase.getSortType(tab.getString("sortId")));
                        }
                        if (tab.has("orderType")) {
                            if (tab.getString("orderType").equals("desc")) {
                                rankTab.setOrderType(1);
                            } else {
                                rankTab.setOrderType(0);
                            }
                        }

                        tabs.add(rankTab);
                    }
                }
            }
        } catch (Exception e) {
            // a malformed config keeps the tabs parsed so far
        }
    }

    /**
     * Each timer tick reloads with the current tab, sort and page size.
     */
    @Override
    public void onTimer() {
        loadRankingStocksData();
    }

    /**
     * The polling interval comes from the shared quote refresh time.
     */
    @Override
    public void setTimerInterval() {
        QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
    }

    /**
     * Always requests from offset 0 with pageSize rows. Load-more therefore refetches the whole
     * longer list rather than only the next page, and the sort applies across all rows.
     */
    protected void loadRankingStocksData() {
        dataCenter.loadRankingStocksData(blockCodes, 0, pageSize, sortType, sortOrder, dataHandler, "all_block_request");
    }

    /**
     * Loads at once rather than waiting for the first tick, then starts polling.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        loadRankingStocksData();
        QWTimer.getInstance().register(this);
    }

    /**
     * Stops polling while hidden. A request already sent still reaches dataHandler, which drops it
     * if the fragment is no longer added.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();
        QWTimer.getInstance().remove(this);
    }
}
