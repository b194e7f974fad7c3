/*
 * Builds a scrolling page of collapsible quote widgets for one cross-market configuration and
 * keeps their data refreshed. onCreateContentView picks a TabItem by whether the input title
 * starts with "沪港通". It builds one QiiAccordionWidget per widget item and registers each in
 * accordionWidgetHashMap under item.name plus the display class name before requesting its data.
 * Every request goes through the IDataCenter with dataHandler as callback; ranking replies arrive
 * as JSON, become a Stock list and trigger a realtime request, whose results are routed back to
 * the widget by the returned user info. QWTimer is registered while the page is visible and
 * removed when it is hidden, and each tick calls onTimer to reissue every request.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.gmubase.widget.pullrefresh.XScrollView;
import com.wellebex.quotationbase.QuoteGmuUtils;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.item.TabItem;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationbase.widget.QiiAccordionWidget;
import com.wellebex.quotationbase.widget.adapter.QiiQuoteAdapter;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuGangTongGmuFragment extends PageBaseFragment implements XScrollView.IXScrollViewListener, QWTimer.ITimerCallback {

    private IDataCenter dataCenter;
    private Context mContext;
    private HashMap<String, QiiAccordionWidget> accordionWidgetHashMap;
    private ArrayList<TabItem> tabItems;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The map must exist before createAccordionWidget registers widgets in it, since
        // dataHandler looks widgets up there when results arrive.
        accordionWidgetHashMap = new HashMap<>();
        mContext = inflater.getContext();
        dataCenter = DataCenterFactory.getDataCenter(mContext);
        final XScrollView scrollView = createScrollView(mContext);
        new QuoteGmuUtils(getActivity());
        TabItem tabItem = null;
        // A missing title carries no "沪港通" prefix, so the else branch selects the other
        // configuration.
        String title = mInputParam.optString("title");
        if (title.startsWith("沪港通")) {
            tabItem = QuoteGmuUtils.getShangHaiTongConfig();
        } else {
            tabItem = QuoteGmuUtils.getShengangTongConfig();
        }
        // Only one TabItem is ever added here, though onTimer also walks a second one if present.
        tabItems = new ArrayList<>();
        tabItems.add(tabItem);
        ArrayList<TabItem.WidgetItem> widgetItems = tabItem.widgetItems;
        // With no widget items the scroll view is returned without content.
        if (widgetItems != null) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 2;
            int size = widgetItems.size();
            for (int i = 0; i < size; i++) {
                linearLayout.addView(createAccordionWidget(widgetItems.get(i), mContext), layoutParams);
            }
            scrollView.setView(linearLayout);
        }
        // Integer.MIN_VALUE means no color is configured, so the layout's own background stays.
        int background = mGmuConfig.getStyleColor("backgroundColor");
        if (background != Integer.MIN_VALUE) {
            scrollView.setBackgroundColor(background);
        }
        // Two posted resets, at 50 ms and 150 ms, both return the view to the top; the later one
        // also covers layout that happens after the first has run.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 150);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 50);
        return scrollView;
    }

    public static String getGMUName() {
        return "hugangtong";
    }

    @Override
    protected void onInitPage() {
    }

    /**
     * Pull refresh, load more and auto load are all switched off, so data is refreshed by the
     * timer; the listener is still set so that onRefresh maps to onTimer.
     */
    XScrollView createScrollView(Context context) {
        XScrollView scrollView = (XScrollView) View.inflate(context, R.layout.hlqg_qii_neeq_refresh_scroll_view, null);
        scrollView.setPullRefreshEnable(false);
        scrollView.setPullLoadEnable(false);
        scrollView.setAutoLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        scrollView.setRefreshTime(getCurrentTimeText());
        return scrollView;
    }

    private QiiAccordionWidget createAccordionWidget(final TabItem.WidgetItem item, Context context) {
        QiiAccordionWidget widget = new QiiAccordionWidget(context, mGmuConfig);
        widget.setConfig(item);
        // Same key format as in loadWidgetData, so responses tagged with this key find this widget
        // in the map.
        String key = item.name + item.display.className;
        accordionWidgetHashMap.put(key, widget);
        // The first request is sent only after the widget is in the map, where the handler can
        // find it.
        loadWidgetData(item);
        widget.setOnItemClickListener(itemClickListener);
        widget.setOnOpenMoreClickListener(new QiiAccordionWidget.IOnOpenMoreClickListener() {
            @Override
            public void onClick(TabItem.ActionPage actionPage, QiiAccordionWidget accordionWidget) {
                // The "more" action opens the stock ranking page with the same ranklist parameters
                // used to load this widget; without ranklistParam nothing opens.
                TabItem.RanklistParam ranklistParam = item.dataSource.ranklistParam;
                if (ranklistParam != null) {
                    String orderType = ranklistParam.orderType;
                    String sortId = ranklistParam.sortId;
                    int length = ranklistParam.markets.length;
                    JSONArray marketsArray = new JSONArray();
                    for (int i = 0; i < length; i++) {
                        marketsArray.put(ranklistParam.markets[i]);
                    }
                    try {
                        JSONObject jsonObjectParam = new JSONObject();
                        // For a "blocklist" page the first market also becomes the block market
                        // type, so markets needs at least one entry in that case.
                        if ("blocklist".equalsIgnoreCase(actionPage.name)) {
                            jsonObjectParam.put("qii_sorting_block_market_type", ranklistParam.markets[0]);
                        }
                        jsonObjectParam.put("markets", marketsArray);
                        jsonObjectParam.put("sortId", sortId);
                        jsonObjectParam.put("orderType", orderType);
                        jsonObjectParam.put("specialMarker", ranklistParam.specialMarker);
                        jsonObjectParam.put("title", item.name);
                        GmuManager.getInstance().openGmu(getActivity(), "gmu://stock_rank", jsonObjectParam, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return widget;
    }

    /**
     * Chooses the request from the data source action. With no action, only "custom" displays of
     * the two balance classes request balances. A "getRankList" action, in any letter case,
     * requests a ranking from index 0 for count rows. Other actions send nothing. Results come
     * back to dataHandler tagged with name plus class name.
     */
    private void loadWidgetData(final TabItem.WidgetItem item) {
        TabItem.DataSource dataSource = item.dataSource;
        String action = null;
        if (dataSource != null) {
            action = dataSource.action;
        }
        // item.display is dereferenced without a check, so every widget item needs a display.
        String displayType = item.display.displayType;
        String className = item.display.className;
        String key = item.name + className;
        if (TextUtils.isEmpty(action)) {
            if ("custom".equals(displayType)) {
                if ("HLHGTBalanceView".equals(className) || "HLSGTBalanceView".equals(className)) {
                    requestShangHaiSharesBalance(className, key);
                }
            }
        } else {
            if ("getRankList".equalsIgnoreCase(action)) {
                TabItem.RanklistParam ranklistParam = dataSource.ranklistParam;
                if (ranklistParam != null) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric count or
                    // specialMarker; nothing here catches it, so it reaches onCreateContentView or
                    // onTimer.
                    int count = Integer.parseInt(ranklistParam.count);
                    String orderType = ranklistParam.orderType;
                    String sortId = ranklistParam.sortId;
                    // Only "desc", in any case, gives 1; "asc", empty or any other value stays 0.
                    int orderTypeInt = 0;
                    if (!TextUtils.isEmpty(orderType)) {
                        if (orderType.equalsIgnoreCase("asc")) {
                            orderTypeInt = 0;
                        } else if (orderType.equalsIgnoreCase("desc")) {
                            orderTypeInt = 1;
                        }
                    }
                    int priv = Integer.parseInt(ranklistParam.specialMarker);
                    QWQuoteBase.SORT sort = QWQuoteBase.getSortType(sortId);
                    dataCenter.loadRankingStocksData(ranklistParam.markets, 0, count, sort, orderTypeInt, priv, dataHandler, key);
                }
            }
        }
    }

    /**
     * Asks for one pair of directional codes per market: the SH pair with "XSHG" or the SZ pair
     * with "XSHE". Any other widget type sends nothing. Only parames[0] is set; parames[1] stays
     * 0.
     */
    public void requestShangHaiSharesBalance(String widgetType, String key) {
        Stock[] stocks = new Stock[2];
        stocks[0] = new Stock();
        stocks[1] = new Stock();
        int[] parames = new int[2];
        parames[0] = 0x5F;
        if ("HLHGTBalanceView".equals(widgetType)) {
            stocks[0].setStockCode("SH2HK");
            stocks[1].setStockCode("HK2SH");
            stocks[0].setCodeType("SS.M");
            stocks[1].setCodeType("SS.M");
            dataCenter.loadShangHaiSharesBalance(stocks, parames, null, "XSHG", dataHandler, key);
        } else if ("HLSGTBalanceView".equals(widgetType)) {
            stocks[0].setStockCode("SZ2HK");
            stocks[1].setStockCode("HK2SZ");
            stocks[0].setCodeType("SZ.M");
            stocks[1].setCodeType("SZ.M");
            dataCenter.loadShangHaiSharesBalance(stocks, parames, null, "XSHE", dataHandler, key);
        }
    }

    /**
     * The handler is built at field initialization, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean executeOk = false;
            // isAdded stops results that arrive after the fragment is detached from touching
            // widgets; the method then returns false.
            if (HuGangTongGmuFragment.this != null && isAdded()) {
                executeOk = true;
                // 更新界面
                if (msg.obj instanceof QiiDataCenterMessage) {
                    QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
                    //大部分请求数据的结果
                    ArrayList<Realtime> list = message.getMessageData(new ArrayList<Realtime>(0));
                    // A null result list ends handling with false and updates nothing.
                    if (list == null) {
                        return false;
                    }
                    ArrayList<RealtimeViewModel> realtimeViewModels = new ArrayList<>(list.size());
                    int length = list.size();
                    for (int i = 0; i < length; i++) {
                        Realtime realtime = list.get(i);
                        RealtimeViewModel model = new RealtimeViewModel();
                        model.setRealtime(realtime);
                        realtimeViewModels.add(model);
                    }
                    // User info is split at the first '#': "abc#k1" gives className "abc" and key
                    // "k1"; without '#' the whole string is the class name and the key is empty.
                    String wig = (String) message.getUserInfo();
                    String key = "";
                    String className = wig;
                    if (wig != null && wig.contains("#")) {
                        key = wig.substring(wig.indexOf("#") + 1, wig.length());
                        className = wig.substring(0, wig.indexOf("#"));
                    }
                    // Results whose class name matches no registered widget are dropped.
                    if (accordionWidgetHashMap.containsKey(className)) {//折叠View
                        //沪港 深港买入卖出余额
                        if (className.endsWith("HLHGTBalanceView") || className.endsWith("HLSGTBalanceView")) {
                            QiiAccordionWidget accordionWidget = accordionWidgetHashMap.get(className);
                            accordionWidget.setShOrSz2HkRealtimeViewModels(realtimeViewModels);
                        } else {
                            QiiAccordionWidget alistAdapterQiiAccrodionWidget = accordionWidgetHashMap.get(className);
                            alistAdapterQiiAccrodionWidget.setRealtimeViewModels(realtimeViewModels, key);
                        }
                    }
                } else if (msg.obj instanceof JSONObject) {
                    // 排行榜数据
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        QWQuoteBase.getMarketTypeArray();
                        JSONObject jsonObjectContent = jsonObject.getJSONObject("content");
                        JSONArray jsonArray = jsonObjectContent.getJSONArray("stocklist");
                        int size = jsonArray.length();
                        ArrayList<Stock> stocks = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObjectStock = jsonArray.getJSONObject(i);
                            int stockType = jsonObjectStock.getInt("stocktype");
                            Stock stock = new Stock(jsonObjectStock.getString("stockcode"), jsonObjectStock.getString("stocktype"));
                            if (4353 == stockType) {
                                stock.setCodeType("SS");
                                stocks.add(stock);
                            } else if (4614 == stockType) {
                                stocks.add(stock);
                                stock.setCodeType("SZ");
                            }
                        }
                        dataCenter.loadListRealtime(stocks.toArray(new Stock[0]), dataHandler, jsonObject.getString("userinfo"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Returns true whenever the fragment is added, whichever branch ran.
                return executeOk;
            }
            return executeOk;
        }
    });

    /**
     * Gives month-day and time from the device clock, used as the refresh time text; a new
     * formatter is built per call.
     */
    private String getCurrentTimeText() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date();
        return format.format(date);
    }

    @Override
    public void onRefresh() {
        // A manual refresh reissues exactly the requests a timer tick sends.
        onTimer();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStopRefresh() {
    }

    @Override
    public void onStopLoadMore() {
    }

    @Override
    public void onTimer() {
        // tabItems is null until onCreateContentView runs, so ticks before that do nothing.
        if (tabItems != null) {
            ArrayList<TabItem.WidgetItem> widgetItems = tabItems.get(0).widgetItems;
            for (TabItem.WidgetItem item : widgetItems) {
                loadWidgetData(item);
            }
            if (tabItems.size() > 1) {
                ArrayList<TabItem.WidgetItem> widgetItems2 = tabItems.get(1).widgetItems;
                for (TabItem.WidgetItem item : widgetItems2) {
                    loadWidgetData(item);
                }
            }
        }
    }

    @Override
    public void setTimerInterval() {
        // The shared timer interval follows the quote refresh time from QuoteUtils.
        QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        return true;
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // Removing on hide and registering on show means requests only repeat while the page is
        // visible.
        QWTimer.getInstance().remove(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        QWTimer.getInstance().register(this);
    }

    /**
     * Row click: the adapter must be a QiiQuoteAdapter. Its stock list is stored in
     * ApplicationTool, then the detail page opens with code, name and code type under "stocktype".
     * Nothing happens for a null view model or stock.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QiiQuoteAdapter adapter = (QiiQuoteAdapter) parent.getAdapter();
            ViewModel temp = adapter.getItem(position);
            if (temp != null) {
                Stock stock = temp.getStock();
                if (stock != null) {
                    ApplicationTool.getInstance().setStockLists(adapter.getStocks());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("stockCode", stock.getStockCode());
                        jsonObject.put("stockName", stock.getStockName());
                        jsonObject.put("stocktype", stock.getCodeType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://stock_detail", jsonObject, null);
                }
            }
        }
    };
}
