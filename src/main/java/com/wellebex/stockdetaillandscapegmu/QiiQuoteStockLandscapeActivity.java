/*
 * Shows a landscape quote screen for one stock: a header of realtime figures, a tab bar of chart
 * types, and a frame that holds one chart at a time (intraday trend, five-day trend, K-line at
 * several periods, fund net worth or a level-2 panel). onInitPage reads the stock and style from
 * the intent, builds the tabs from the "quoteChart" entry that fits the stock's market, then
 * clicks the tab named by the saved "trendOrKMode" so the last chosen chart comes back. Each tab
 * click builds its view once, hides the current one, asks the data center for data and records the
 * choice in AppConfig. Replies reach Handlers keyed by message code and are merged into view
 * models shared with the views, while timer ticks reload whatever chart is visible. onPause sets
 * mStopRefreshing so every handler drops late replies, and onResume clears it.
 */
package com.wellebex.stockdetaillandscapegmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.DealDetails;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.item.StockFundNetWorth;
import com.wellebex.quotewidget.item.StockTickItem;
import com.wellebex.quotewidget.item.StockTrend;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.FundNetWorthViewModel;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.TickViewModel;
import com.wellebex.quotewidget.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.widget.QWStockInfoLandscapeWidget;
import com.wellebex.quotewidget.widget.Qii5DayTrendLandscapeWidget;
import com.wellebex.quotewidget.widget.QiiButtonGroupHasBG;
import com.wellebex.quotewidget.widget.QiiFocusInfoWidget;
import com.wellebex.quotewidget.widget.QiiFundNetWorthWidget;
import com.wellebex.quotewidget.widget.QiiKlineLandscapeWidget;
import com.wellebex.quotewidget.widget.QiiLevel2LandscapeWidget;
import com.wellebex.quotewidget.widget.QiiLevel2Widget;
import com.wellebex.quotewidget.widget.QiiTrendLandscapeWidget;
import com.wellebex.quotewidget.widget.QiiTrendWidget;
import com.wellebex.quotewidget.widget.Qw5DayTrendViewTouchable;
import com.wellebex.quotewidget.widget.QwFundNetWorthTouchableView;
import com.wellebex.quotewidget.widget.QwKlineView;
import com.wellebex.quotewidget.widget.QwTrendViewTouchable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the page, it receives K-line view events (focus, nearing the left edge, mode
 * change) and shared timer ticks; showKline and onResume wire those hooks to this instance.
 */
