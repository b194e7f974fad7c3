/*
 * Shows a ranking table for a list of stocks: the user can switch between configured views (tabs),
 * sort by a column, page through rows by pulling, and see timed refreshes. onInitPage first calls
 * loadViewConfigs, which reads the GmuConfig, per-view settings, caller stocks, price colors and
 * paging flags from the fragment arguments; it then builds the tab strip and the table. Every
 * reload goes through loadRankingStocksData, which asks the data center for plain realtime quotes
 * when sortOrder is -1 and for a sorted ranking otherwise. Replies return to dataHandler, which
 * checks the reply tag, cuts the rows down to the current page and fills the table. Tab switches,
 * header taps, pull gestures and timer ticks each set loadMode before reloading, and the handler
 * reads loadMode to decide how the table is redrawn.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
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
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.widget.QwScrollNavigateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timed reloads through onTimer happen only between onVisible, which registers with the shared
 * QWTimer, and onInVisible, which removes it.
 */
public class RankListFragment extends PageBaseFragment implements QWTimer.ITimerCallback {

    private LinearLayout container;

    /**
     * Separator under the header; onInitPage paints it with the configured backgroundColor.
     */
    private View          headSeptLine;

    public static String getGMUName() {
        return "stock_rank";
    }

    /**
     * Pull-to-refresh view taken from tableWidget in setRefreshListener, so it stays null until
     * onInitPage reaches that call; dataHandler calls onRefreshComplete on it after each accepted
     * reply.
     */
    private QwScrollTableRefreshListWidget  refreshListWidget = null;

    /**
     * Rows last rendered; itemClickListener copies their stocks into ApplicationTool before
     * opening the detail page.
     */
    private List<RealtimeViewModel>         viewModels        = null;

    private String                          userInfoKey;

    /**
     * Sort column sent with ranking requests; the first view, a tab change, a header tap or
     * loadCustomStockListData replaces it.
     */
    private QWQuoteBase.SORT                sortType          = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;

    /**
     * 1 for descending and 0 for ascending, as parsed from orderType; -1 makes
     * loadRankingStocksData fetch plain realtime quotes in the given stock order instead of a
     * sorted ranking. It is 0 until a view or a caller sets it.
     */
    private int                             sortOrder;

    private int                             pageSize          = 0;

    private Context                         context;

    private QwScrollNavigateView            navigateView;

    /**
     * One entry per configured view, filled once by loadViewConfigs; when it stays empty,
     * changeSort and buildRankHeaders fall back to a fresh ViewConfig with its defaults.
     */
    private List<ViewConfig>                viewConfigs       = new ArrayList<ViewConfig>();

    /**
     * Index into viewConfigs of the active tab, parsed from the tab tag; starts at 0.
     */
    private int                             selectedViewIndex;

    private QwScrollTableListWidget         tableWidget;

    /**
     * Stocks to rank, set from the bundle by loadCustomStocks or by loadCustomStockListData; while
     * it is null or empty, loadRankingStocksData sends no request.
     */
    private Stock[]                         stocks            = null;

    /**
     * Slicing rule dataHandler applies when paging is on: MODE_APPEN shows every row up to the end
     * of the current page, and MODE_SAMEPERPAGE shows only the rows of the current page.
     */
    private int                             pageMode          = MODE_APPEN;

    public static final int                 MODE_SAMEPERPAGE  = 0;
    public static final int                 MODE_APPEN        = 1;

    /**
     * Reply tag for unsorted realtime requests (sortOrder -1); dataHandler accepts replies that
     * carry it.
     */
    public static final String              RANK_CUSTOM_STOCKLIST = "rcsl";
    
    /**
     * Reply tag for sorted ranking requests; when the stocks field is null, replies with this tag
     * are the only ones rendered.
     */
    public static final String				RANK_STOCKLIST	  = "rsl";
    
    /**
     * Message code posted to dataHandler before an unsorted load so the header's sort marks are
     * reset; the handler treats it apart from data replies.
     */
    public static final int					RESET_RANK_HEAD	  = 6002;

    /**
     * Passed unchanged to every setScrollTableContent call; nothing in this class changes it.
     */
    private boolean                         enableSort        = false;
    /**
     * 是否显示特殊标签
     */
    private boolean                         showSpecialTags   = false;
    /**
     * 翻页标志位
     */
    private boolean                         turnPageEnabled   = false;
    /**
     * 页数
     */
    private int                             pageTotal         = 1;
    /**
     * 每页的个数
     */
    private int                             singlePageItems   = -1;
    /**
     * 当前所在页
     */
    private int                             currentPage       = 0;

