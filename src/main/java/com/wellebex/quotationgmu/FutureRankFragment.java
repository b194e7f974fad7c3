/*
 * Shows a futures ranking table whose sort field, order, markets and columns come from the
 * launching Intent, or from the GMU input params and config when the caller did not set them. Each
 * time the page becomes visible it builds a request, then a shared timer re-requests the same
 * rows. Header taps re-sort the table, and pulling to load more widens the page. Before each
 * request, requestMode and rankingRequestKey are set from the sort type, order, mode and
 * pageStart, and the reply handler draws only replies whose key still matches. An optional related
 * index adds a one-quote summary strip that opens stock detail when tapped, as table rows do.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.content.Intent;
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

import com.wellebex.gmubase.manager.AppConfig;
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
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListHeadWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableRefreshListWidget;
import com.wellebex.quotewidget.item.RankHeader;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureRankFragment extends PageBaseFragment implements QWTimer.ITimerCallback {

	private final static String TAG = FutureRankFragment.class.getSimpleName();

	public static String getGMUName(){
		return "futurerank";
	}
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View entryView = View.inflate(inflater.getContext(), R.layout.hlqg_activity_qii_rank_future, null);
		return entryView;
	}

	private Context context;
	private QwScrollTableListWidget scrollTableListWidget;

	private QwScrollTableRefreshListWidget refreshListWidget = null;

	/**
	 * Rows of the last reply that was drawn; the timer refresh asks again for exactly these
	 * stocks, and a row tap publishes their stocks.
	 */
	private List<RealtimeViewModel> realtimeModels = null;

	private String[] marketTypes = null;

	/**
	 * Column field names shown after the two fixed name/code columns; null leaves only those two.
	 */
	private String[] queryFields = null;

	private String sortFieldName;

	private QWQuoteBase.SORT sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;

	private int sortOrder;

	/**
	 * Stays 0 in this class: loading more widens pageSize instead of moving the start.
	 */
	private int pageStart = 0;

	private int pageSize = 0;

	private String pageTitle = "";

	private List<RankHeader> rankHeaders;

	private LinearLayout relatedIndexContainer;
	/**
	 * Tags the pending request so the reply handler can match its key and choose how to draw it.
	 */
	private RequestMode requestMode = RequestMode.General;

	private enum RequestMode {
		General, Sort, TurnPage, TimeRefresh, HandRefresh, SwitchMarket
	}

	private boolean keepScrollPosition = false;
	private boolean showSpecialTags = false;
	private JSONObject relatedIndexJson;

	@Override
	protected void onInitPage() {
		setTitle("股指期货");

		// Must run first, because the header build and the related-index check below depend on the
		// fields it fills.
		readIntentExtras();
		context = getActivity();
		// The first page is 50 rows, and each load-more adds another 50.
		pageSize = 50;
		scrollTableListWidget = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);

		if (mGmuConfig != null) {
			QuoteGmuUtils.setScollTableViewGmuStyle(scrollTableListWidget, mGmuConfig);
		}
		List<RankHeader> headers = buildRankHeaders();
		scrollTableListWidget.setTurnPage(true);
		scrollTableListWidget.setScrollTableTitle(QuoteUtils.ScrollTableBusinessType.Rank, headers);
		scrollTableListWidget.setScrollTableTitleSortOnClickListener(sortClickListener);
		scrollTableListWidget.setScrollTableListItemOnClickListener(itemClickListener);
		scrollTableListWidget.setScrollTableDefaultData(QuoteUtils.ScrollTableBusinessType.Rank, headers, false, false);

		// The summary views are looked up only on this path, and realtimeHandler writes to them,
		// so the realtime load is started only here.
		if (relatedIndexJson != null) {
			relatedIndexContainer = (LinearLayout) findViewById(R.id.relateIndexContainer);
			relatedIndexContainer.setVisibility(View.VISIBLE);
			summaryStockNameView = (TextView) findViewById(R.id.summary_stockName);
			summaryStockCodeView = (TextView) findViewById(R.id.summary_stockCode);
			summaryNewPriceView = (TextView) findViewById(R.id.summary_newPrice);
			summaryTotalMoneyView = (TextView) findViewById(R.id.summary_totalMoney);
			if (mGmuConfig != null) {
				summaryStockNameView.setTextColor(mGmuConfig.getStyleColor("stockNameColor"));
				summaryStockCodeView.setTextColor(mGmuConfig.getStyleColor("stockCodeColor"));
			}

			loadRelatedRealtime();
		}
		initRefreshListener();
		if (!TextUtils.isEmpty(pageTitle)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setTitle(pageTitle);

				}
			});
		}

	}

	private TextView summaryStockNameView;

	private TextView summaryStockCodeView;

	private TextView summaryNewPriceView;

	private TextView summaryTotalMoneyView;

	private Realtime realtime;

	private void loadRelatedRealtime() {
		try {
			String stockCode = relatedIndexJson.getString("stockCode");
			String codeType = relatedIndexJson.getString("codeType");
			com.wellebex.quotewidget.item.Stock paramstock = new com.wellebex.quotewidget.item.Stock(stockCode, codeType);
			DataCenterFactory.getDataCenter(context).loadRealtime(paramstock, realtimeHandler, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created in a field initializer, so it uses the looper of the thread that constructs the
	 * fragment, and its view updates run there; message 3001 carries one Realtime.
	 */
	private Handler realtimeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.obj == null) {
				return false;
			}
			QiiDataCenterMessage dataCenterMessage = (QiiDataCenterMessage) msg.obj;
			switch (msg.what) {

			// 实时行情数据
			case 3001: {
				Realtime messageData = dataCenterMessage.getMessageData(null);
				if (messageData == null) {
					return false;
				}
				realtime = messageData;
				summaryStockNameView.setText(realtime.getStock().getStockName());
				summaryStockCodeView.setText(QWQuoteBase.getDisplayCode(realtime.getStock()));
				summaryNewPriceView.setText(QWFormatUtils.formatPrice(realtime.getStock(), realtime.getNewPrice()));
				summaryTotalMoneyView.setText(realtime.getPriceChangePrecent());

				// One colour, from comparing the new price with the previous close, is used for
				// both the price text and the change-percent background.
				int color = ColorUtils.getColor(realtime.getNewPrice(), realtime.getPreClosePrice());

				summaryNewPriceView.setTextColor(color);
				summaryTotalMoneyView.setBackgroundColor(color);

				// Copies code, type and name into a final Stock, so the click listener keeps this
				// snapshot even after a later reply replaces the realtime field.
				final Stock stockInfo = new Stock();
				stockInfo.setStockCode(realtime.getStock().getStockCode());
				stockInfo.setCodeType(realtime.getStock().getCodeType());
				stockInfo.setStockName(realtime.getStock().getStockName());
				relatedIndexContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject extras = new JSONObject();

						try {
							extras.put("stockCode", stockInfo.getStockCode());

							extras.put("stockName", stockInfo.getStockName());
							extras.put("stocktype", stockInfo.getCodeType());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						GmuManager.getInstance().openGmu(getActivity(), "gmu://stock_detail", extras, null);
					}
				});

				return true;
			}
			}

			return false;
		}
	});
	private void readIntentExtras() {

		Intent intent = getActivity().getIntent();
		// Fills any missing extras from the GMU config first, so the reads below see them.
		putJsonParams(intent);
		sortFieldName = intent.getStringExtra("key_qii_sorting_field");
		String sortOrderStr = intent.getStringExtra("qii_sorting_order_type");

		marketTypes = intent.getStringArrayExtra("qii_sorting_market_type");

		queryFields = intent.getStringArrayExtra("key_qii_fields");

		pageTitle = intent.getStringExtra("title");
		// 是否显示特殊标签
		showSpecialTags = intent.getBooleanExtra("showSpecialTags", false);

		// The presence of isFromFund overrides showSpecialTags and also sets an app-wide config
		// flag.
		if (intent.hasExtra("isFromFund")) {
			showSpecialTags = false; // 基金排行不显示这个特殊标签
			AppConfig.setConfig("isFromFund", "true"); // 标示从基金排行跳转而来
		}

		// 关联指数
		String relatedIndexStr = intent.getStringExtra("relatedIndex");
		// An absent or empty value means there is no summary strip; malformed JSON is only logged
		// and leaves relatedIndexJson at its prior value, null on first use.
		if (relatedIndexStr == null || TextUtils.isEmpty(relatedIndexStr)) {
			relatedIndexJson = null;
		} else {
			try {
				relatedIndexJson = new JSONObject(relatedIndexStr);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Throws NumberFormatException when the "qii_sorting_order_type" extra is not an integer;
		// putJsonParams sets it when the caller passed JSON params.
		sortOrder = Integer.parseInt(sortOrderStr);
		// The sort type is derived from the same field name that buildRankHeaders uses to place
		// the arrow.
		sortType = QWQuoteBase.getSortType(sortFieldName);
	}

	/**
	 * 调用方以 JSON 参数打开本页时（同 stock_rank：title、markets、sortId、orderType、fields、relatedIndex），
	 * 把它们放进 Intent 中本页读取的名字下；没有参数（只有 gmu://futurerank）时取 GMU 配置 config 中的同名项，
	 * 参数中没有的 fields、title 也取配置的。调用方已放了 Intent 附加数据（qii_sorting_order_type）时不变。
	 */
	private void putJsonParams(Intent intent) {
		// A caller-set order extra means the Intent is already complete; once this method writes
		// it, any later call also returns here.
		if (intent.hasExtra("qii_sorting_order_type") || mGmuConfig == null) {
			return;
		}
		JSONObject params = mGmuConfig.getInputParams();
		JSONObject config = mGmuConfig.getConfig();
		// Non-empty input params are used as a whole, otherwise the config is used; for example,
		// params {"sortId":"x"} make markets and orderType come only from params.
		JSONObject json = params.length() > 0 ? params : config;
		// Only "desc" maps to "1"; any other value, including a missing orderType, maps to "0".
		intent.putExtra("qii_sorting_order_type", "desc".equals(json.optString("orderType")) ? "1" : "0");
		if (json.has("sortId")) {
			// Without sortId no field extra is written, so sortFieldName is null and no header
			// gets a sort arrow.
			intent.putExtra("key_qii_sorting_field", json.optString("sortId").toUpperCase());
		}
		intent.putExtra("qii_sorting_market_type", toStringArray(json.optJSONArray("markets")));
		// Fields fall back to the config even when params were chosen above.
		intent.putExtra("key_qii_fields", toStringArray(json.has("fields") ? json.optJSONArray("fields") : config.optJSONArray("fields")));
		// The title prefers params, then the config, whichever JSON was chosen above.
		intent.putExtra("title", params.optString("title", config.optString("title")));
		Object relatedIndex = json.opt("relatedIndex");
		// A missing relatedIndex becomes "", which readIntentExtras treats as having no related
		// index.
		intent.putExtra("relatedIndex", relatedIndex == null ? "" : relatedIndex.toString());
		intent.putExtra("showSpecialTags", config.optBoolean("showSpecialTags"));
	}

	/**
	 * Converts element by element with optString; a null array returns null, so marketTypes or
	 * queryFields stay null.
	 */
	private static String[] toStringArray(org.json.JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] strings = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}

	/**
	 * Builds the header list in column order, stores it in rankHeaders as well as returning it,
	 * and marks the sort arrow on the first header whose key matches the sort field.
	 */
	private List<RankHeader> buildRankHeaders() {
		RankHeader sortHeader;
		// 文字颜色为空，用默认
		int textColor = Integer.MIN_VALUE;
		if (mGmuConfig != null) {
			textColor = mGmuConfig.getStyleColor("headerTextColor");
		}
		rankHeaders = new ArrayList<RankHeader>();
		// 固定的名称/代码列
		RankHeader otherHeader = new RankHeader(4098, "名称/代码", "", true, false, QWQuoteBase.SORT.NO, -1, textColor);
		// Two fixed, unsortable name/code headers, keys 4098 and 4097, come before any data
		// columns.
		rankHeaders.add(otherHeader);
		otherHeader = new RankHeader(4097, "名称/代码", "", true, false, QWQuoteBase.SORT.NO, -1, textColor);
		rankHeaders.add(otherHeader);

		// 根据查询字段动态显示表头
		if (queryFields != null) {
			for (int i = 0; i < queryFields.length; i++) {
				String string = queryFields[i];
				// Fields that cannot be sorted are drawn grey, whatever the configured header
				// colour.
				sortHeader = new RankHeader(QWQuoteBase.sortNametoSortIntvalue(string), QWQuoteBase.sortNametoChineseName(string), "", false,
						QWQuoteBase.isSupportSort(string), QWQuoteBase.getSortType(string), -1, QWQuoteBase
								.isSupportSort(string) ? textColor : Color.GRAY);
				rankHeaders.add(sortHeader);
			}
		}

		// 排序箭头
		int selectKey = QWQuoteBase.sortNametoSortIntvalue(sortFieldName);
		for (int i = 0; i < rankHeaders.size(); i++) {
			RankHeader header = rankHeaders.get(i);
			if (selectKey == header.key) {
				header.setAscending(this.sortOrder);
				break;
			}
		}
		return rankHeaders;
	}

	@Override
	public void onInVisible() {
		// Stops timer refreshes before the base class handles hiding.
		QWTimer.getInstance().remove(this);
		super.onInVisible();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Each time the page shows, a full load is sent before the timer restarts.
		requestMode = RequestMode.General;
		loadRankingStocksData();
		QWTimer.getInstance().register(this);
		if (!TextUtils.isEmpty(pageTitle)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setTitle(pageTitle);

				}
			});
		}

	}

	protected void loadRankingStocksData() {

		IDataCenter dataCenter = DataCenterFactory.getDataCenter(context);
		// The key is stored before the call so the reply can be matched; for example, sort order 1
		// with mode Sort at pageStart 0 gives the sort type text followed by "1Sort0".
		rankingRequestKey = sortType.toString() + sortOrder + requestMode.toString() + pageStart;
		dataCenter.loadRankingStocksData(marketTypes, pageStart, pageSize, sortType, sortOrder, rankingDataHandler, rankingRequestKey);
	}

	/**
	 * 定时刷新回调
	 */
	@Override
	public void onTimer() {
		// While a page or sort load is pending the timer does not switch the mode, so that reply still
		// passes the key check and is drawn as a full update.
		if (requestMode != RequestMode.TurnPage && requestMode != RequestMode.Sort) {
			// The mode is switched before refreshing, so the key sent below includes TimeRefresh.
			requestMode = RequestMode.TimeRefresh;
			refreshRankingStocks();
		}
	}

	@Override
	public void setTimerInterval() {
		QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
	}

	/**
	 * 定时刷新
	 */
	private void refreshRankingStocks() {
		// Nothing is refreshed until a first reply has been drawn.
		if ((realtimeModels == null) || (realtimeModels.size() == 0)) {
			return;
		}
		Stock[] stocks = new Stock[realtimeModels.size()];
		int i = 0;
		for (RealtimeViewModel model : realtimeModels) {
			stocks[i] = model.getStock();
			i++;
		}
		rankingRequestKey = sortType.toString() + sortOrder + requestMode.toString() + pageStart;

		// Re-requests the stocks already shown, by list, rather than by market and page.
		DataCenterFactory.getDataCenter(context).loadRankingStocksData(stocks, sortType, sortOrder, rankingDataHandler, rankingRequestKey);
	}

	private String rankingRequestKey;

	@SuppressWarnings("unchecked")
	Handler rankingDataHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			// Replies that arrive after the fragment has left its activity are dropped.
			if (FutureRankFragment.this == null || !FutureRankFragment.this.isAdded()) {
				return false;
			}
			if ((msg != null) && (null != msg.obj)) {
				QiiDataCenterMessage dataCenterMessage = (QiiDataCenterMessage) msg.obj;
				String requestid = (String) dataCenterMessage.getUserInfo();

				// The key is rebuilt from the current state; a reply passes if it has no key,
				// equals the last key sent, or equals this key, so a timer reply that arrives
				// after a sort change, still carrying the old sort type and mode, is dropped.
				String sortKey = sortType.toString() + sortOrder + requestMode.toString() + pageStart;
				if ((requestid == null) || (requestid.equals(rankingRequestKey)) || sortKey.equals(requestid)) {
					List<Realtime> realtimes = dataCenterMessage.getMessageData(null);
					if (realtimes != null) {
						List<RealtimeViewModel> viewModels = new ArrayList<RealtimeViewModel>();
						for (int i = 0; i < realtimes.size(); i++) {
							Realtime realtime = realtimes.get(i);
							RealtimeViewModel viewModel = new RealtimeViewModel();

							viewModel.setStockCodeTypeComplexShow(QWQuoteBase.getDisplayCode(realtime.getStock()));
							viewModel.setRealtime(realtime);
							viewModels.add(viewModel);
						}
						if (rankHeaders == null) {
							// Headers are rebuilt from the current fields if none exist yet.
							rankHeaders = buildRankHeaders();
						}
						if (rankHeaders != null) {
							// Only a timer refresh passes false for the fourth argument; every
							// other mode passes true.
							if (requestMode != RequestMode.TimeRefresh) {
								scrollTableListWidget.setScrollTableContent(QuoteUtils.ScrollTableBusinessType.Rank, viewModels, rankHeaders, true, keepScrollPosition, showSpecialTags);
							} else {
								scrollTableListWidget.setScrollTableContent(QuoteUtils.ScrollTableBusinessType.Rank, viewModels, rankHeaders, false, keepScrollPosition, showSpecialTags);
							}
						}

						refreshListWidget.onRefreshComplete();
						// Saved only after drawing, so the timer and row taps see the rows that
						// are on screen.
						realtimeModels = viewModels;
						// Once a page or sort reply is drawn, the mode returns to General so that
						// onTimer resumes refreshing.
						if (requestMode == RequestMode.TurnPage || requestMode == RequestMode.Sort) {
							requestMode = RequestMode.General;
						}
					}
				}

			}
			return false;
		}
	});

	/**
	 * 刷新监听，翻页时加载更多
	 */
	private void initRefreshListener() {
		refreshListWidget = scrollTableListWidget.getScrollTableRefreshView();
		if (refreshListWidget != null) {
			refreshListWidget.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Loads more only while pull-to-refresh is enabled and the list reports mode
					// 2.
					boolean canLoadMore = refreshListWidget.isPullToRefreshEnabled();
					int mCurrentMode = refreshListWidget.getCurrentMode();
					if (canLoadMore) {
						switch (mCurrentMode) {
						case 2:
							// The rows are re-requested from the top with a wider page; for
							// example, a second pull asks for rows 0 to 149.
							pageSize += 50;
							requestMode = RequestMode.TurnPage;
							loadRankingStocksData();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 表头排序点击事件
	 */
	private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener sortClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
		@Override
		public void changeSort(QWQuoteBase.SORT sortType2, int sortIntType) {
			// A value of -1 resets to price change percent with order 1; any other value takes the
			// tapped header's type and order.
			if (sortIntType == -1) {
				sortType = QWQuoteBase.SORT.PRICE_CHANGE_PERCENT;
				sortOrder = 1;
			} else {
				sortType = sortType2;
				sortOrder = sortIntType;
			}
			// The start is reset but pageSize is kept, so a widened page stays widened after
			// sorting.
			pageStart = 0;

			scrollTableListWidget.clearScrollTableHeader(context);

			// Sort mode keeps onTimer from changing the mode until this reply is drawn.
			requestMode = RequestMode.Sort;
			loadRankingStocksData();
		}
	};

	/**
	 * item点击事件
	 */
	private com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListContentWidget.ScrollTableListItemOnClickListener itemClickListener = new com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
		@Override
		public void itemOnClick(Stock stock) {
			if (stock != null) {
				// Publishes the stocks of all drawn rows, in order, before opening detail for the
				// tapped one.
				ArrayList<Stock> stockList = new ArrayList<Stock>();
				for (RealtimeViewModel realtime : realtimeModels) {
					stockList.add(realtime.getStock());
				}
				ApplicationTool.getInstance().setStockLists(stockList);

				// Uses the same extras keys as the summary strip's click.
				JSONObject extras = new JSONObject();

				try {
					extras.put("stockCode", stock.getStockCode());

					extras.put("stockName", stock.getStockName());
					extras.put("stocktype", stock.getCodeType());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				GmuManager.getInstance().openGmu(getActivity(), "gmu://stock_detail", extras, null);
			}
		}
	};

}