public class QiiQuoteStockLandscapeActivity extends PageBaseActivity implements QwKlineView.IKlineEvent,
		QWTimer.ITimerCallback {

	/**
	 * GmuConfig passed in the intent under "bundle_key_gmu_config"; it supplies the style JSON,
	 * the "quoteChart" list and the name and code colours used on every realtime reply.
	 */
	private GmuConfig config;
	/**
	 * Style JSON taken from config; stays null when the intent has no config, and then
	 * applyStyleConfig changes nothing.
	 */
	private JSONObject mGmuStyleConfig;
	/**
	 * Editor for the "gmu" preferences, made afresh on each tab click to write the "showdog" flag.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The one child of mChartContainer meant to be visible. Every show method hides it, points it
	 * at the new view and shows that; child views are kept in the container rather than removed.
	 */
	private View mCurrentContentView;

	/** HandleMessage是否有效 */
	protected boolean mStopRefreshing;

	/**
	 * App-wide main configuration; its "localTimeZone" value "CCT" makes US-stock times show
	 * shifted into GMT+8.
	 */
	private GmuConfig mainGmuConfig;

	/**
	 * Fixed module name of this page.
	 */
	public static String getGMUName() {
		return "stock_detail";
	}

	/**
	 * Left empty; the layout is set in onInitPage instead.
	 */
	@Override
	protected void onSetContentView(Context ctx, ViewGroup parent) {

	}

	private Context mContext;

	/**
	 * Locks the page to landscape.
	 */
	@Override
	public void setScreenOritention() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private SharedPreferences sharedPreferences;

	/**
	 * requestWindowFeature has to run before any content view exists, so it comes ahead of
	 * super.onCreate; the full-screen flag is set on the window afterwards.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		mContext = this;
		// The "gmu" preferences hold the moving-average settings ("klinecount", "kline_1" to
		// "kline_6"), the K-line "dates" pattern and the "showdog" flag.
		sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
		// 设置手机屏幕全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/** 标示是否是登录状态 */
	private boolean isLogin = true;

	/**
	 * Builds the page in a fixed order: layout first so findViewById works, then getIntentData so
	 * mStock and the style exist, then style, view models and tabs, and only then the first data
	 * requests and the initial tab click. Calling getIntentData later would leave mStock null for
	 * KlineViewModel and for the market filter of the tabs.
	 */
	@Override
	public void onInitPage() {

		mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();

		setContentView(R.layout.hlsdlg_activity_qii_stock_landscape);

		getIntentData();
		// The tab bar must be found before applyStyleConfig, which may hand it a selected-tab
		// drawable.
		mQuoteBar = (QiiButtonGroupHasBG) findViewById(R.id.qii_quote_bar);

		applyStyleConfig();

		LinearLayout mainBgLL = (LinearLayout) findViewById(R.id.StockDetailLandscapeMainBg);

		// Both view models exist before any request, because the realtime branches of the handlers
		// write into them without null checks.
		mKlineViewModel = new KlineViewModel(mStock);
		mTrendViewModel = new TrendViewModel();

		mChartContainer = (FrameLayout) findViewById(R.id.quote_widget);
		// The chart area shares the tab listener; its id matches no tab, so a tap there only sends
		// the generic switch event in onViewClick.
		mChartContainer.setOnClickListener(mOnClickListener);

		// Underline style is switched on before stockQuoteChartInit adds any button.
		if (Boolean.valueOf(isUseCustomTabMenuStyle)) {
			mQuoteBar.setCustomTabMenuStyleEffective(true);
		}

		mQuoteBar.setOnButtonClick(mOnClickListener);

		// Adds the tab buttons; it needs the style flags from applyStyleConfig and the chart list
		// from getIntentData.
		stockQuoteChartInit();

		mFocusInfoWiddget = (QiiFocusInfoWidget) findViewById(R.id.qii_quote_focus_info);

		// The back button sits inside the realtime header that getIntentData looks up; it just
		// closes this page.
		mBackButtonImage = (ImageView) mRealtimeWidget.getBackButton();
		mBackButtonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QiiQuoteStockLandscapeActivity.this.finish();
			}
		});

		// One share per lot until a realtime reply says otherwise, so the volume divisions in the
		// focus panels never divide by zero.
		mHand = 1;
		mDataCenter = DataCenterFactory.getDataCenter(this);
		// Without a level-1 subscription, realtime data is fetched once here and again on timer
		// ticks; with one, the data center pushes code 4001 messages to mLevel1Handler until
		// onPause removes the subscriber.
		if (!level1IsSubs) {
			loadRealtime();
		} else {
			IDataCenter mDataCenter = DataCenterFactory.getDataCenter(this, mStock);
			if (mDataCenter != null) {
				mDataCenter.addSubscriber(mLevel1Handler, mStock, 4001, "level1");
			}
		}
		loadTrendData();
		loadDealDetail();

		// Mode string saved by setReturnQiiQuoteStocckActivityParams on the last tab click. Each
		// value maps back to its tab id; an empty or unknown value keeps the intraday trend tab.
		String trendOrKMode = AppConfig.getConfig("trendOrKMode");

		int chartId = R.id.hlsdlg_qii_bar_trend_button;

		if (!TextUtils.isEmpty(trendOrKMode)) {
			if (trendOrKMode.equals("day")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_day_button;

			} else if (trendOrKMode.equals("week")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_week_button;

			} else if (trendOrKMode.equals("month")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_month_button;

			} else if (trendOrKMode.equals("trend")) {
				chartId = R.id.hlsdlg_qii_bar_trend_button;

			} else if (trendOrKMode.equals("5daytrend")) {
				chartId = R.id.hlsdlg_qii_bar_5daytrend_button;

			} else if (trendOrKMode.equals("trend1")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_minute_1_button;

			} else if (trendOrKMode.equals("trend5")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_minute_5_button;

			} else if (trendOrKMode.equals("trend15")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_minute_15_button;

			} else if (trendOrKMode.equals("trend30")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_minute_30_button;

			} else if (trendOrKMode.equals("trend60")) {
				chartId = R.id.hlsdlg_qii_bar_kline_period_minute_60_button;

			} else if (trendOrKMode.equals("netvalue")) {
				chartId = R.id.hlsdlg_qii_bar_fund_net_worth_button;
			}
		}

		// performClick runs mOnClickListener, so the saved chart is shown and its data requested.
		// If that tab was never added, such as the net-worth tab for a stock that is not a fund,
		// findViewById returns null and the first tab is selected instead.
		View view = mQuoteBar.findViewById(chartId);
		if (view != null)
			view.performClick();
		else
			mQuoteBar.selectTabItem(0);

		// Integer.MIN_VALUE is the value treated as "not configured" for a style colour, here and
		// in the other style lookups.
		int mainBg = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
		int navBg = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "tabViewBackgroundColor");
		// 设置主体背景
		if (mainBg != Integer.MIN_VALUE) {
			mainBgLL.setBackgroundColor(mainBg);
			mFocusInfoWiddget.setBackgroundColor(mainBg);
		}
		// 设置导航栏背景
		if (navBg != Integer.MIN_VALUE) {
			mQuoteBar.setBackgroundColor(navBg);
		} else {
			// Integer.toHexString(Color.WHITE) gives "ffffffff"; dropping the alpha pair leaves
			// "#ffffff", which parses to opaque white.
			mQuoteBar.setBackgroundColor(Color.parseColor("#"
					+ Integer.toHexString(Color.WHITE).substring(2)));
		}

	}

	/** 判断是自定义底部菜单的样式* */
	private Boolean isUseCustomTabMenuStyle = false;
	/**
	 * Set when the style gives a selected-tab colour, either a text colour in underline style or
	 * the rounded background otherwise.
	 */
	private Boolean isUseCustomTabMenuColor = false;
	/**
	 * Selected-tab text colour, used only in underline style; parsed each time buttons are added.
	 */
	private String customTabMenuColorValue = "#000000";
	/**
	 * Rounded background colour of the selected tab outside underline style; black unless the
	 * style sets "tabViewSelectedLineColor".
	 */
	private String customTabMenuColorValue2 = "#000000";

	/**
	 * Reads tab-bar styling from mGmuStyleConfig; exactly one of its two blocks runs. Without
	 * "tabMenuStyle", a "tabViewSelectedLineColor" becomes a 14 dp rounded drawable for the
	 * selected tab. With "tabMenuStyle" equal to "underline", the underline flag and an optional
	 * text colour are recorded instead; any other style value falls back to the rounded drawable.
	 * A colour string that fails to parse gives black.
	 */
	protected void applyStyleConfig() {
		if (mGmuStyleConfig != null) {
			if (mGmuStyleConfig.has("tabMenuStyle")) {
			} else {
				try {
					if (mGmuStyleConfig.has("tabViewSelectedLineColor")) {
						isUseCustomTabMenuColor = true;
						customTabMenuColorValue2 = mGmuStyleConfig.getString("tabViewSelectedLineColor");
						GradientDrawable gradientDrawable = new GradientDrawable();
						gradientDrawable.setCornerRadius(GmuUtils.dip2px(this, 14));

						try {
							gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
						} catch (Exception e) {
							gradientDrawable.setColor(Color.parseColor("#000000"));
						}
						mQuoteBar.setGradientDrawable(gradientDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (mGmuStyleConfig.has("tabMenuStyle")) {
				try {
					if (mGmuStyleConfig.getString("tabMenuStyle").equals("underline")) {
						isUseCustomTabMenuStyle = true;
						if (mGmuStyleConfig.has("tabViewSelectedTextColor")) {
							isUseCustomTabMenuColor = true;
							customTabMenuColorValue = mGmuStyleConfig
									.getString("tabViewSelectedTextColor");
						}

					} else if (mGmuStyleConfig.has("tabViewSelectedLineColor")) {
						isUseCustomTabMenuColor = true;
						customTabMenuColorValue2 = mGmuStyleConfig.getString("tabViewSelectedLineColor");
						GradientDrawable gradientDrawable = new GradientDrawable();
						gradientDrawable.setCornerRadius(GmuUtils.dip2px(this, 14));

						try {
							gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
						} catch (Exception e) {
							gradientDrawable.setColor(Color.parseColor("#000000"));
						}
						mQuoteBar.setGradientDrawable(gradientDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the tabs of the first "quoteChart" entry whose "markets" list fits the stock. An exact
	 * pass over all entries runs before a looser prefix pass, so a specific market entry wins over
	 * a broad one wherever they sit in the array. With no array or no match, the trend and
	 * five-day tabs are added.
	 */
	private void stockQuoteChartInit() {

		// No "quoteChart" in the config: default tabs only.
		if (mGumQuoteChartArray == null) {
			showStockQuoteChartValue("");
		} else {
			boolean isExist = false;

			int len = mGumQuoteChartArray.length();

			try {
				for (int i = 0; i < len; i++) {
					JSONObject quoteChartObj = (JSONObject) mGumQuoteChartArray.get(i);
					JSONArray quoteChartMarket = quoteChartObj.getJSONArray("markets");
					if (checkQuoteMarketExist(quoteChartMarket, true)) {
						isExist = true;

						filter(quoteChartObj);

						break;
					}
				}

				if (!isExist) {
					for (int i = 0; i < len; i++) {
						JSONObject quoteChartObj = (JSONObject) mGumQuoteChartArray.get(i);
						JSONArray quoteChartMarket = quoteChartObj.getJSONArray("markets");
						if (checkQuoteMarketExist(quoteChartMarket, false)) {
							isExist = true;

							filter(quoteChartObj);

							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Also reached after a parse error. If an entry had already matched, its tabs stay and
			// no defaults are added; otherwise the defaults appear.
			if (!isExist) {
				showStockQuoteChartValue("");
			}
		}

	}

	/**
	 * Adds one tab per string in "chart", in array order, then minute K-line tabs when both
	 * "extraTitle" and "extraChart" exist. A non-string entry throws ClassCastException, which the
	 * caller's catch absorbs.
	 */
	private void filter(JSONObject quoteChartObj) throws JSONException {
		JSONArray quoteChartChart = quoteChartObj.getJSONArray("chart");
		if (quoteChartChart != null) {
			int length = quoteChartChart.length();
			for (int i = 0; i < length; i++) {
				String charts = (String) quoteChartChart.get(i);
				showStockQuoteChartValue(charts);
			}

		}

		if (quoteChartObj.has("extraTitle") && quoteChartObj.has("extraChart")) {
			String extraTitle = quoteChartObj.getString("extraTitle");
			JSONArray extrachart = quoteChartObj.getJSONArray("extraChart");

			handleMinutesKLine(extraTitle, extrachart);
		}
	}

	/**
	 * Adds the tab for one chart key. Keys compare ignoring case except "LEVEL2", which must match
	 * exactly. An empty key adds the trend and five-day pair, and an unknown key adds nothing.
	 */
	private void showStockQuoteChartValue(String key) {

		// Unselected text is grey; selected text defaults to white unless underline style supplied
		// its own colour.
		int tabviewTvBgC = Color.parseColor("#666666");
		int tabviewTvSelectBgC = Color.parseColor("#ffffff");

		if (isUseCustomTabMenuStyle && isUseCustomTabMenuColor) {
			try {
				tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
			} catch (Exception e) {
				tabviewTvSelectBgC = Color.parseColor("#ffffff");
			}
		} else {
			// Outside underline style the selected-tab drawable is rebuilt on every call from
			// customTabMenuColorValue2, replacing the one applyStyleConfig set with the same
			// colour.
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(GmuUtils.dip2px(this, 14));

			try {
				gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
			} catch (Exception e) {
				gradientDrawable.setColor(Color.parseColor("#000000"));
			}
			mQuoteBar.setGradientDrawable(gradientDrawable);
		}

		if (tabviewTvSelectBgC == Integer.MIN_VALUE) {
			tabviewTvSelectBgC = Color.parseColor("#e81f1f");
		}

		if (TextUtils.isEmpty(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_trend, R.id.hlsdlg_qii_bar_trend_button,
					R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
			mQuoteBar.addButton(R.string.hlsdlg_qii_5daytrend,
					R.id.hlsdlg_qii_bar_5daytrend_button, R.style.hlsdlg_qii_quote_bar_nomal_value,
					tabviewTvSelectBgC, tabviewTvBgC);

		} else if ("TrendLine".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_trend, R.id.hlsdlg_qii_bar_trend_button,
					R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

		} else if ("TRENDLINE5DAY".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_5daytrend,
					R.id.hlsdlg_qii_bar_5daytrend_button, R.style.hlsdlg_qii_quote_bar_nomal_value,
					tabviewTvSelectBgC, tabviewTvBgC);
		} else if ("KLineDay".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_day,
					R.id.hlsdlg_qii_bar_kline_period_day_button,
					R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
		} else if ("KLineWeek".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_week,
					R.id.hlsdlg_qii_bar_kline_period_week_button,
					R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
		} else if ("KLineMonth".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_month,
					R.id.hlsdlg_qii_bar_kline_period_month_button,
					R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
		} else if ("NetValue".equalsIgnoreCase(key)) {
			// The net-worth tab appears only for funds, so a saved "netvalue" mode falls back to
			// the first tab for other stocks.
			if (QWQuoteBase.isFund(mStock)) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_fund_net_worth,
						R.id.hlsdlg_qii_bar_fund_net_worth_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
			}

		} else if ("LEVEL2".equals(key)) {
			// The level-2 tab needs "level2_config" true in the intent.
			if (haveLevel2) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_level_2, R.id.hlsdlg_qii_bar_level2_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}
		}
	}

	/**
	 * 根据 extraChart 添加分钟K线按钮
	 * **/
	public void handleMinutesKLine(String title, JSONArray valueSJsonArray) {

		// Same colour choice as showStockQuoteChartValue, so the minute tabs look like the others.
		int tabviewTvBgC = Color.parseColor("#666666");
		int tabviewTvSelectBgC = Color.parseColor("#ffffff");

		if (isUseCustomTabMenuStyle && isUseCustomTabMenuColor) {
			try {
				tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
			} catch (Exception e) {
				tabviewTvSelectBgC = Color.parseColor("#ffffff");
			}

		} else {
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(GmuUtils.dip2px(this, 14));

			try {
				gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
			} catch (Exception e) {
				gradientDrawable.setColor(Color.parseColor("#000000"));
			}

			mQuoteBar.setGradientDrawable(gradientDrawable);
		}

		if (tabviewTvSelectBgC == Integer.MIN_VALUE) {
			tabviewTvSelectBgC = Color.parseColor("#e81f1f");
		}

		// 先判断数组是否为空
		if (valueSJsonArray.length() != 0) {
			// Periods are found by substring search in the array's JSON text, so a name only
			// counts when written all upper or all lower case. Tabs are added in the fixed order
			// 1, 5, 15, 30, 60 minutes whatever the array order. "KLINE15MIN" contains neither
			// "KLINE1MIN" nor "KLINE5MIN", so each period is matched only by its own name. An
			// empty array adds no tab.
			String value = valueSJsonArray.toString();
			if ((value.contains("KLINE1MIN") || value.contains("kline1min"))) {

				mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_minute_1,
						R.id.hlsdlg_qii_bar_kline_period_minute_1_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}
			if (value.contains("KLINE5MIN") || value.contains("kline5min")) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_minute_5,
						R.id.hlsdlg_qii_bar_kline_period_minute_5_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}
			if (value.contains("KLINE15MIN") || value.contains("kline15min")) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_minute_15,
						R.id.hlsdlg_qii_bar_kline_period_minute_15_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}

			if (value.contains("KLINE30MIN") || value.contains("kline30min")) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_minute_30,
						R.id.hlsdlg_qii_bar_kline_period_minute_30_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}

			if (value.contains("KLINE60MIN") || value.contains("kline60min")) {
				mQuoteBar.addButton(R.string.hlsdlg_qii_kline_period_minute_60,
						R.id.hlsdlg_qii_bar_kline_period_minute_60_button,
						R.style.hlsdlg_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

			}

		}

	}

	/**
	 * Returns true on the first market that fits the stock's code type. With optimization, a code
	 * type of three or more dot parts is cut to its first two, so "A.B.C" becomes "A.B", and
	 * compared ignoring case with the upper-cased market. Without it, the code type must start
	 * with the upper-cased market, a case-sensitive test. Empty market strings and a null list
	 * never match.
	 */
	private boolean checkQuoteMarketExist(JSONArray markets, boolean optimization)
			throws JSONException {
		if (markets != null) {
			int len = markets.length();
			String codeType = mStock.getCodeType();

			for (int i = 0; i < len; i++) {
				String market = (String) markets.get(i);
				market = market.toUpperCase();
				if (optimization) {
					String[] values = codeType.split("\\.");
					if (values.length >= 3) {
						codeType = values[0] + "." + values[1];
					}

					if (!TextUtils.isEmpty(market) && codeType.equalsIgnoreCase(market)) {
						return true;
					}
				}

				else {
					if (!TextUtils.isEmpty(market) && codeType.startsWith(market)) {
						return true;
					}

				}
			}
		}

		return false;
	}

	/**
	 * Reads an integer extra under the name lower-cased in the default locale. A non-Integer value
	 * is parsed from its text, so "12" gives 12. A missing key or absent extras returns
	 * defaultValue; non-numeric text throws NumberFormatException.
	 */
	public int getIntegerProperty(String name, int defaultValue) {
		Integer p;

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String s = name.toLowerCase(Locale.getDefault());

			try {
				p = (Integer) bundle.get(s);
			} catch (ClassCastException e) {
				p = Integer.parseInt(bundle.get(s).toString());
			}

			if (p != null)
				defaultValue = p;
		}

		return defaultValue;
	}

	/**
	 * Asks for the newest stockTickDataCount ticks from offset 0; the reply reaches mHandler as
	 * code 6005. The count grows by 400 each time the tick list is scrolled at its top.
	 */
	private void loadDealDetail() {
		mDataCenter.loadStockTick(mStock, 0, stockTickDataCount, mHandler, "dealdetail");
	}

	/**
	 * Sets the stop flag first, so replies already queued are dropped by all three handlers, then
	 * leaves the timer and removes the level-1 subscriber that onInitPage or onResume added.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mStopRefreshing = true;
		// 定时器取消定时器
		QWTimer.getInstance().remove(this);
		// The indicator type is saved only once a K-line view exists.
		if (mKlineView != null) {
			// Stored as the enum's text so showKline can restore it with valueOf.
			AppConfig.setConfig("kline_technical_indicator_type", mKlineView
					.getTechnicalIndicatorType().toString());
		}
		if (level1IsSubs) {
			IDataCenter mDataCenter = DataCenterFactory.getDataCenter(this, mStock);
			if (mDataCenter != null) {
				mDataCenter.removeSubscriber(mLevel1Handler, mStock,
						4001, "level1");
			}
		}
	}

	/**
	 * Handles every tab click: shows the chart, records the choice through
	 * setReturnQiiQuoteStocckActivityParams so the next opening restores it, and sends a
	 * "stock_detail_switch_chart" event with stock, market and chart type. The day tab writes
	 * "showdog" as "show", the week and minute tabs "notshow", and the month, trend and other tabs
	 * leave it. A generic switch event goes out first for any click, taps on the chart area
	 * included.
	 */
	protected void onViewClick(View view) {
		int id = view.getId();

		if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
			com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
					"stock_landscape_switch_chart", null);
		}

		sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		if (R.id.hlsdlg_qii_bar_kline_period_day_button == id) {
			editor.putString("showdog", "show");
			// commit writes synchronously, so the flag is stored before the K-line view is built.
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_DAY);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_DAY, id,
					mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINEDAY");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_week_button == id) {
			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_WEEK);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_WEEK, id,
					mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINEWEEK");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_month_button == id) {
			showKline(QWQuoteBase.KLinePeroid.PEROID_MONTH);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_MONTH, id,
					mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINEMONTH");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_minute_1_button == id) {

			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_1MIN);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_1MIN,
					R.id.hlsdlg_qii_bar_kline_period_minute_1_button, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINE1MIN");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_minute_5_button == id) {

			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_5MIN);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_5MIN,
					R.id.hlsdlg_qii_bar_kline_period_minute_5_button, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINE5MIN");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_minute_15_button == id) {
			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_15MIN);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_15MIN,
					R.id.hlsdlg_qii_bar_kline_period_minute_15_button, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINE15MIN");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_minute_30_button == id) {
			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_30MIN);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_30MIN,
					R.id.hlsdlg_qii_bar_kline_period_minute_30_button, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINE30MIN");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_kline_period_minute_60_button == id) {

			editor.putString("showdog", "notshow");
			editor.commit();
			showKline(QWQuoteBase.KLinePeroid.PEROID_60MIN);
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_60MIN,
					R.id.hlsdlg_qii_bar_kline_period_minute_60_button, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "KLINE60MIN");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_trend_button == id) {
			showTrend();
			// Charts that are not K-lines pass -1 as the period.
			setReturnQiiQuoteStocckActivityParams(true, -1, id, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "TRENDLINE");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_5daytrend_button == id) {
			show5DayTrend();
			setReturnQiiQuoteStocckActivityParams(true, -1, id, mContinueUse);
			try {
				if (com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance() != null) {
					HashMap<String, String> eventObject = new HashMap<String, String>();
					eventObject.put("stockCode", mStock.getStockCode());
					eventObject.put("marketCode", mStock.getMarketType());
					eventObject.put("chartType", "TRENDLINE5DAY");
					com.wellebex.gmubase.buryingPoint.InformationCollection.getInstance().sendEvent(
							"stock_detail_switch_chart", eventObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.hlsdlg_qii_bar_fund_net_worth_button == id) {
			// The net-worth tab sends no chart-switch event.
			showFundNetWorthTouchableView();
			setReturnQiiQuoteStocckActivityParams(true, -1, id, mContinueUse);

		} else if (R.id.hlsdlg_qii_bar_level2_button == id) {
			doLevel2();
			setReturnQiiQuoteStocckActivityParams(true, QWQuoteBase.KLinePeroid.PEROID_LEVEL2, id,
					mContinueUse);
		}
	}

	/*****
	 * 返回QiiQuoteStockActivity 中的isFromLandScape mChartIdFromLandScape
	 * mPeroidFromLandScape
	 *****/
	public void setReturnQiiQuoteStocckActivityParams(Boolean isFromLandScape,
			int mPeroidFromLandScape, int mChartIdFromLandScape, boolean isContinue) {
		// Stores everything as strings in AppConfig. The chart id is turned back into the mode
		// names onInitPage reads; the trend tab, the level-2 tab and any other id all store
		// "trend", so a saved level-2 choice reopens on the trend tab.
		AppConfig.setConfig("isFromLandScape", isFromLandScape + "");
		AppConfig.setConfig("mPeroidFromLandScape", mPeroidFromLandScape + "");
		if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_day_button) {
			AppConfig.setConfig("trendOrKMode", "day");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_week_button) {
			AppConfig.setConfig("trendOrKMode", "week");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_month_button) {
			AppConfig.setConfig("trendOrKMode", "month");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_minute_1_button) {
			AppConfig.setConfig("trendOrKMode", "trend1");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_minute_5_button) {
			AppConfig.setConfig("trendOrKMode", "trend5");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_minute_15_button) {
			AppConfig.setConfig("trendOrKMode", "trend15");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_minute_30_button) {
			AppConfig.setConfig("trendOrKMode", "trend30");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_kline_period_minute_60_button) {
			AppConfig.setConfig("trendOrKMode", "trend60");

		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_5daytrend_button) {
			AppConfig.setConfig("trendOrKMode", "5daytrend");
		} else if (mChartIdFromLandScape == R.id.hlsdlg_qii_bar_fund_net_worth_button) {
			AppConfig.setConfig("trendOrKMode", "netvalue");
		} else {
			AppConfig.setConfig("trendOrKMode", "trend");
		}

	}

	/**
	 * One-shot realtime request; the reply arrives in mHandler as code 3001.
	 */
	private void loadRealtime() {
		mDataCenter.loadRealtime(mStock, mHandler, null);
	}

	/**
	 * Shared by the tab bar and the chart container; every click goes through onViewClick.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onViewClick(v);
		}
	};

	/** 主区域：图表或者列表 **/
	private FrameLayout mChartContainer;
	/**
	 * Intraday trend data shared by the bare trend view, the trend widget, the level-2 landscape
	 * widget and the five-day splice; 6001 replies merge into it.
	 */
	private TrendViewModel mTrendViewModel;
	/**
	 * Bare trend view, used for US stocks, indexes, HK stocks and blocks.
	 */
	private QwTrendViewTouchable mTrendView;
	/**
	 * Trend widget with a tick list, used for all other stocks.
	 */
	private QiiTrendLandscapeWidget mTrendWidget;
	/**
	 * Latest realtime snapshot from a 3001 or 4001 reply; null until the first one arrives.
	 */
	protected Realtime mStockRealtime;
	/**
	 * Stock shown. Each realtime reply overwrites its pre-close, which is the base for percent
	 * changes in the focus panels.
	 */
	private Stock mStock;
	private Qw5DayTrendViewTouchable m5DayTrendView;
	/**
	 * Five-day trend data; created by the first 6007 reply, after which only its last day is
	 * rewritten from today's trend.
	 */
	private TrendViewModel m5DayTrendViewModel;
	private Qii5DayTrendLandscapeWidget m5DayTrendWidget;
	private IDataCenter mDataCenter;
	private QWStockInfoLandscapeWidget mRealtimeWidget;

	private ImageView mBackButtonImage;

	/**
	 * Period code from QWQuoteBase.getKlinePeroid for the current K-line tab; requests use it and
	 * 6002 replies for any other period are dropped.
	 */
	private int mPeroid;
	private KlineViewModel mKlineViewModel;
	/**
	 * K-line widget, built on the first K-line tab and reused for every period.
	 */
	private QiiKlineLandscapeWidget mKlineView;

	private QiiButtonGroupHasBG mQuoteBar;
	/**
	 * Shows the touched point's values; while visible it takes the place of the tab bar.
	 */
	private QiiFocusInfoWidget mFocusInfoWiddget;

	// 股票行情图表
	private JSONArray mGumQuoteChartArray;
	/**
	 * Period passed in the intent under "kline_period_type", -1 when absent.
	 */
	private int peroid;
	// 标示k线是否正在载入数据
	private boolean mIsKlineDataLoading;
	/**
	 * Shares per lot from the latest realtime reply, at least 1; focus panels divide volumes by it
	 * to show lots.
	 */
	private float mHand;// 1手股的股票数
	private QiiFundNetWorthWidget mFundNetWorthView;
	FundNetWorthViewModel mFundNetWorthViewModel;
	/**
	 * From the intent; the level-2 tab is added only when true.
	 */
	private boolean haveLevel2 = false;
	/**
	 * When true, realtime data arrives by subscription and neither tab clicks nor timer ticks
	 * request it.
	 */
	private boolean level1IsSubs = false; // 是否订阅以及启动level1

	/**
	 * Handles level-1 pushes, code 4001, the same way mHandler handles a 3001 reply: keep the
	 * snapshot, copy the pre-close into mStock, feed both view models and the header, and update
	 * the lot size. Replies are ignored once the page is finishing or paused.
	 */
	Handler mLevel1Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (QiiQuoteStockLandscapeActivity.this.isFinishing() || mStopRefreshing
					|| msg == null || msg.obj == null) {
				return false;
			}
			QiiDataCenterMessage reply = (QiiDataCenterMessage) msg.obj;
			if (msg.what == 4001) {
				// The pre-close is copied into mStock before the models see the data, so focus
				// panels compare against the new value.
				Realtime realtime = reply.getMessageData(null);
				if (mStock != null) {
					mStock.setPreClosePrice(realtime.getPreClosePrice());
				}
				mStockRealtime = realtime;
				mKlineViewModel.setRealtime(realtime);
				mTrendViewModel.setRealtime(realtime);

				RealtimeViewModel model = new RealtimeViewModel();
				model.setRealtime(realtime);

				// 更新股票价格的相关数据
				int stockNameC = config.getStyleColor("stockNameColor");
				int stockCodeC = config.getStyleColor("stockCodeColor");
				// US stocks take the lot size from the per-hand amount and repaint the bare trend
				// view; other stocks take shares per hand and pass the model to the trend widget.
				if (QWQuoteBase.isUsStock(mStock)) {
					mRealtimeWidget.setViewModel(model, stockNameC, stockCodeC);
					// 刷新分时图
					if (mTrendView != null) {
						mTrendView.invalidate();
					}
					mHand = model.getPerHandAmount();
				}
				// 非美股
				else {
					mHand = model.getStocksPerHand();
					mRealtimeWidget.setViewModel(model, stockNameC, stockCodeC);

					if (mTrendWidget != null) {
						mTrendWidget.setRealtimeViewModel(model);
					}
				}

				// A zero or negative lot size becomes 1, so a reply carrying 0 leaves later volume
				// divisions valid.
				if (mHand <= 0) {
					mHand = 1;
				}
			}
			return false;
		}
	});

	/** 行情数据回调 **/
	Handler mHandler = new Handler(new Handler.Callback() {
		// False until the first five-day reply, which sets all five days; later replies only
		// refresh today through replaceTodayTrendFor5DayTrend.
		private Boolean isNeedReplaced = false;

		// Routes data-center replies by msg.what: 6001 intraday trend, 6007 five-day trend, 3001
		// realtime, 6002 K-line, 6005 ticks, 86666 fund net worth. Returning true marks a reply
		// consumed without any change.
		@Override
		public boolean handleMessage(Message msg) {

			if (QiiQuoteStockLandscapeActivity.this.isFinishing() || mStopRefreshing) {
				return false;
			}
			if (msg == null || msg.obj == null)
				return false;

			QiiDataCenterMessage reply = (QiiDataCenterMessage) msg.obj;

			if (msg.what == 6001) {
				// 分时数据
				StockTrend.Data data = reply.getMessageData(null);
				// Built here only if the field is null; onInitPage normally creates it first.
				if (mTrendViewModel == null) {
					mTrendViewModel = new TrendViewModel();
					mTrendViewModel.setStock(mStock);
				}

				mTrendViewModel.setRealtime(mStockRealtime);
				// Same crc and no items means nothing is new since the last point asked for.
				if (mTrendViewModel.getTrends() != null
						&& mTrendViewModel.getTrends().getCrc() == data.getCrc()
						&& data.getItems().size() == 0) {
					return true;
				}
				// Incremental case: same crc and a first new point whose time differs from the
				// stored first point. loadTrendData asks from the last stored point's time and
				// that point may still be forming, so it is removed before the new points are
				// appended. Any other reply replaces the whole set.
				if (mTrendViewModel.getTrends() != null
						&& mTrendViewModel.getTrends().getCrc() == data.getCrc()
						&& mTrendViewModel.getTrendItem(0).getTime() != data.getItems().get(0)
								.getTime()) {
					mTrendViewModel.getTrends().getItems()
							.remove(mTrendViewModel.getTrendsCount() - 1);
					mTrendViewModel.getTrends().getItems().addAll(data.getItems());

				} else {
					mTrendViewModel.setTrends(data);
				}
				// US stocks, indexes, HK stocks and blocks draw on the bare trend view. Other
				// stocks use the widget that also carries the tick list.
				if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock)
						|| QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
					if (mTrendView != null) {
						mTrendView.setTrendViewModel(mTrendViewModel);
						mTrendView.invalidate();
					}
				} else {
					if (mTrendWidget != null) {
						mTrendWidget.setTrendViewModel(mTrendViewModel);
						mTrendWidget.invalidate();
					}
				}
				// The level-2 landscape widget, once it exists, draws the same trend data.
				if (mLevel2LandscapeWidget != null) {
					mLevel2LandscapeWidget.setTrendViewModel(mTrendViewModel);
					mLevel2LandscapeWidget.invalidate();
				}

			} else if (msg.what == 6007) {
				// 5日分时数据
				StockTrend.Data data = reply.getMessageData(null);
				if (m5DayTrendViewModel == null) {
					m5DayTrendViewModel = new TrendViewModel();
					m5DayTrendViewModel.setStock(mStock);
				}

				m5DayTrendViewModel.setRealtime(mStockRealtime);
				// The first reply installs the model on the view; later ones keep the earlier days
				// and refresh only today.
				if (!isNeedReplaced) {
					isNeedReplaced = true;
					m5DayTrendViewModel.setTrends(data);
					if (m5DayTrendView != null) {
						m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
						m5DayTrendView.invalidate();
					}
				} else {
					replaceTodayTrendFor5DayTrend();
				}

			} else if (msg.what == 3001) {
				// 实时行情数据
				Realtime realtime = reply.getMessageData(null);
				// Same handling as the 4001 branch of mLevel1Handler.
				if (mStock != null) {
					mStock.setPreClosePrice(realtime.getPreClosePrice());
				}
				mStockRealtime = realtime;
				mKlineViewModel.setRealtime(realtime);
				mTrendViewModel.setRealtime(realtime);

				RealtimeViewModel model = new RealtimeViewModel();
				model.setRealtime(realtime);

				// 更新股票价格的相关数据
				int stockNameC = config.getStyleColor("stockNameColor");
				int stockCodeC = config.getStyleColor("stockCodeColor");
				if (QWQuoteBase.isUsStock(mStock)) {
					mRealtimeWidget.setViewModel(model, stockNameC, stockCodeC);
					// 刷新分时图
					if (mTrendView != null) {
						mTrendView.invalidate();
					}
					mHand = model.getPerHandAmount();
				}
				// 非美股
				else {
					mHand = model.getStocksPerHand();
					mRealtimeWidget.setViewModel(model, stockNameC, stockCodeC);

					if (mTrendWidget != null) {
						mTrendWidget.setRealtimeViewModel(model);
					}
				}

				if (mHand <= 0) {
					mHand = 1;
				}

			} else if (msg.what == 6002) {
				// k线数据
				StockKline.Data data = reply.getMessageData(null);
				// A reply for another period than the one shown (a tab tapped while it was on its
				// way) is dropped.
				if (data.getPeroid() != mPeroid) {
					// A stale period reply still clears the loading flag, so paging to older bars
					// is not blocked.
					mIsKlineDataLoading = false;
					return true;
				}

				ArrayList<StockKline.Item> klineItems = data.getKlineDatas();
				// 最新要刷新的K线的指令(当前的正在形成中的K线)
				String refreshString = "refreshKline" + mPeroid;
				ArrayList<StockKline.Item> datas = mKlineViewModel.getStockDatas();
				int dataAdded = 0;
				// An empty store takes the reply as the full list, as happens right after
				// showKline or a mode change clears the data.
				if (datas == null || datas.size() == 0) {
					datas = klineItems;
				} else {
					// An empty reply to a refresh or history request leaves the store as it is.
					if (klineItems == null || klineItems.size() == 0) {
						mIsKlineDataLoading = false;
						return true;
					}
					if (klineItems.size() > 0) {
						// Bars are keyed by date + time as one int. If the newest bar of a history reply
						// equals the newest stored bar, nothing changed and the loading flag is cleared.
						int date1 = klineItems.get(klineItems.size() - 1).date
								+ klineItems.get(klineItems.size() - 1).time;
						int date2 = datas.get(datas.size() - 1).date
								+ datas.get(datas.size() - 1).time;
						// A refresh reply goes on even when the newest bar key is unchanged, since
						// the forming bar's values can change without a new bar.
						if (date1 == date2 && !refreshString.equals(reply.getUserInfo())) {
							mIsKlineDataLoading = false;
							return true;
						}
					}
					// Refresh reply, tagged "refreshKline" plus the period by refreshKline: the
					// last stored bar is dropped and the reply's bars follow.
					if (refreshString.equals(reply.getUserInfo())) {
						datas.remove(datas.size() - 1);
						datas.addAll(klineItems);
					} else {

						// History reply from onLeftDataChanged: older bars go in front unless the
						// first bars already agree. dataAdded tells the view how many bars moved
						// in front; 200 stored bars plus 100 older ones give 300 and a shift of
						// 100.
						if (klineItems != null && klineItems.size() != 0) {
							int date1 = datas.get(0).date + datas.get(0).time;
							int date2 = klineItems.get(0).date + klineItems.get(0).time;
							if (date1 != date2) {
								dataAdded = klineItems.size();
								datas.addAll(0, klineItems);
							}
						}
					}
				}

				// Moving-average periods: a "klinecount" from "1" to "6" takes that many of
				// kline_1 to kline_6, with defaults 5, 10, 30, 5, 5 and 5; any other count keeps
				// the previous periods. A non-numeric stored value throws NumberFormatException.
				// The same block is repeated in showKline and onKlineModeChanged.
				sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
				if (sharedPreferences.getString("klinecount", "3").equals("1")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				} else if (sharedPreferences.getString("klinecount", "3").equals("2")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_2", "10")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				} else if (sharedPreferences.getString("klinecount", "3").equals("3")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
							Integer.parseInt(sharedPreferences.getString("kline_3", "30")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				} else if (sharedPreferences.getString("klinecount", "3").equals("4")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
							Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
							Integer.parseInt(sharedPreferences.getString("kline_4", "5")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				} else if (sharedPreferences.getString("klinecount", "3").equals("5")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
							Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
							Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_5", "5")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				} else if (sharedPreferences.getString("klinecount", "3").equals("6")) {
					int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
							Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
							Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_5", "5")),
							Integer.parseInt(sharedPreferences.getString("kline_6", "5")) };
					mKlineViewModel.setMA_PARAM(MA_PARAM);
				}
				mKlineViewModel.setStockDatas(datas);
				if (mKlineView != null) {
					mKlineView.dataAdded(dataAdded);
					mKlineView.invalidateKlineView();
				}

				// Cleared on every path through this branch, so onLeftDataChanged may ask for the
				// next page.
				mIsKlineDataLoading = false;

			}

			else if (msg.what == 6005) {
				// A new TickViewModel is built from each tick reply and given to the trend widget.
				DealDetails dealDetails = reply.getMessageData(null);
				ArrayList<StockTickItem> sts = dealDetails.getDealDetails();

				int size = sts.size();

				TickViewModel model = new TickViewModel();
				model.setDealDetailsData(dealDetails);
				model.setStock(mStock);
				model.setRealtime(mStockRealtime);

				if (mTrendWidget != null) {
					mTrendWidget.setTickViewModel(model);

				}

				// A change in tick count re-arms flagRefreshTickData, allowing one more 400-tick
				// request the next time the list is scrolled at its top.
				if (flagSize != size) {
					flagSize = size;
					flagRefreshTickData = true;

				}

				// When over 400 ticks arrived and the reply filled the whole requested count, the
				// list selection moves to row 400, one batch in.
				if (size > 400) {
					if (stockTickDataCount == size) {
						mTrendWidget.getTradeDetailList().setSelection(400);
					}
				}

			}
			// 获取基金的信息（净值 开放型净值等信息）
			else if (86666 == msg.what) {

				// Net worth arrives as JSON and the widget parses it;
				// showFundNetWorthTouchableView builds the widget before it asks for this data.
				JSONObject jsonObject = reply.getMessageData(new JSONObject());
				mFundNetWorthView.parserFundNetWorth(jsonObject);

			}
			return false;
		}
	});

	/** 显示分时图 **/
	private void showTrend() {
		// Realtime is fetched only without a subscription; ticks are reloaded with the trend
		// either way.
		if(!level1IsSubs){        		
			loadRealtime();
		} 
		loadDealDetail();
		hideCurrentContentView();

		// Style colours for the trend widget; read on every call but used only when the widget is
		// first built.
		int tabviewTvSelectBgC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
				"quoteLandscapeViewBackButtonColor");
		int tabviewTvBgC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "tabViewTextColor");
		int mainBg = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "tableCellHighlightedColor");
		int navBg = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "infoBackgroundColor");

		// US stocks, indexes, HK stocks and blocks get the bare trend view; other stocks get the
		// widget with a tick list. Either view is built once, added to the container and reused on
		// later clicks.
		if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock)
				|| QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
			if (mTrendView == null) {
				mTrendView = new QwTrendViewTouchable(this);
				mChartContainer.addView(mTrendView);
				// For US stocks, a main-config "localTimeZone" of "CCT" makes the view show times
				// shifted to GMT+8.
				if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
					try {
						JSONObject gmuConfigObj = mainGmuConfig.getConfig();
						if (gmuConfigObj.has("localTimeZone")
								&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
							mTrendView.setIsShowBjTime(true);
						} else {
							mTrendView.setIsShowBjTime(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mTrendView.setIsShowBjTime(false);
				}
				mTrendView.setTrendEvent(mTrendEvent);
			}

			// 重载分时数据
			loadTrendData();
			// The model object is attached now and filled in place when the 6001 reply merges, so
			// the following invalidate shows the data.
			mTrendView.setTrendViewModel(mTrendViewModel);
			mTrendView.setShowMorePrice(true);
			mTrendView.invalidate();
			mCurrentContentView = mTrendView;

		} else {
			if (mTrendWidget == null) {
				// 显示交易时间分时图
				mTrendWidget = new QiiTrendLandscapeWidget(this, tabviewTvSelectBgC, tabviewTvBgC,
						mainBg, navBg);
				// 设置主动买卖盘标题
				JSONObject tmpconfig = mGmuConfig.getConfig();
				// The bid/offer tab title comes from "bidOfferTitle"; optString gives an empty
				// string when it is absent.
				if (tmpconfig != null) {
					String tabbartitle = tmpconfig.optString("bidOfferTitle");
					mTrendWidget.setTabbarTitle(tabbartitle);
				}
				mTrendWidget.getTrendView().setShowFutureMidTime(true);
				mTrendWidget.getTrendView().setShowMorePrice(true);
				mChartContainer.addView(mTrendWidget);
				mTrendWidget.setTrendEvent(mTrendEvent);
				// When a scroll starts with the first tick row visible and the tick count has
				// changed since the last request, the request grows by 400, from 400 to 800 and so
				// on, and all ticks are fetched again from offset 0.
				mTrendWidget.setmOnTradeDetailScrollListener(new QiiTrendWidget.OnTradeDetailScrollListener() {

					@Override
					public void stopscroll() {

					}

					@Override
					public void startscroll() {
						if (mTrendWidget != null && mTrendWidget.getTradeDetailList() != null) {
							if (mTrendWidget.getTradeDetailList().getFirstVisiblePosition() == 0) {
								if (flagRefreshTickData) {
									flagRefreshTickData = false;

									stockTickDataCount += 400;

									if (mDataCenter != null && mStock != null) {
										mDataCenter.loadStockTick(mStock, 0, stockTickDataCount,
												mHandler, null);
									}

								}
							}
						}
					}
				});
			}

			// 重载分时数据
			loadTrendData();
			mTrendWidget.setTrendViewModel(mTrendViewModel);
			mTrendWidget.invalidate();
			mCurrentContentView = mTrendWidget;
		}
		showCurrentContentView();
	}

	/** 显示5日分时 **/
	private void show5DayTrend() {
		// Both branches build the five-day view once and request all five days; only US stocks and
		// indexes take the time-zone setting, so other stocks never get the GMT+8 display.
		hideCurrentContentView();
		if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock)) {
			if (m5DayTrendView == null) {
				m5DayTrendView = new Qw5DayTrendViewTouchable(this);
				m5DayTrendView.setShowMorePrice(true);
				mChartContainer.addView(m5DayTrendView);
				if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
					try {
						JSONObject gmuConfigObj = mainGmuConfig.getConfig();
						if (gmuConfigObj.has("localTimeZone")
								&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
							m5DayTrendView.setIsShowBjTime(true);
						} else {
							m5DayTrendView.setIsShowBjTime(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					m5DayTrendView.setIsShowBjTime(false);
				}
				m5DayTrendView.setTrendEvent(m5DayTrend5EDDvent);
			}
			load5DayTrendData();
			// On the first call the model is still null; the first 6007 reply installs it on the
			// view.
			m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
			m5DayTrendView.invalidate();
			mCurrentContentView = m5DayTrendView;
		} else {
			if (m5DayTrendView == null) {
				m5DayTrendView = new Qw5DayTrendViewTouchable(this);
				m5DayTrendView.setShowMorePrice(true);
				mChartContainer.addView(m5DayTrendView);
				m5DayTrendView.setTrendEvent(m5DayTrend5EDDvent);
			}
			load5DayTrendData();
			m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
			m5DayTrendView.invalidate();
			mCurrentContentView = m5DayTrendView;
		}
		showCurrentContentView();
	}

	/** 隐藏当前正在显示的图表或者列表 **/
	private void hideCurrentContentView() {
		if (mCurrentContentView != null) {
			mCurrentContentView.setVisibility(View.GONE);
		}
	}

	/** 显示当前正在显示的图表或者列表 **/
	private void showCurrentContentView() {
		if (mCurrentContentView != null) {
			mCurrentContentView.setVisibility(View.VISIBLE);
		}
	}

	/** 显示基金净值图 **/
	void showFundNetWorthTouchableView() {
		// The fund widget is built once; net worth is requested only then and only when the widget
		// reports it needs data, so later clicks just show it again.
		hideCurrentContentView();
		if (mFundNetWorthView == null) {
			mFundNetWorthView = new QiiFundNetWorthWidget(this);
			mFundNetWorthView.setViewType(true);
			mFundNetWorthView.setIsDrawAxisInside(true);
			mFundNetWorthView.setStock(mStock);
			mChartContainer.addView(mFundNetWorthView);
			mFundNetWorthView.setFundNetWorthEvent(mIFundNetWorthEvent);
			if (mFundNetWorthView.isNeedLoadFundNetWorthData()) {
				loadFundNetWorthData();
			}
		}
		mCurrentContentView = mFundNetWorthView;
		showCurrentContentView();
	}
    
    /**
     * Focus panel for the net-worth chart: touching a point shows its date and unit net value in
     * place of the tab bar, and losing focus brings the tab bar back.
     */
    private QwFundNetWorthTouchableView.IFundNetWorthEvent mIFundNetWorthEvent =
            new QwFundNetWorthTouchableView.IFundNetWorthEvent() {
        
        @Override
        public void onUnFocus(FundNetWorthViewModel model, QwFundNetWorthTouchableView view) {
            if (mFocusInfoWiddget. isShown()) {
                mFocusInfoWiddget.setVisibility(View.GONE);
                mQuoteBar.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onFocus(int focusIndex, FundNetWorthViewModel model,
                QwFundNetWorthTouchableView view) {
            StockFundNetWorth.Item item = model.getFundNetWorthItem(focusIndex);
            if (item != null) {
                if (!mFocusInfoWiddget. isShown()) {
                    mFocusInfoWiddget.setVisibility(View.VISIBLE);
                    mQuoteBar.setVisibility(View.GONE);
                }
                String date = model.getDateString(focusIndex);
                
                String[] labels = { date, "净值" };
                mFocusInfoWiddget.setLabels(labels);

                String[] values = { null,
                        QWFormatUtils.formatPrice(mStock, item.getUnitNetValue()) };
                int netValueC = ColorUtils.getColor(1.0F, 1.0F);
                int[] colors = { 0, netValueC };
                mFocusInfoWiddget.setValues(values, colors); 
            }
        }
    };
	
	/**
	 * Focus panel for the five-day chart, with helpers that format times and measure one trading
	 * day in points.
	 */
	private Qw5DayTrendViewTouchable.ITrendEvent m5DayTrend5EDDvent = new Qw5DayTrendViewTouchable.ITrendEvent() {

		/** 计算转换各时段的时间 **/
		private String diviedTime(String time) {
			// Times arrive as HHmm digits without leading zeros. Short values are padded to three
			// digits, "5" to "005" and "45" to "045", then a colon goes before the last two, so
			// "930" gives "9:30" and "045" gives "0:45".
			if (time.length() < 3) {
				time = ("000" + time).substring(time.length());
			}
			int flagIndex = time.length() - 2;
			String heads = time.substring(0, flagIndex);
			String tails = time.substring(flagIndex, time.length());
			String date = heads + ":" + tails;

			// For US stocks with "CCT", the time is parsed as HH:mm and shifted from GMT-4 when
			// the summer flag is positive, else from GMT-5, to GMT+8: "9:30" becomes "21:30" in
			// summer and "22:30" otherwise. A parse failure keeps the unshifted text.
			if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
				try {
					JSONObject gmuConfigObj = mainGmuConfig.getConfig();
					if (gmuConfigObj.has("localTimeZone")
							&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						Date dates = null;
						try {
							dates = df.parse(date);
							DateFormat formatter = df;
							Calendar c = Calendar.getInstance();
							c.setTime(dates);

							TimeZone srcTimeZone;
							if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
								srcTimeZone = TimeZone.getTimeZone("GMT-4");
							} else {
								srcTimeZone = TimeZone.getTimeZone("GMT-5");
							}

							TimeZone destTimeZone = TimeZone.getTimeZone("GMT+8");

							date = dateTransformBetweenTimeZone(c.getTime(), formatter,
									srcTimeZone, destTimeZone);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return date;
		}

		// Formats HHmm digits without padding: "1030" gives "10:30" and "930" gives "9:30", while
		// one or two digits get an "00:" prefix, so "5" gives "00:5".
		private String diviedTime2(String time) {
			if (time.length() > 2) {
				int flagIndex = time.length() - 2;
				String heads = time.substring(0, flagIndex);
				String tails = time.substring(flagIndex, time.length());
				String date = heads + ":" + tails;
				return date;
			} else {
				String date = "00:" + time;
				return date;

			}
		}

		// Minutes in one trading day, summed over the model's open and close times given as HHmm.
		// A session that closes before it opens runs past midnight. Sessions 0930 to 1130 and 1300
		// to 1500 give 120 + 120 = 240; 2100 to 0230 gives (24-21)*60 + 2*60 - 0 + 30 = 330. A
		// null or empty model gives 0.
		private int computeTimes(TrendViewModel trendViewModel) {
			int trendsDataCount = 0;

			if (trendViewModel == null || trendViewModel.getTrendsCount() == 0) {
				trendsDataCount = 0;
				return trendsDataCount;
			}
			List<TradeTime> openCloseTime = trendViewModel.getOpenCloseTime();
			int closeTime = 0;
			int openTime = 0;

			for (TradeTime times : openCloseTime) {
				closeTime = times.getCloseTime();
				openTime = times.getOpenTime();
				if (closeTime < openTime) {
					trendsDataCount = trendsDataCount + (24 - openTime / 100) * 60
							+ (closeTime / 100) * 60;
					trendsDataCount = trendsDataCount - openTime % 100;
					trendsDataCount = trendsDataCount + closeTime % 100;
				} else {
					trendsDataCount = trendsDataCount + (closeTime / 100 - openTime / 100) * 60;
					trendsDataCount = trendsDataCount + (closeTime % 100 - openTime % 100);
				}
			}

			return trendsDataCount;

		}

		// Shows date, price, change, average price and volume of the touched five-day point.
		@Override
		public void onFocus(int focusIndex, TrendViewModel trendViewModel,
				Qw5DayTrendViewTouchable qwTrendView) {
			StockTrend.Item item = trendViewModel.getTrendItem(focusIndex);
			if (item != null) {
				if (!mFocusInfoWiddget.isShown()) {
					mFocusInfoWiddget.setVisibility(View.VISIBLE);
					mQuoteBar.setVisibility(View.GONE);
				}
				// The change is measured against mStock's pre-close, which realtime replies keep
				// current.
				float preClose = mStock.getPreClosePrice();

				float price = item.getPrice();

				String upDown = "";

				float inval = price - preClose;

				if (inval > 0) {
					upDown = "+" + QWFormatUtils.formatPercent(inval / preClose);
				} else {
					upDown = QWFormatUtils.formatPercent(inval / preClose);
				}

				float average = item.getWavg();

				float volume = 0.0f;

				// cycleTimeFlag is the point count of one day, so an index divisible by it begins
				// a day; with 240 a day, index 480 starts the third day and shows its own volume
				// instead of a difference.
				int cycleTimeFlag = computeTimes(m5DayTrendViewModel);

				// 每日第一笔取原值，其余减去上一笔的成交量，都按手数换算
				if (focusIndex == 0 || focusIndex % cycleTimeFlag == 0)
					volume = item.getVol() / mHand;
				else
					volume = (item.getVol() - trendViewModel.getTrendItem(focusIndex - 1).getVol())
							/ mHand;

				// US and HK volumes are multiplied back by the lot size and end up in shares;
				// other markets stay in lots.
				if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
					volume *= mHand;
				}

				String volumeStr = QWFormatUtils.formatStockVolume(mStock, volume);

				// 均价颜色
				int wavgC = ColorUtils.getColor(average, preClose);

				// Date digits yyyyMMdd become "MM-dd" by taking characters 4 to 6 and the rest,
				// then the formatted time follows.
				String date2 = trendViewModel.getTrendItem(focusIndex).getDay5TrendDipPlayDate() + "";
				date2 = date2.substring(4, 6) + "-" + date2.substring(6, date2.length());
				String seconds = trendViewModel.getTrendItem(focusIndex).getTime() + "";
				String date = date2 + " " + diviedTime2(seconds);

				// For US stocks with "CCT", the whole "MM-dd HH:mm" text is shifted to GMT+8, so a
				// late time can move onto the next day's date.
				if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
					try {
						JSONObject gmuConfigObj = mainGmuConfig.getConfig();
						if (gmuConfigObj.has("localTimeZone")
								&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
							DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
							Date dates = null;
							try {
								dates = df.parse(date);
								DateFormat formatter = df;
								Calendar c = Calendar.getInstance();
								c.setTime(dates);

								TimeZone srcTimeZone;
								if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
									srcTimeZone = TimeZone.getTimeZone("GMT-4");
								} else {
									srcTimeZone = TimeZone.getTimeZone("GMT-5");
								}

								TimeZone destTimeZone = TimeZone.getTimeZone("GMT+8");

								date = dateTransformBetweenTimeZone(c.getTime(), formatter,
										srcTimeZone, destTimeZone);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				int flagPositon = 0;
				int cycleTime = 0;

				cycleTime = computeTimes(m5DayTrendViewModel);
				ArrayList<StockTrend.Item> list = m5DayTrendViewModel.getTrends().getItems();

				int listSize = list.size();

				// Steps forward one day block at a time until at most one block is left.
				// flagPositon ends at the start of the last (current) day. Points from there on
				// show only the time, converted by diviedTime.
				while (listSize > cycleTime) {
					// With 1150 points and 240 a day, flagPositon steps through 240, 480, 720 and
					// 960 and stops with 190 left, so points from 960 on show only the converted
					// time.
					flagPositon = flagPositon + cycleTime;
					listSize = listSize - cycleTime;
				}

				// Points before the last day keep their "MM-dd time" label.
				if (focusIndex < flagPositon || focusIndex > list.size()) {

				} else {
					date = diviedTime(trendViewModel.getTrendItem(focusIndex).getTime() + "");
				}

				String date3 = date;

				String[] labels = { date3, "价格", "涨跌", "均价", "成交量" };

				// Indexes label the fourth value "领先" and draw it in a fixed ARGB colour instead
				// of the up/down colour.
				if (QWQuoteBase.isIndex(mStock)) {
					labels[3] = "领先";
					wavgC = 0xffff8f2d;
				}
				mFocusInfoWiddget.setLabels(labels);

				String[] values = { null, QWFormatUtils.formatPrice(mStock, price), upDown,
						QWFormatUtils.formatPrice(mStock, average), volumeStr };
				int priceC = ColorUtils.getColor(price, preClose);
				// Volume is always opaque black; price and change share one colour from comparing
				// the price with the pre-close.
				int[] colors = { 0, priceC, priceC, wavgC, 0xFF000000 };
				mFocusInfoWiddget.setValues(values, colors);
			}
		}

		@Override
		public void onUnFocus(TrendViewModel arg0, Qw5DayTrendViewTouchable arg1) {
			if (mFocusInfoWiddget.isShown()) {
				mFocusInfoWiddget.setVisibility(View.GONE);
				mQuoteBar.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Set after the tick count changes and cleared by one top-of-list scroll request, so each new
	 * reply size allows only one more request.
	 */
	private Boolean flagRefreshTickData = true;
	/**
	 * Tick count of the last 6005 reply.
	 */
	private int flagSize = 0;
	/**
	 * Ticks asked for per request; starts at one batch of 400 and grows by 400 per top-of-list
	 * scroll.
	 */
	private int stockTickDataCount = 400;

	/**
	 * Focus panel for the intraday trend: date, price, change, average price and volume of the
	 * touched point.
	 */
	private QwTrendViewTouchable.ITrendEvent mTrendEvent = new QwTrendViewTouchable.ITrendEvent() {

		@Override
		public void onFocus(int focusIndex, TrendViewModel viewModel, QwTrendViewTouchable trendView) {
			// 通讯台的日期

			String date = viewModel.getTime(focusIndex);

			// Same US "CCT" shift as the five-day panel, parsed as HH:mm; if parsing fails, epoch
			// time 0 is shifted instead of the point's time.
			if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
				try {
					JSONObject gmuConfigObj = mainGmuConfig.getConfig();
					if (gmuConfigObj.has("localTimeZone")
							&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						long datemg = 0l;
						Date dates = null;
						try {
							datemg = df.parse(date).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dates = new Date(datemg);
						DateFormat formatter = df;
						Calendar c = Calendar.getInstance();
						c.setTime(dates);

						TimeZone srcTimeZone;
						if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
							srcTimeZone = TimeZone.getTimeZone("GMT-4");
						} else {
							srcTimeZone = TimeZone.getTimeZone("GMT-5");
						}

						TimeZone destTimeZone = TimeZone.getTimeZone("GMT+8");

						date = dateTransformBetweenTimeZone(c.getTime(), formatter,
								srcTimeZone, destTimeZone);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			LogUtils.d("wjj", "focusIndexDate---" + date);
			StockTrend.Item item = viewModel.getTrendItem(focusIndex);
			if (item != null) {
				if (!mFocusInfoWiddget.isShown()) {
					mFocusInfoWiddget.setVisibility(View.VISIBLE);
					mQuoteBar.setVisibility(View.GONE);
				}
				float preClose = mStock.getPreClosePrice();

				float price = item.getPrice();

				String upDown = "";

				float inval = price - preClose;

				if (inval > 0) {
					upDown = "+" + QWFormatUtils.formatPercent(inval / preClose);
				} else {
					upDown = QWFormatUtils.formatPercent(inval / preClose);
				}

				float average = item.getWavg();

				float volume = 0.0f;

				// 第一笔取原值，其余减去上一笔的成交量
				if (focusIndex == 0)
					volume = item.getVol();
				else
					volume = item.getVol() - viewModel.getTrendItem(focusIndex - 1).getVol();
				// Volume is the change from the previous point, in lots: cumulative volumes of
				// 12000 and 12500 with a lot of 100 show 5. US and HK values are multiplied back,
				// giving 500 shares.
				volume /= mHand;

				if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock)) {
					volume *= mHand;
				}

				String volumeStr = QWFormatUtils.formatStockVolume(mStock, volume);

				// 均价颜色
				int wavgC = ColorUtils.getColor(average, preClose);

				if (!TextUtils.isEmpty(date)) {
					LogUtils.d("wjj", "focusIndex---" + focusIndex);
				}

				String[] labels = { date, "价格", "涨跌", "均价", "成交" };// 通讯台焦点日期

				if (QWQuoteBase.isIndex(mStock)) {
					labels[3] = "领先";
					wavgC = 0xffff8f2d;
				}
				mFocusInfoWiddget.setLabels(labels);

				String[] values = { null, QWFormatUtils.formatPrice(mStock, price), upDown,
						QWFormatUtils.formatPrice(mStock, average), volumeStr };
				int priceC = ColorUtils.getColor(price, preClose);
				int[] colors = { 0, priceC, priceC, wavgC, 0xFF000000 };
				mFocusInfoWiddget.setValues(values, colors);
			}
		}

		@Override
		public void onUnFocus(TrendViewModel trendViewModel, QwTrendViewTouchable qwTrendView) {
			if (mFocusInfoWiddget.isShown()) {
				mFocusInfoWiddget.setVisibility(View.GONE);
				mQuoteBar.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Reads what the page needs from the intent extras; with no extras every field keeps its
	 * default and mStock stays null. Without "stock_key", the stock is built from the module's
	 * input parameters stockCode, stocktype and stockName, where absent keys give empty strings.
	 * It must run after setContentView, since it looks up the realtime header.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mStock = (Stock) bundle.get("stock_key");
			if (mStock == null) { // 列表以 gmu://stock_detail {stockCode, stockName, stocktype} 打开
				mStock = new Stock(mGmuConfig.getInputParams().optString("stockCode"), mGmuConfig.getInputParams().optString("stocktype"));
				mStock.setStockName(mGmuConfig.getInputParams().optString("stockName"));
			}
			config = (GmuConfig) bundle.get("bundle_key_gmu_config");
			if (config != null) {
				mGmuStyleConfig = config.getStyle();
			}
			peroid = bundle.getInt("kline_period_type", -1);
			// getBoolean and getInt give false and 0 for absent keys, so level 2 and the
			// subscription are off and the level-2 state is unchecked by default.
			haveLevel2 = bundle.getBoolean("level2_config");
			level1IsSubs = bundle.getBoolean("level1IsSubs");
			mCurrentLevel2Status = bundle.getInt("level2_process_status");
			mContinueUse = bundle.getBoolean("level2_continue_use");

			mRealtimeWidget = (QWStockInfoLandscapeWidget) findViewById(R.id.realtime_widget);
			String[] upInfomation = bundle.getStringArray("bundle_key_up_information");
			if (upInfomation != null) {
				// At most four header fields are shown; six given names keep the first four.
				int maxLengthToShow = 4;
				if (upInfomation.length > maxLengthToShow) {
					upInfomation = Arrays.copyOf(upInfomation, maxLengthToShow);
				}
				mRealtimeWidget.setDisplayProperty(upInfomation);
			} else {
				mRealtimeWidget.setDisplayProperty(new String[] { "成交量", "成交额", "换手率", "昨收" });
			}
			// The "quoteChart" array drives the tab list; without it stockQuoteChartInit adds the
			// default trend tabs.
			JSONObject gmuConfigObj = config.getConfig();
			if (gmuConfigObj != null && gmuConfigObj.has("quoteChart")) {
				try {
					mGumQuoteChartArray = gmuConfigObj.getJSONArray("quoteChart");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 请求分时数据 **/
	private void loadTrendData() {
		// Asks only for points from the last stored time on, with the stored crc, so the 6001
		// branch can append; with no data yet both are 0 and the full day is requested.
		int minDate = 0;
		int crc = 0;
		if (mTrendViewModel != null && mTrendViewModel.getTrends() != null) {
			minDate = mTrendViewModel.getTrendItem(mTrendViewModel.getTrendsCount() - 1).getTime();
			crc = mTrendViewModel.getTrends().getCrc();
		}

		mDataCenter.loadTrends(mStock, minDate, crc, mHandler, null);
	}

	/** 5日分时数据 **/
	private void load5DayTrendData() {
		// minDate and crc are 0 on both paths, so each call asks for all five days.
		int minDate = 0;
		int crc = 0;
		if (m5DayTrendView != null) {
			minDate = 0;
			crc = 0;
		}

		mDataCenter.load5DayTrends(mStock, minDate, crc, mHandler, null);
	}

	/** 请求K线数据 **/
	private void loadKlineData() {
		// Requests the newest bars of mPeroid: 200, or twice the longest moving-average period
		// when that is 200 or more, so every average can be drawn; periods 5, 10 and 250 ask for
		// 500 bars. All six stored periods count, whatever "klinecount" says.
		if (mStock != null) {
			int[] A = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_5", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_6", "5")) };
			int max = A[0];
			for (int i = 0; i < A.length; i++) {
				if (A[i] > max)
					max = A[i];
			}
			if (max < 200)
				mDataCenter.loadKline(mStock, 0L, 0L, mPeroid, 200, mHandler, null);
			else
				mDataCenter.loadKline(mStock, 0L, 0L, mPeroid, 2 * max, mHandler, null);

		}
	}

	/** 计算转换各时段的时间 **/
	private int computeTimes(TrendViewModel trendViewModel) {
		// Same day-length rule as the five-day focus helper; replaceTodayTrendFor5DayTrend applies
		// it to today's trend to find where the last day starts in the five-day list.
		int trendsDataCount = 0;

		if (trendViewModel == null || trendViewModel.getTrendsCount() == 0) {
			trendsDataCount = 0;
			return trendsDataCount;
		}
		List<TradeTime> openCloseTime = trendViewModel.getOpenCloseTime();
		int closeTime = 0;
		int openTime = 0;

		for (TradeTime times : openCloseTime) {
			closeTime = times.getCloseTime();
			openTime = times.getOpenTime();
			if (closeTime < openTime) {
				trendsDataCount = trendsDataCount + (24 - openTime / 100) * 60
						+ (closeTime / 100) * 60;
				trendsDataCount = trendsDataCount - openTime % 100;
				trendsDataCount = trendsDataCount + closeTime % 100;
			} else {
				trendsDataCount = trendsDataCount + (closeTime / 100 - openTime / 100) * 60;
				trendsDataCount = trendsDataCount + (closeTime % 100 - openTime % 100);
			}
		}

		return trendsDataCount;

	}

	/***
	 * 
	 * 5日分时中替换当天的数据（修改了服务器下发的数据） 因为5日分时里面的当天数据点的总值跟分时图的总值是不一样的，所以这里单独做了处理。
	 **/
	public void replaceTodayTrendFor5DayTrend() {
		// Fetches today's trend with the same minDate and crc as loadTrendData, but sends the
		// reply to mReplaceTodayTrendFor5DayTrendHandler, which splices today into the five-day
		// list.
		int minDate = 0;
		int crc = 0;
		if (mTrendViewModel != null && mTrendViewModel.getTrends() != null) {
			minDate = mTrendViewModel.getTrendItem(mTrendViewModel.getTrendsCount() - 1).getTime();
			crc = mTrendViewModel.getTrends().getCrc();
		}

		mDataCenter.loadTrends(mStock, minDate, crc, mReplaceTodayTrendFor5DayTrendHandler, null);
	}

	/** 5日分时中替换当天数据的Handler **/
	protected Handler mReplaceTodayTrendFor5DayTrendHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Dropped when finishing or paused, like the other handlers.
			if (QiiQuoteStockLandscapeActivity.this.isFinishing() || mStopRefreshing) {
				return false;
			}
			if (msg == null || msg.obj == null)
				return false;

			QiiDataCenterMessage reply = (QiiDataCenterMessage) msg.obj;
			StockTrend.Data data = reply.getMessageData(null);

			// An empty reply leaves both models untouched.
			if (data == null || data.getItems().size() == 0)
				return true;

			if (msg.what == 6001) {
				// 分时数据
				if (mTrendViewModel.getTrends() != null
						&& mTrendViewModel.getTrends().getCrc() == data.getCrc()
						&& mTrendViewModel.getTrendItem(0).getTime() != data.getItems().get(0)
								.getTime()) {
					mTrendViewModel.getTrends().getItems()
							.remove(mTrendViewModel.getTrendsCount() - 1);
					mTrendViewModel.getTrends().getItems().addAll(data.getItems());
				} else {
					mTrendViewModel.setTrends(data);
				}

				// Today's trend has just been merged by the same rule as the 6001 branch; the
				// five-day list below is changed in place through this reference.
				ArrayList<StockTrend.Item> list = m5DayTrendViewModel.getTrends().getItems();

				int flagPositon = 0;
				int cycleTime = 0;

				// Day length comes from today's trend sessions. The loop leaves flagPositon at the
				// start of the last day block: 1200 points with 240 a day give 960.
				cycleTime = computeTimes(mTrendViewModel);
				int listSize = list.size();
				int originalSize = list.size();

				while (listSize > cycleTime) {
					flagPositon = flagPositon + cycleTime;
					listSize = listSize - cycleTime;
				}

				// True when the merge above appended to today's trend. Then the five-day list
				// likewise drops its last point and appends the new ones; otherwise the points
				// from flagPositon to the end are removed and all of today's points appended.
				if (mTrendViewModel.getTrends().getCrc() == data.getCrc()
						&& mTrendViewModel.getTrendItem(0).getTime() != data.getItems().get(0)
								.getTime()) {
					m5DayTrendViewModel.getTrends().getItems()
							.remove(m5DayTrendViewModel.getTrendsCount() - 1);
					list.addAll(data.getItems());
				} else {

					for (int i = originalSize - 1; i >= flagPositon; i--) {
						list.remove(i);
					}
					list.addAll(mTrendViewModel.getTrends().getItems());

				}
				// Both crc values take the reply's, so the next request from either side is
				// incremental.
				m5DayTrendViewModel.getTrends().setCrc(data.getCrc());
				mTrendViewModel.getTrends().setCrc(data.getCrc());
				m5DayTrendViewModel.getTrends().setItems(list);

				if (m5DayTrendView != null) {
					m5DayTrendView.setTrendViewModel(m5DayTrendViewModel);
					m5DayTrendView.invalidate();
				}
			}

			return false;
		}
	});

	/** 请求基金净值数据 **/
	private void loadFundNetWorthData() {
		// Net worth returns to mHandler as code 86666; nothing is requested without a stock.
		if (mStock != null) {

			mDataCenter.loadFundNetWorthData(mStock, mHandler);
		}
	}

	/** 显示k线 **/
	private void showKline(int type) {
		
		// Maps the tab's period type to the stock's period code; it is set before any request so
		// 6002 replies for the old period are dropped.
		mPeroid = QWQuoteBase.getKlinePeroid(mStock, type);
		hideCurrentContentView();
		// Built on the first K-line tab; later tabs reuse it and change only the period and data.
		if (mKlineView == null) {
			mKlineView = new QiiKlineLandscapeWidget(this, mGmuStyleConfig);
			// "dates" holds items joined by "<>" after a two-character prefix, which is cut before
			// splitting; an empty value leaves the view's default.
			if(!sharedPreferences.getString("dates", "").equals("")){
			String[] indexdates = sharedPreferences.getString("dates", "").substring(2,
					sharedPreferences.getString("dates", "").length()).split("<>");
			mKlineView.getKlineView().setdatesIndexPattern(indexdates);
			}
			if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
				try {
					JSONObject gmuConfigObj = mainGmuConfig.getConfig();
					if (gmuConfigObj.has("localTimeZone")
							&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
						mKlineView.getKlineView().setIsShowBjTime(true);
					} else {
						mKlineView.getKlineView().setIsShowBjTime(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mKlineView.getKlineView().setIsShowBjTime(false);
			}
			mKlineView.setInterface(mIKlineViewInterface);
			mChartContainer.addView(mKlineView);
			mKlineView.setKlineEvent(this);

			// Restores the indicator type onPause saved; valueOf needs the exact constant name.
			String typeValue = AppConfig.getConfig("kline_technical_indicator_type");
			if (!TextUtils.isEmpty(typeValue)) {
				mKlineView.setTechnicalIndicatorType(QwKlineView.TechnicalIndicatorType
						.valueOf(typeValue));
			}

		}
		mCurrentContentView = mKlineView;
		
		sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
		if (sharedPreferences.getString("klinecount", "3").equals("1")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("2")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("3")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("4")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("5")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_5", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("6")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_5", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_6", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		}
		
		// Clearing the data makes the coming 6002 reply count as a new full list, so bars of the
		// old period never mix with the new ones.
		mKlineViewModel.setStockDatas(null);
		mKlineView.setVisibility(View.VISIBLE);
		loadKlineData();
		mKlineView.setViewModel(mKlineViewModel);
		mKlineView.invalidateKlineView();
		// The adjusted-price control shows only for the CN_STOCK category excluding indexes, and
		// not at all when the module config sets "disableAdjustedPrice" to true.
		boolean isShow = QWQuoteBase.getStockCategory(mStock) == QWQuoteBase.StockCategory.CN_STOCK;

		isShow = isShow ? !QWQuoteBase.isIndex(mStock) : isShow;

		try {
			if (mGmuConfig.getConfig().has("disableAdjustedPrice")) {
				if (mGmuConfig.getConfig().getBoolean("disableAdjustedPrice")) {
					isShow = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mKlineView.showKlineModeView(isShow);

		showCurrentContentView();
	}

	/**
	 * Keeps the K-line display mode in AppConfig as text; getKlineMode returns 0 when nothing is
	 * saved.
	 */
	private QiiKlineLandscapeWidget.IKlineLandscapeWidget mIKlineViewInterface = new QiiKlineLandscapeWidget.IKlineLandscapeWidget() {

		@Override
		public void saveKlineMode(String mode) {
			AppConfig.setConfig("qii_kline_mode", mode);
		}

		@Override
		public int getKlineMode() {
			String modeStr = AppConfig.getConfig("qii_kline_mode");
			int mode = 0;
			if (!TextUtils.isEmpty(modeStr)) {
				mode = Integer.parseInt(modeStr);
			}
			return mode;
		}
	};

	/**
	 * Fills the focus panel for one K-line bar. viewModel reads values at its current index, so
	 * the index is set to the bar, moved briefly to the previous bar for its close, and set back
	 * before values are read.
	 */
	@Override
	public void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView) {
		// Indexes outside the loaded bars are ignored.
		if (focusIndex >= viewModel.getDataSize() || focusIndex < 0)
			return;

		if (!mFocusInfoWiddget.isShown()) {
			mFocusInfoWiddget.setVisibility(View.VISIBLE);
			mQuoteBar.setVisibility(View.GONE);
		}

		String date = viewModel.getDateTimeStr(focusIndex);
		if (mainGmuConfig != null && QWQuoteBase.isUsStock(mStock)) {
			try {
				JSONObject gmuConfigObj = mainGmuConfig.getConfig();
				if (gmuConfigObj.has("localTimeZone")
						&& gmuConfigObj.getString("localTimeZone").equals("CCT")) {
					DateFormat df = null;

					// A double space means the text carries a time, as for minute bars; day bars
					// have the date only. For US stocks with "CCT", the text is shifted to GMT+8
					// in the same format.
					if (date.contains("  "))
						df = new SimpleDateFormat("yyyyMMdd  HH:mm");
					else
						df = new SimpleDateFormat("yyyyMMdd");

					Date dates = null;
					try {
						dates = df.parse(date);
						DateFormat formatter = df;
						Calendar c = Calendar.getInstance();
						c.setTime(dates);

						TimeZone srcTimeZone;
						if (QWQuoteBase.getMarketTypeSummerTimeFlag(mStock.getCodeType()) > 0) {
							srcTimeZone = TimeZone.getTimeZone("GMT-4");
						} else {
							srcTimeZone = TimeZone.getTimeZone("GMT-5");
						}

						TimeZone destTimeZone = TimeZone.getTimeZone("GMT+8");

						date = dateTransformBetweenTimeZone(c.getTime(), formatter, srcTimeZone,
								destTimeZone);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String[] labels = { date, "开", "高", "低", "收", "幅", "量" };
		mFocusInfoWiddget.setLabels(labels);
		viewModel.setIndex(focusIndex);

		String volume = "";
		// US and HK volumes stay in shares; other markets are shown in lots.
		if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isHKStock(mStock))
			volume = QWFormatUtils.formatStockVolume(mStock, viewModel.getTotalDealAmount());
		else
			volume = QWFormatUtils.formatStockVolume(mStock, viewModel.getTotalDealAmount() / mHand);

		// 用前一根K线的收盘价作为比较基准
		double preClose = viewModel.getClosePrice();
		// The first bar has no earlier close and is compared with its own close.
		if (focusIndex > 0) {
			viewModel.setIndex(focusIndex - 1);
			preClose = viewModel.getClosePrice();
		}
		viewModel.setIndex(focusIndex);
		// Futures show the raw volume and compare with the previous settlement price when it is
		// above 1e-5.
		if (QWQuoteBase.isFuture(mStock)) {
			volume = QWFormatUtils.formatBigNumber(viewModel.getTotalDealAmount());
			double preSettlementPrice = viewModel.getSettlement(focusIndex - 1);
			if (preSettlementPrice > 1.0e-5) {
				preClose = preSettlementPrice;
			}
		}

		String[] values = { null, QWFormatUtils.formatPrice(mStock, viewModel.getOpenPrice()),
				QWFormatUtils.formatPrice(mStock, viewModel.getMaxPrice()),
				QWFormatUtils.formatPrice(mStock, viewModel.getMinPrice()),
				QWFormatUtils.formatPrice(mStock, viewModel.getClosePrice()),
				viewModel.getUpDownPercentStr(), volume };
		int[] colors = { 0, QWColorUtils.getColor(viewModel.getOpenPrice(), preClose),
				// 1
				QWColorUtils.getColor(viewModel.getMaxPrice(), preClose), // 2
				QWColorUtils.getColor(viewModel.getMinPrice(), preClose), // 3
				QWColorUtils.getColor(viewModel.getClosePrice(), preClose), // 4
				QWColorUtils.getColor(viewModel.getClosePrice(), preClose), // 5
				QWColorUtils.CHAR_COLOR }; // 6
		mFocusInfoWiddget.setValues(values, colors);
	}

	/**
	 * When fewer than 100 bars remain left of the view and no page is loading, asks for 100 bars
	 * before the first stored bar, which the 6002 branch puts in front. The flag is set before the
	 * empty check, so with an empty store it stays set until a 6002 reply clears it.
	 */
	@Override
	public void onLeftDataChanged(int left, KlineViewModel viewModel, QwKlineView klineView) {
		if (left < 100 && !mIsKlineDataLoading) {
			mIsKlineDataLoading = true;

			ArrayList<StockKline.Item> klineItems = mKlineViewModel.getStockDatas();
			if (klineItems == null || klineItems.size() == 0) {
				return;
			}
			StockKline.Item item = klineItems.get(0);

			mDataCenter.loadKline(mStock, item.getDate(), item.getTime(), mPeroid, 100, mHandler,
					null);
		}
	}

	/**
	 * A display-mode change rereads the moving-average periods and reloads the full list from
	 * scratch.
	 */
	@Override
	public void onKlineModeChanged(int mode) {
		sharedPreferences = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
		if (sharedPreferences.getString("klinecount", "3").equals("1")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("2")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("3")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("4")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("5")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_5", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		} else if (sharedPreferences.getString("klinecount", "3").equals("6")) {
			int[] MA_PARAM = { Integer.parseInt(sharedPreferences.getString("kline_1", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_2", "10")),
					Integer.parseInt(sharedPreferences.getString("kline_3", "30")),
					Integer.parseInt(sharedPreferences.getString("kline_4", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_5", "5")),
					Integer.parseInt(sharedPreferences.getString("kline_6", "5")) };
			mKlineViewModel.setMA_PARAM(MA_PARAM);
		}
		
		mKlineViewModel.setStockDatas(null);
		loadKlineData();
	}

	@Override
	public void onUnFocus(KlineViewModel viewModel, QwKlineView klineView) {
		if (mFocusInfoWiddget.isShown()) {
			mFocusInfoWiddget.setVisibility(View.GONE);
			mQuoteBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the newest bars from the second-to-last stored bar, or the only one, tagged
	 * "refreshKline" plus the period so the 6002 branch replaces the last bar rather than treating
	 * the reply as history. With 300 bars the request starts at bar 298. An empty store gets a
	 * full load instead.
	 */
	public void refreshKline() {
		if (mKlineViewModel != null) {
			ArrayList<StockKline.Item> klineItems = mKlineViewModel.getStockDatas();
			if (klineItems == null || klineItems.size() == 0) {
				loadKlineData();
				return;
			}
			int index = klineItems.size() - 1;
			if (index > 0) {
				index = index - 1;
			}
			StockKline.Item item = klineItems.get(index);

			mDataCenter.loadKline(mStock, item.getDate(), item.getTime(), mPeroid, 100, mHandler,
					"refreshKline" + mPeroid, 2);
		}
	}

	/**
	 * Runs on each shared-timer tick. Everything below reloads unless realtime, trend and K-line
	 * data are all held and the trade status is 5, in which case the tick does nothing. Realtime
	 * is fetched only without a subscription, and only visible charts are refreshed.
	 */
	@Override
	public void onTimer() {

		if (mStockRealtime == null || mTrendViewModel.getTrends() == null
				|| mKlineViewModel.getStockDatas() == null
				|| mStockRealtime.getTradeStatus() != 5) {
			if(!level1IsSubs){        		
				loadRealtime(); 
			}
			loadDealDetail();
			if (mKlineView != null && mKlineView.isShown()) {

				refreshKline();
			}

			if (QWQuoteBase.isUsStock(mStock) || QWQuoteBase.isIndex(mStock)
					|| QWQuoteBase.isHKStock(mStock) || QWQuoteBase.isBlock(mStock)) {
				if (mTrendView != null && mTrendView.isShown()) {
					loadTrendData();
				}

				if (m5DayTrendView != null && m5DayTrendView.isShown()) {
					load5DayTrendData();
				}
			} else {
				if (mTrendWidget != null && mTrendWidget.isShown()) {
					loadTrendData();
				}

				if (m5DayTrendView != null && m5DayTrendView.isShown()) {
					load5DayTrendData();
				}
			}
		}

	}

	/**
	 * Tick interval comes from QuoteUtils.getRefreshTime.
	 */
	@Override
	public void setTimerInterval() {
		QWTimer.getInstance().setTimerInteval(QuoteUtils.getRefreshTime());
	}

	// ===================LEVEL2===============================
	/*** level2界面显示 ***/
	private QiiLevel2LandscapeWidget mLevel2LandscapeWidget;
	/**
	 * Set through continueUse from the level-2 widget; when true, doLevel2 shows data at once, and
	 * the flag is passed along whenever a tab is recorded.
	 */
	private boolean mContinueUse = false;
	private QiiLevel2Widget mLevel2View;
	/**
	 * Level-2 access state; 0 means not yet checked, and doLevel2 asks QuoteUtils.checkLevelLogin.
	 * States 1 and 3 are only displayed; state 2 also starts an authorisation check.
	 */
	private int mCurrentLevel2Status = 0;
	/**
	 * Callbacks from the level-2 widget.
	 */
	private QiiLevel2Widget.ILevel2Widget mLevel2Func = new QiiLevel2Widget.ILevel2Widget() {

		@Override
		public void login() {

		}

		@Override
		public void haveToBuy() {

			// Moves to state 2, shows it and checks authorisation again.
			mCurrentLevel2Status = 2;
			mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
			doCheckLevel2Auth();
		}

		@Override
		public void order() {

		}

		@Override
		public void haveToRenew() {
			mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
			doCheckLevel2Auth();
		}

		@Override
		public void renew() {

		}

		@Override
		public void landspaceCallback(QiiLevel2LandscapeWidget level2LandspaceWidget) { // 横屏
			// The landscape level-2 widget becomes the current view, and the trend reload lets the
			// 6001 branch hand it trend data.
			mCurrentContentView = level2LandspaceWidget;
			mLevel2LandscapeWidget = level2LandspaceWidget;
			showCurrentContentView();
			loadTrendData();
		}

		@Override
		public void continueUse(boolean isContinue) {
			mContinueUse = isContinue;

		}

		@Override
		public void updateWidgetColor(QiiLevel2Widget level2Widget) {
			// Themes the level-2 widget with the bid, offer, highlight, title and text colours
			// from the style config.
			int titlebgc = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"tabViewBackgroundColor");

			int buybgc = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"bidListBackgroundColor");
			int databchangec = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"bidListHighlightColor");
			int sellbgc = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"offerListBackgroundColor");
			int dataschangc = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"offerListHighlightColor");
			int textc = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"infoTextColor");
			level2Widget.setTheme(buybgc, sellbgc, databchangec, dataschangc, titlebgc, textc);

		}

		@Override
		public boolean isStockDetailLandscapeActivity() {
			return true;
		}

		@Override
		public void updateInfoColor(TextView info1, TextView info2, TextView info3) {
			int fontC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"stockFieldValueColor");
			int info2txtC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"infoTipsColor");
			GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
					"infoBackgroundColor");

			if (info1 != null && info1.getVisibility() == View.VISIBLE) {
				info1.setTextColor(fontC);
			}

			if (info2 != null && info2.getVisibility() == View.VISIBLE) {
				info2.setTextColor(fontC);
			}

			if (info3 != null && info3.getVisibility() == View.VISIBLE) {
				info3.setTextColor(info2txtC);
			}

		}

		@Override
		public void enterBuyLevel2Page(Context context, String url) {
			// Opens the given url as a module page through GmuManager.
			GmuManager.getInstance().openGmu(context, url);

		}

	};

	@Override
	protected void onResume() {
		// Re-registers the timer. The level-1 subscription is added back only when mStopRefreshing
		// shows that onPause removed it, so the first resume after onInitPage does not subscribe
		// twice. Clearing the flag last lets the handlers accept replies again.
		super.onResume();
		// 定时器再次复注册定时器
		QWTimer.getInstance().register(this);
		if (mStopRefreshing && level1IsSubs) {
			IDataCenter dataCenter = DataCenterFactory.getDataCenter(this, mStock);
			if (dataCenter != null) {
				dataCenter.addSubscriber(mLevel1Handler, mStock, 4001, "level1");
			}
		}
		mStopRefreshing = false;
	}

	/** 展示level2 **/
	private void doLevel2() {
		// Hides the current view and any other chart view still shown before the level-2 panel
		// takes the container.
		hideCurrentContentView();
		if (mKlineView != null && mKlineView.isShown()) {
			mKlineView.setVisibility(View.GONE);
		}
		if (mTrendView != null && mTrendView.isShown()) {
			mTrendView.setVisibility(View.GONE);
		}

		if (mKlineView != null && mKlineView.isShown()) {
			mKlineView.setVisibility(View.GONE);
		}

		if (mFundNetWorthView != null && mFundNetWorthView.isShown()) {
			mFundNetWorthView.setVisibility(View.GONE);
		}

		// State 0 is resolved once through checkLevelLogin; later clicks keep the stored state.
		if (mCurrentLevel2Status == 0) {
			mCurrentLevel2Status = QuoteUtils.checkLevelLogin(this);
		}
		// Built once and kept in the container; its callbacks go to mLevel2Func.
		if (mLevel2View == null) {
			mLevel2View = new QiiLevel2Widget(this);
			mChartContainer.addView(mLevel2View);
			mLevel2View.setVisibility(View.VISIBLE);
			mLevel2View.setInterface(mLevel2Func);
		}
		mCurrentContentView = mLevel2View;
		// 续用
		if (mContinueUse) {
			mLevel2View.showLevel2Data(mStock);
		} else if (mCurrentLevel2Status == 1) {
			mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
		} else if (mCurrentLevel2Status == 2) {
			mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
			doCheckLevel2Auth();
		} else if (mCurrentLevel2Status == 3) {
			mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
		}
		showCurrentContentView();
	}

	/** level2登录后请求权限 **/
	private void doCheckLevel2Auth() {
		// 请求权限
		QuoteUtils.level2UserAuth(this, mLevel2View, mStock);
	}

	/**
	 * 根据不同时区转换时间
	 * 
	 * @param sourceDate
	 * @param formatter
	 * @param sourceTimeZone
	 * @param targetTimeZone
	 * @return 转换后格式化的时间
	 */
	public String dateTransformBetweenTimeZone(Date sourceDate, DateFormat formatter,
			TimeZone sourceTimeZone, TimeZone targetTimeZone) {
		// 1、取得源时间与UTC的时间差
		long sourceOffset = sourceTimeZone.getRawOffset();
		// 2、取得目标时间与UTC的时间差
		long targetOffset = targetTimeZone.getRawOffset();
		// 3、时间转换
		Long targetTime = sourceDate.getTime() - sourceOffset + targetOffset;

		// Shifts by the difference of raw UTC offsets only, so daylight time depends on the caller
		// choosing GMT-4 or GMT-5. Going from GMT-4 to GMT+8 adds 12 hours: 15:00 becomes 03:00 of
		// the next day. Parsing and formatting use the same formatter zone, so the text moves by
		// exactly that difference.
		return getTime(new Date(targetTime), formatter);
	}

	/**
	 * Formats in the formatter's own time zone.
	 */
	public String getTime(Date date, DateFormat formatter) {
		String time = formatter.format(date);
		return time;
	}

}