    private String                          lastQuery         = "";

    private String                          lastFilter        = "";

    /**
     * Data load mode in list
     */
    private enum LoadMode {
        /**
         * onVisible uses General, header taps use Sort, tab changes use SwitchMarket, page-moving
         * pulls use TurnPage, and timer ticks and in-place pulls use Refresh; only Refresh and
         * TurnPage are tested directly, though each mode's name also goes into the reply key built
         * in dataHandler.
         */
        General, Sort, TurnPage, Refresh, SwitchMarket
    }

    /**
     * Data fresh mode
     */
    private LoadMode loadMode = LoadMode.General;

    /**
     * Called by the table header when a sortable title is tapped.
     */
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener titleSortListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {

        @Override
        public void changeSort(QWQuoteBase.SORT sortType, int order) {

            // Order -1 restores the active view's configured sort, or the ViewConfig defaults
            // (SORT.NO and -1) when there are no views, so the reload may become an unsorted
            // realtime request.
            if (order == -1) {
                ViewConfig view = viewConfigs.isEmpty() ? new ViewConfig()
                        : viewConfigs.get(selectedViewIndex);
                RankListFragment.this.sortType = view.sortType;
                RankListFragment.this.sortOrder = view.order;
            } else {
                RankListFragment.this.sortType = sortType;
                RankListFragment.this.sortOrder = order;
            }
            
            onChangeSortStocks(RankListFragment.this.sortType, RankListFragment.this.sortOrder);

            // The header is cleared and loadMode is set to Sort before the request, so the reply
            // is drawn with the non-refresh flag.
            tableWidget.clearScrollTableHeader(context);
            loadMode = LoadMode.Sort;
            loadRankingStocksData();

        }

    };

    /**
     * Empty hook run after each header sort change and before the reload; overriding it lets a
     * subclass react to the new sort type and order.
     */
    public void onChangeSortStocks(QWQuoteBase.SORT mSortType, int mSortOrder) {
			
	}

	/**
	 * Publishes the stocks of all shown rows to ApplicationTool, then opens the stock detail page
	 * with the tapped stock's code, name and type; a JSONException skips only the remaining
	 * fields, and the page still opens.
	 */
	private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener itemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {

        @Override
        public void itemOnClick(Stock stock) {

            if (stock != null) {

                ArrayList<Stock> list = new ArrayList<Stock>();

                for (RealtimeViewModel model : viewModels) {
                    list.add(model.getStock());
                }
                ApplicationTool.getInstance().setStockLists(list);
                JSONObject params = new JSONObject();
                try {
                    params.put("stockCode", stock.getStockCode());
                    params.put("stockName", stock.getStockName());
                    params.put("stocktype", stock.getCodeType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GmuManager.getInstance().openGmu(getActivity(),
                        "gmu://stock_detail", params, null);
            }

        }
    };

    /**
     * Runs when a tab is selected; the tag is the view index that buildColumnHeaders stored as a
     * string, so the tag "2" selects viewConfigs.get(2).
     */
    private QwScrollNavigateView.CommonColumnHeaderListener columnHeaderListener = new QwScrollNavigateView.CommonColumnHeaderListener() {

        @Override
        public void loadData(String tag) {

            selectedViewIndex = Integer.parseInt(tag);
            ViewConfig viewConfig = viewConfigs.get(selectedViewIndex);
            sortOrder = viewConfig.getOrder();
            sortType = viewConfig.getSortType();
            // Dropping the cached headers makes buildRankHeaders rebuild the columns from the new
            // view's fields when the reply arrives, and clearing the content removes the previous
            // tab's rows in the meantime.
            rankHeaders = null;
            loadMode = LoadMode.SwitchMarket;
            tableWidget.clearScrollTableContentAllViews(context);
            loadRankingStocksData();
        }
    };

    /**
     * Column headers cached by buildRankHeaders; null forces a rebuild on the next call.
     */
    private List<RankHeader>       rankHeaders;

    /**
     * Used to choose the header that shows the sort direction when the config has no sortId; it is
     * null throughout this class.
     */
    private String                 defaultSortId     = null;

    private int                    defaultStyleColor = Integer.MIN_VALUE;

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(inflater.getContext(),
                R.layout.hlqg_activity_qii_quote_complex_ranking, null);
    }

    /**
     * Order matters: loadViewConfigs sets mGmuConfig, viewConfigs, stocks and the paging flags
     * that everything below reads, and setRefreshListener must run before refreshListWidget is
     * used for the separator color.
     */
    @Override
    protected void onInitPage() {

        container = (LinearLayout) findViewById(R.id.complexRankContainer);
        headSeptLine = findViewById(R.id.complexHeadSeptLine);
        context = getActivity();

        loadViewConfigs();

        // Start with the first view's sort so the first request matches the first tab.
        if (viewConfigs.size() > 0) {
            sortOrder = viewConfigs.get(0).getOrder();
            sortType = viewConfigs.get(0).getSortType();
        }

        if (getHeader() != null) {

            getHeader().setTitle("\u81ea\u9009\u80a1");
        }
        pageSize = 20;

        navigateView = (QwScrollNavigateView) this
                .findViewById(R.id.navigation_view);
        navigateView.setVisibility(View.VISIBLE);
        navigateView.setType("complex_column_header");
        navigateView.setColumnHeader(buildColumnHeaders());
        navigateView.buildScrollNavigateView();
        navigateView.setCommonColumnHeaderListener(columnHeaderListener);
        navigateView.setScroll(true);
				// Integer.MIN_VALUE serves as the "not configured" color value throughout this
				// class; here it falls back to the resource color.
				int bgColor = Integer.MIN_VALUE;
				if (mGmuConfig != null)
					bgColor = mGmuConfig
							.getStyleColor("tabViewBackgroundColor");
				if (bgColor == Integer.MIN_VALUE)
					bgColor = getResources().getColor(
							R.color.hlqg_common_hsv_bg);
				
        navigateView.setBackgroundColor(bgColor);

        tableWidget = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
        if(mGmuConfig != null){
			QuoteGmuUtils.setScollTableViewGmuStyle(tableWidget, mGmuConfig);
			
		    // A single backgroundColor paints the table, the container and the header separator.
		    if(mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE){
		    	tableWidget.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
		    	container.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
		    	headSeptLine.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
		    }
		    
			// showSpecialTags comes from the config body, not from the style; a value that cannot
			// be read as a boolean leaves it false.
			JSONObject config = mGmuConfig.getConfig();
			if(config != null && config.has("showSpecialTags")){
				try {
					showSpecialTags = config.getBoolean("showSpecialTags");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
	    }
        // Builds and caches the headers (setting them on tableWidget), then sets them again
        // together with the paging flag and empty default data before any reply arrives.
        List<RankHeader> list = buildRankHeaders();

        tableWidget.setTurnPage(turnPageEnabled);
        tableWidget.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Rank,
                list);
        tableWidget.setScrollTableTitleSortOnClickListener(titleSortListener);
        tableWidget.setScrollTableListItemOnClickListener(itemClickListener);
        tableWidget.setScrollTableDefaultData(
                QuoteUtils.ScrollTableBusinessType.Rank, list,false,false);
        setRefreshListener();

        // The separator color is painted behind the scrollable part of the list.
        if(mGmuConfig != null){
			int seperatorLineColor = mGmuConfig.getStyleColor("seperatorLineColor");
			if(seperatorLineColor != Integer.MIN_VALUE){
				this.refreshListWidget.getMoveableContentHsv().setBackgroundColor(seperatorLineColor);
			}
		}

    }

    /**
     * Reads everything from the fragment arguments: the GmuConfig under bundle_key_gmu_config, its
     * views array, input parameters that override every view, caller stocks, price colors and
     * paging flags. A JSONException in the config stops the rest of that parsing; views already
     * added are kept, and the later steps still run.
     */
    private void loadViewConfigs() {

        Bundle bundle = getArguments();
        mGmuConfig = (GmuConfig) bundle.getParcelable("bundle_key_gmu_config");

        if (mGmuConfig != null) {
            try {

                JSONArray viewsArray = null;
                if (mGmuConfig.getConfig().has("views")) {
                    viewsArray = mGmuConfig.getConfig().getJSONArray("views");
                }

                if (viewsArray != null) {
                    // A view such as {name, sortId, orderType "desc"} keeps the ViewConfig default
                    // markets and fields and gets order 1; any other orderType gives 0, and a view
                    // with no orderType keeps -1, which means an unsorted realtime load.
                    for (int i = 0; i < viewsArray.length(); i++) {

                        JSONObject item = viewsArray.getJSONObject(i);
                        ViewConfig viewConfig = new ViewConfig();

                        if (item.has("name")) {
                            viewConfig.setName(item.getString("name"));
                        }
                        if (item.has("markets")) {
                            final JSONArray mk = item.getJSONArray("markets");
                            String[] markets = new String[mk.length()];
                            for (int j = 0; j < mk.length(); j++) {
                                markets[j] = mk.getString(j);
                            }
                            viewConfig.setMarkets(markets);
                        }
                        if (item.has("block")) {
                            JSONObject block = item.getJSONObject("block");
                            String codeType = block.getString("codeType");
                            String stockCode = block.getString("stockCode");

                            viewConfig.block = new BlockItem(stockCode,
                                    codeType);
                        }
                        if (item.has("fields")) {
                            final JSONArray field = item.getJSONArray("fields");
                            String[] fields = new String[field.length()];
                            for (int j = 0; j < field.length(); j++) {
                                fields[j] = field.getString(j);
                            }
                            viewConfig.setFields(fields);
                        }
                        if (item.has("sortId")) {
                            QWQuoteBase.SORT sort = QWQuoteBase.getSortType(item
                                    .getString("sortId"));
                            viewConfig.setSortType(sort);
                        }
                        if (item.has("orderType")) {
                            if (item.getString("orderType").equals("desc")) {
                                viewConfig.setOrder(1);
                            } else {
                                viewConfig.setOrder(0);
                            }
                        }
                        viewConfigs.add(viewConfig);
                    }
                }

                // Input parameters apply to every view alike and replace the per-view values; with
                // no views they have no effect, since nothing else stores them.
                if (mGmuConfig.getInputParams().has("markets")) {
                    JSONArray markets = mGmuConfig.getInputParams()
                            .getJSONArray("markets");
                    String[] m = new String[markets.length()];
                    for (int i = 0; i < markets.length(); i++) {
                        m[i] = markets.getString(i);
                    }

                    for (ViewConfig viewConfig : viewConfigs) {
                        viewConfig.setMarkets(m);
                    }
                }

                if (mGmuConfig.getInputParams().has("block")) {
                    JSONObject block = mGmuConfig.getInputParams()
                            .getJSONObject("block");
                    String codeType = block.getString("codeType");
                    String stockCode = block.getString("stockCode");
                    BlockItem b = new BlockItem(stockCode, codeType);

                    for (ViewConfig viewConfig : viewConfigs) {
                        viewConfig.setBlock(b);
                    }
                }

                if (mGmuConfig.getInputParams().has("fields")) {
                    JSONArray field = mGmuConfig.getInputParams().getJSONArray(
                            "fields");
                    String[] fd = new String[field.length()];
                    for (int i = 0; i < field.length(); i++) {
                        fd[i] = field.getString(i);
                    }

                    for (ViewConfig viewConfig : viewConfigs) {
                        viewConfig.setFields(fd);
                    }
                }

                if (mGmuConfig.getInputParams().has("sortId")) {
                    QWQuoteBase.SORT sort = QWQuoteBase.getSortType(mGmuConfig
                            .getInputParams().getString("sortId"));

                    for (ViewConfig viewConfig : viewConfigs) {
                        viewConfig.setSortType(sort);
                    }
                }

                if (mGmuConfig.getInputParams().has("orderType")) {
                    String order = mGmuConfig.getInputParams().getString(
                            "orderType");

                    for (ViewConfig viewConfig : viewConfigs) {
                        if (order.equals("desc")) {
                            viewConfig.setOrder(1);
                        } else {
                            viewConfig.setOrder(0);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * 加载外部传入的自选股
         */
        loadCustomStocks(bundle);

        // Price colors start as red, white and green, and each one is replaced only when the main
        // config's standard style gives a parseable color; if the standard object is missing,
        // getJSONObject throws before setPriceColor, so no price colors are set at all.
        try {
        	
        	int riseColor = QWColorUtils.COLOR_RED;
            int eqColor = QWColorUtils.COLOR_WHITE;
            int fallColor = QWColorUtils.COLOR_GREEN;
            JSONObject standard = GmuManager.getInstance().getMainGmuConfig().getStyle().getJSONObject("standard");
            if(standard != null && standard.has("riseColor")){
            	// An unparseable color string is ignored and the default is kept.
            	try{
            		riseColor = Color.parseColor(standard.getString("riseColor"));
            	}catch(Exception e){
            		
            	}
            }
            if(standard != null && standard.has("fallColor")){
            	try{
            		fallColor = Color.parseColor(standard.getString("fallColor"));
            	}catch(Exception e){
            		
            	}
            }
            if(standard != null && standard.has("stableColor")){
            	try{
            		eqColor = Color.parseColor(standard.getString("stableColor"));
            	}catch(Exception e){
            		
            	}
            }
            
            QWColorUtils.setPriceColor(riseColor, fallColor, eqColor);
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

        // singlePageItems stays -1 unless paging is enabled and a count is supplied;
        // loadCustomStockListData can still set it later.
        if (bundle.containsKey("enableturnpage")) {
            // 是否启用翻页功能
            turnPageEnabled = bundle.getBoolean("enableturnpage");
        }

        // 启用翻页时读取每页的个数
        if (turnPageEnabled && bundle.containsKey("singlepageitems")) {
            singlePageItems = bundle.getInt("singlepageitems");
        } else {
            singlePageItems = -1;
        }

    }

    /**
     * Makes one tab per view, tagged with the view's index, and only when there are at least two
     * views; with zero or one view the tab strip is hidden, and with no config the method returns
     * an empty list and leaves the strip visible.
     */
    private ArrayList<RankHeader> buildColumnHeaders() {

        ArrayList<RankHeader> list = new ArrayList<RankHeader>();

        if (mGmuConfig != null) {

            if (viewConfigs.size() > 1) {
												int tabTextColor = mGmuConfig
														.getStyleColor("tabViewTextColor");
												int tabSelectedTextColor = mGmuConfig
														.getStyleColor("tabViewSelectedTextColor");

                for (int i = 0; i < viewConfigs.size(); i++) {
                    ViewConfig item = viewConfigs.get(i);
                    RankHeader rankHeader = new RankHeader(item.getName(),
                            String.valueOf(i));
																rankHeader
																		.setHeadFontColor(tabTextColor);
																rankHeader
																		.setSelectedFontColor(tabSelectedTextColor);

                    list.add(rankHeader);
                }
            } else {
                navigateView.setVisibility(View.GONE);
            }

        }

        return list;
    }

    /**
     * Builds the headers for the active view once and caches them in rankHeaders; later calls
     * return the cache until a tab change clears it. Two fixed columns with SORT.NO come first,
     * then one column per field with that field's sort type, so the default seven fields give nine
     * headers.
     */
    private List<RankHeader> buildRankHeaders() {

        if (rankHeaders == null) {

            int defaultStyleColor = Integer.MIN_VALUE;
            if (mGmuConfig != null) {

                defaultStyleColor = mGmuConfig.getStyleColor("headerTextColor");

            }


            rankHeaders = new ArrayList<RankHeader>();
            // Both fixed columns share one title; the name and code colors below are applied to
            // index 0 and index 1 by position, so these two must stay first and in this order.
            RankHeader rankHeader = new RankHeader(
                    4098, "\u540d\u79f0/\u4ee3\u7801", "",
                    true, false, QWQuoteBase.SORT.NO, -1, defaultStyleColor);
            RankHeader rankHeader2 = new RankHeader(
                    4097, "\u540d\u79f0/\u4ee3\u7801", "",
                    true, false, QWQuoteBase.SORT.NO, -1, defaultStyleColor);
            rankHeaders.add(rankHeader);
            rankHeaders.add(rankHeader2);

            // Fields come from the active view, or from the ViewConfig defaults when there are no
            // views.
            String[] sortFields = (viewConfigs.isEmpty() ? new ViewConfig()
                    : viewConfigs.get(selectedViewIndex)).getFields();
            for (int i = 0; i < sortFields.length; i++) {
                String key = sortFields[i];
                RankHeader head = new RankHeader(
                        QWQuoteBase.sortNametoSortIntvalue(key),
                        QWQuoteBase.sortNametoChineseName(key), "", false,
                        true, QWQuoteBase.getSortType(key), -1, defaultStyleColor);
                rankHeaders.add(head);
            }

            /**
             * Apply header and content colors from config
             */
            if (mGmuConfig != null) {

							// headerTextColor is applied again to every header, including the
							// field columns created above.
							int declarationHeadFontColor = mGmuConfig
									.getStyleColor("headerTextColor");
							if (declarationHeadFontColor != Integer.MIN_VALUE) {
								for (RankHeader rankHead : rankHeaders) {
									rankHead.setHeadFontColor(declarationHeadFontColor);
								}
							}

							int firstColumnContentFontColor = mGmuConfig
									.getStyleColor("stockNameColor");
							if (firstColumnContentFontColor != Integer.MIN_VALUE)
								rankHeaders.get(0).setContentFontColor(
										firstColumnContentFontColor);
							int sencodColumnContentFontColor = mGmuConfig
									.getStyleColor("stockCodeColor");
							if (sencodColumnContentFontColor != Integer.MIN_VALUE)
								rankHeaders.get(1).setContentFontColor(
										sencodColumnContentFontColor);
							    
            }

            // Finds the first column whose key matches the configured sortId (or defaultSortId)
            // and marks its direction with sortOrder; index stays 0 if reading sortId fails.
            int index = 0;
            try {
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("sortId")) {
                    index = QWQuoteBase.sortNametoSortIntvalue(mGmuConfig.getConfig().getString("sortId"));
                } else {
                	index = QWQuoteBase.sortNametoSortIntvalue(defaultSortId);
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < rankHeaders.size(); i++) {

                RankHeader head = rankHeaders.get(i);
                if (index == head.key) {
                    head.setAscending(sortOrder);
                    break;
                }

            }

            // Headers are pushed to the table only when they are freshly built.
            tableWidget.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Rank, rankHeaders);
        }
        return rankHeaders;

    }

    /**
     * Each time the page becomes visible it reloads in General mode and starts timed refreshes;
     * onInVisible stops them.
     */
    @Override
    public void onVisible() {
        super.onVisible();

        loadMode = LoadMode.General;
        loadRankingStocksData();
        QWTimer.getInstance().register(this);
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        QWTimer.getInstance().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Single entry point for every reload. With sortOrder -1, RESET_RANK_HEAD is queued and
     * realtime quotes are requested in list order under tag rcsl; otherwise a sorted ranking of
     * the same stocks is requested under tag rsl. Replies arrive in dataHandler.
     */
    protected void loadRankingStocksData() {

        IDataCenter center = DataCenterFactory.getDataCenter(getActivity());

        // With no stocks, no request is sent and no reply comes back, so the table keeps whatever
        // it already shows.
        if (stocks == null || stocks.length == 0) {
            return;
        }

        if (sortOrder == -1) {
            // The header reset is posted to the same handler before the request is made.
            dataHandler.obtainMessage(RESET_RANK_HEAD, stocks).sendToTarget();
            center.loadListRealtime(stocks, dataHandler, RANK_CUSTOM_STOCKLIST);
        } else {
            center.loadRankingStocksData(stocks, sortType, sortOrder, dataHandler, RANK_STOCKLIST);
        }

    }

    /**
     * Skipped after a page turn: loadMode stays TurnPage until a header sort, a tab change, a pull
     * refresh or onVisible sets another mode, so the paged view is not refreshed by the timer in
     * the meantime.
     */
    @Override
    public void onTimer() {

        if (loadMode != LoadMode.TurnPage) {
            loadMode = LoadMode.Refresh;
            loadRankingStocksData();
        }
    }

    /**
     * Receives data center replies and RESET_RANK_HEAD messages.
     */
    Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment is no longer added are dropped.
            if (RankListFragment.this == null || !RankListFragment.this.isAdded()) {
                return false;
            }

			if(msg != null && msg.obj != null){
				if(msg.what == RESET_RANK_HEAD){
					if (tableWidget != null && tableWidget.getmScrollTableListHeadWidget() != null) {
						tableWidget.getmScrollTableListHeadWidget().resetSortInfo();
					}
				}else{
					QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
					String userInfo = (String) message.getUserInfo();
					// Besides the fixed rcsl and rsl tags sent by loadRankingStocksData, a reply
					// is accepted when its tag equals sortType's string followed by sortOrder and
					// then the loadMode name.
					String currentUserInfoKey = sortType.toString()
							+ sortOrder + loadMode.toString();
					/**
					 * Compare data
					 */
					if (userInfo != null
							&& (userInfo.equals(userInfoKey)
									|| currentUserInfoKey.equals(userInfo)
									|| userInfo.equals(RANK_CUSTOM_STOCKLIST) || userInfo.equals(RANK_STOCKLIST))) {
						ArrayList<Realtime> list = message
								.getMessageData(null);
						if (list != null) {
							List<RealtimeViewModel> viewModels = new ArrayList<RealtimeViewModel>();
							int size = list.size();
							int from = 0;
							// Without paging, every row is shown. With paging, 45 rows and 20 per
							// page (pageTotal 3), MODE_APPEN shows rows 0-19 on page 0, rows 0-39
							// on page 1, and all 45 rows on the last page.
							if (turnPageEnabled) {
								if (pageMode == MODE_APPEN) {
									if (currentPage != (pageTotal - 1)) {
										// 非最后一页，只显示到该页末尾
										if ((currentPage + 1)
												* singlePageItems <= size) {
											size = (currentPage + 1)
													* singlePageItems;
										}
									}
									// 最后一页，原样添加所有的数据
								} else if (pageMode == MODE_SAMEPERPAGE) {
									// MODE_SAMEPERPAGE shows only the current page: page 1 gives
									// from 20 and size 20 (rows 20-39); page 2 gives t = 45 - 60 =
									// -15, so size = 45 - 40 = 5 (rows 40-44). from is capped at
									// size - 1.
									if (size != 0) {
										from = size - 1 < currentPage
												* singlePageItems ? size - 1
												: currentPage * singlePageItems;
										// 最后一页，处理数据的个数（显示没满的页数）
										int t = size - (currentPage + 1)
												* singlePageItems;
										if (t >= 0) {
											size = singlePageItems;
										} else {
											size = size - currentPage
													* singlePageItems;

										}
									}
								}
							}
							for (int i = from; i < from + size; i++) {
								Realtime realtime = list.get(i);
								RealtimeViewModel model = new RealtimeViewModel();
								model.setStockCodeTypeComplexShow(QWQuoteBase
										.getDisplayCode(realtime.getStock()));
								model.setRealtime(realtime);
								viewModels.add(model);
							}
							// The whole list is replaced, and itemClickListener reads it on the
							// next tap.
							RankListFragment.this.viewModels = viewModels;

							// Content is set only when the stock list is null or non-empty; with a
							// null list, only replies tagged rsl are drawn.
							if (RankListFragment.this.stocks == null
									|| RankListFragment.this.stocks.length != 0) {
								if (RankListFragment.this.stocks == null) {
									if(userInfo.equals(RANK_STOCKLIST)){
										// Refresh replies pass false as the fourth argument, and
										// every other mode passes true.
										if (loadMode == LoadMode.Refresh)
											tableWidget
													.setScrollTableContent(
															QuoteUtils.ScrollTableBusinessType.Rank,
															viewModels,
															buildRankHeaders(), false,enableSort,showSpecialTags);
										else
											tableWidget
													.setScrollTableContent(
															QuoteUtils.ScrollTableBusinessType.Rank,
															viewModels,
															buildRankHeaders(), true,enableSort,showSpecialTags);
									}
								} else {
									// Same split as above: timer and pull refreshes pass false,
									// while first loads, sorts, tab changes and page turns pass
									// true.
									if (loadMode == LoadMode.Refresh)
										tableWidget
												.setScrollTableContent(
														QuoteUtils.ScrollTableBusinessType.Rank,
														viewModels,
														buildRankHeaders(), false,enableSort,showSpecialTags);
									else
										tableWidget
												.setScrollTableContent(
														QuoteUtils.ScrollTableBusinessType.Rank,
														viewModels,
														buildRankHeaders(), true,enableSort,showSpecialTags);
								}
							}

							// Ends the pull-to-refresh state for every accepted reply that carries
							// a list, even when no content was set.
							refreshListWidget.onRefreshComplete();
						}

					}
				}
			}
            return false;
        }
    });

    @Override
    public Object onMessage(String serviceName, Object object) {
        return null;
    }

    /**
     * Settings of one tab. The defaults are four market codes, no block, order -1 (unsorted
     * realtime load), SORT.NO, and seven price and volume fields that become table columns.
     */
    private class ViewConfig {
        private String     name;

        private String[]   markets = { "XSHE.es.smse",
                                       "XSHE.esa",
                                       "XSHE.es.gem",
                                       "XSHG.esa" };
        private BlockItem  block;
        /**
         * Stays -1 until orderType is given; it then becomes 1 for "desc" and 0 for anything else.
         */
        private int        order     = -1;
        private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.NO;
        /**
         * buildRankHeaders turns each name into a header key, a title and a sort type through
         * QWQuoteBase.
         */
        private String[]   fields    = { "COL_NEW_PRICE", "COL_PRICE_CHANGE_PERCENT", "COL_PRICE_CHANGE",
                                       "COL_TOTAL_VOLUME", "COL_TOTAL_MONEY", "COL_CHANGE_HAND_RATIO", "COL_PRE_CLOSE_PRICE" };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMarkets(String[] markets) {
            this.markets = markets;
        }

        public void setBlock(BlockItem block) {
            this.block = block;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public QWQuoteBase.SORT getSortType() {
            return sortType;
        }

        public void setSortType(QWQuoteBase.SORT sort) {
            this.sortType = sort;
        }

        public String[] getFields() {
            return fields;
        }

        public void setFields(String[] fields) {
            this.fields = fields;
        }
    }

    /**
	 * 自定义排行个股
	 */
	public void loadCustomStockListData(Stock[] stocks, QWQuoteBase.SORT sort, int sortOrder) {
		// Passing -1 as the page size never enables paging, so the current paging setup is kept.
		loadCustomStockListData(stocks, sort, sortOrder, -1);
	}

    /**
     * 自定义排行个股
     */
    public void loadCustomStockListData(Stock[] stocks, QWQuoteBase.SORT sort,
            int sortOrder, int singlePageItems) {

        // The stocks and sort are stored before the empty check, so an empty call still changes
        // sortType and sortOrder.
        this.stocks = stocks;
        this.sortType = sort;
        this.sortOrder = sortOrder;
        if (stocks == null || stocks.length == 0) {
            if (tableWidget != null) {
                tableWidget.clearScrollTableContentAllViews();
            }
            return;
        }

        int size = stocks.length;
        // 每页的个数固定，据此计算总页数
        if (this.singlePageItems == -1 && singlePageItems > 0) {
            // A page size is taken only while none is set: a count from the bundle, or from an
            // earlier call, wins over later values.
            this.singlePageItems = singlePageItems;
            
            turnPageEnabled = true;
            tableWidget.setTurnPage(turnPageEnabled);
        }
        // pageTotal is the stock count divided by the page size, rounded up: 45 stocks at 20 per
        // page give 45 / 20 + 1 = 3, 40 give 2, and 15 give 1. Without a page size, pageTotal is
        // left unchanged.
        if (this.singlePageItems > 0) {
            if (this.singlePageItems >= size) {
                // 总页数直接是一页
                pageTotal = 1;
            } else {
                if (size % this.singlePageItems != 0) {
                    pageTotal = (size / this.singlePageItems) + 1;
                } else {
                    pageTotal = size / this.singlePageItems;
                }
            }
        }

        // Rewrites the code type of each passed Stock in place to the type the service supports,
        // the same mapping loadCustomStocks applies.
        for (int i = 0; i < size; i++) {
            stocks[i].setCodeType(QWQuoteBase
                    .getServiceSurpportMarketType(stocks[i].getCodeType()));
        }

        loadRankingStocksData();

    }
    
    /**
     * 加载自选股
     */
    private void loadCustomStocks(Bundle bundle){
    	// Parses each code string under bundle_key_rank_csl into a Stock and maps its code type;
    	// with no such key or an empty array, stocks is left as it was.
    	if(bundle != null){
    		if(bundle.containsKey("bundle_key_rank_csl")){
    			String[] codes = bundle.getStringArray("bundle_key_rank_csl");
    			if(codes != null && codes.length != 0){
    				int size = codes.length;
    				stocks = new Stock[size];
    				for (int i = 0; i < size; i++) {
                        stocks[i] = QWQuoteBase.parseStock(codes[i]);
                        stocks[i].setCodeType(QWQuoteBase.getServiceSurpportMarketType(stocks[i].getCodeType()));
                    }
    			}
    		}
    	}
    }
    
    /**
     * Pull mode 1 moves to the previous page, or refreshes when already on page 0 or when paging
     * is off; mode 2 moves to the next page, or refreshes on the last page. Nothing happens when
     * pull-to-refresh is disabled or the mode is any other value.
     */
    private void setRefreshListener() {
        refreshListWidget = tableWidget.getScrollTableRefreshView();
        if (refreshListWidget != null) {
            refreshListWidget
                    .setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            boolean enabled = refreshListWidget
                                    .isPullToRefreshEnabled();
                            int mode = refreshListWidget.getCurrentMode();
                            if (enabled) {
                                switch (mode) {
                                case 1:
                                    // 下拉：刷新或翻到上一页
                                    if (turnPageEnabled && pageTotal != 1) {
                                        if (currentPage == 0) {
                                            loadMode = LoadMode.Refresh;
                                            loadRankingStocksData();
                                        } else {
                                            loadMode = LoadMode.TurnPage;
                                            currentPage--;
                                            // The clamp keeps currentPage within 0 to pageTotal -
                                            // 1.
                                            if (currentPage < 0) {
                                                currentPage = 0;
                                            }
                                            loadRankingStocksData();
                                        }
                                    } else {
                                        loadMode = LoadMode.Refresh;
                                        loadRankingStocksData();
                                    }
                                    break;
                                case 2:
                                    // 上拉：刷新或翻到下一页
                                    if (turnPageEnabled && pageTotal != 1) {
                                        if (currentPage == pageTotal - 1) {
                                            loadMode = LoadMode.Refresh;
                                            loadRankingStocksData();
                                        } else {
                                            loadMode = LoadMode.TurnPage;
                                            currentPage++;
                                            if (currentPage > pageTotal - 1) {
                                                currentPage = pageTotal - 1;
                                            }
                                            loadRankingStocksData();
                                        }
                                    } else {
                                        loadMode = LoadMode.Refresh;
                                        loadRankingStocksData();
                                    }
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
	 * Sets the interval of the shared QWTimer instance to QuoteUtils' refresh time.
	 */
	@Override
	public void setTimerInterval() {
		QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
	}


}
