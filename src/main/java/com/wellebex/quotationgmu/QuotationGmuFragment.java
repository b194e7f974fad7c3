/*
 * Builds a tabbed quotation home page from the GMU config, where each tab becomes a
 * pull-to-refresh scroll view of accordion widgets that is created the first time its position is
 * selected and afterwards only shown or hidden. Widgets request quote data from the data center
 * under a key made of tab name, widget name and class name, with "#sortId" appended for rank
 * lists; the shared refreshHandler receives the replies, strips the sort suffix and hands view
 * models to the widget registered under that key in accordionWidgets. Tab order is restored from
 * the "gmu" SharedPreferences when the saved tab-name signature still matches the config, and is
 * rebuilt when the edit broadcast arrives. While the page is visible a timer reloads the current
 * tab. Row, button and "more" clicks open other GMU pages with JSON or Bundle parameters.
 */
package com.wellebex.quotationgmu;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.ResUtil;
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
import com.wellebex.quotationbase.widget.adapter.QiiQuoteIndexAdapter;
import com.wellebex.quotewidget.item.BlockItem;
import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.viewmodel.ViewModel;
import com.wellebex.quotewidget.widget.QiiButtonGroup;
import com.wellebex.quotewidget.widget.QiiQuoteItemWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own scroll views, as the custom-view factory for its accordion
 * widgets and as the timer callback, so pull-to-refresh, widget creation and periodic reloads all
 * run through this one instance.
 */
@SuppressWarnings("deprecation")
public class QuotationGmuFragment extends PageBaseFragment implements
		XScrollView.IXScrollViewListener, QiiAccordionWidget.ICustomViewConfig, QWTimer.ITimerCallback {

	private QuoteGmuUtils quoteUtils;
	private ArrayList<TabItem> tabItems;
	private IDataCenter dataCenter;
	/**
	 * Maps each widget's data key (tab name + widget name + class name) to its widget, so replies
	 * in refreshHandler can find it; a later widget with the same key replaces the earlier entry.
	 */
	private HashMap<String, QiiAccordionWidget> accordionWidgets;
	/**
	 * One slot per tab position, matching tabItems; a slot stays null until that tab is first
	 * selected in changeTabContent.
	 */
	private XScrollView[] scrollViews;
	/**
	 * The scroll view of the selected tab; its tag is the TabItem it was built from, which onTimer
	 * and changeTabContent read back.
	 */
	private XScrollView currentScrollView;
	private LinearLayout contentLayout;
	private QiiButtonGroup buttonGroup;
	/**
	 * Routes a row click by adapter type: future and fund rows open a ranking list chosen from the
	 * row's data map, other rows open the block page or the stock detail page for the clicked view
	 * model.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// The text of the row's future title view becomes the title of the list page opened
			// below; it stays empty for any other kind of row view.
			String futureID = "";
			if (view instanceof QiiQuoteItemWidget) {
				TextView tv = ((QiiQuoteItemWidget) view).getFutureTextView();
				if (tv != null) {
					futureID = tv.getText().toString();
				}
			}
			ViewModel viewModel = null;
			ArrayList<Stock> stocks = null;
			QiiQuoteAdapter quoteAdapter = null;
			QiiQuoteIndexAdapter quoteIndexAdapter = null;
			boolean isFuture = false;
			boolean isFund = false;
			// Only these two adapter types set the flags; any other adapter leaves both false, and
			// in the final branch viewModel stays null, so the click opens nothing.
			if (parent.getAdapter() instanceof QiiQuoteAdapter) {
				quoteAdapter = (QiiQuoteAdapter) parent.getAdapter();
				isFuture = quoteAdapter.isFuture;
				isFund = quoteAdapter.isFund;
			} else if (parent.getAdapter() instanceof QiiQuoteIndexAdapter) {
				quoteIndexAdapter = (QiiQuoteIndexAdapter) parent.getAdapter();
				isFuture = quoteIndexAdapter.isFuture;
			}
			if (isFuture) {
				// 点击期货收起图标
				ImageView imageView = null;
				if (view instanceof QiiQuoteItemWidget) {
					QiiQuoteItemWidget quoteItemWidget = ((QiiQuoteItemWidget) view);
					imageView = quoteItemWidget.getFutureImageView();
				}
				// View.callOnClick exists only from API 15, so on older devices the collapse icon
				// is not toggled.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
						&& imageView != null) {
					imageView.callOnClick();
				}

				String[] markets;
				// The row tag holds the markets either as one String or as a String[]; a single
				// market is wrapped so the pages below always receive an array.
				if (view.getTag() instanceof String) {
					markets = new String[] { (String) view.getTag() };
				}else{
					markets = (String[])view.getTag();
				}
				String sortId = null;
				String[] fields = null;
				BlockItem blockItem = null;
				String orderType = "desc";
				String specialMaker = null;
				String action = null;
				JsonObject relatedIndex;// 期指
				// The data map per row carries the keys that loadWidgetData puts into each future
				// list entry; only QiiQuoteAdapter supplies it, so an index adapter row leaves
				// sortId and action null and nothing opens.
				if (quoteAdapter != null) {
					HashMap<String, Object> tag = quoteAdapter
							.getFutureData(position);
					if (tag != null && tag.containsKey("sortId")) {
						sortId = (String) tag.get("sortId");
					}
					if (tag != null && tag.containsKey("fields")) {
						fields = (String[]) (tag.get("fields"));
					}
					if (tag != null && tag.containsKey("block")) {
						blockItem = (BlockItem) tag.get("block");
					}
					if (tag != null && tag.containsKey("orderType")) {
						orderType = (String) tag.get("orderType");
					}
					if (tag != null && tag.containsKey("specialMarker")) {
						specialMaker = (String) tag.get("specialMarker");
					}
					if (tag != null && tag.containsKey("action")) {
						action = (String) tag.get("action");
					}
				}
				// A configured action takes precedence over every list page and opens that GMU
				// directly.
				if(!TextUtils.isEmpty(action)){
					GmuManager.getInstance().openGmu(getActivity(), action, null, null);
				}else{
				// Both sortId and fields are required; then no block and no special marker opens
				// the fund list, a block opens the block rank page even if a marker is also set,
				// and a marker alone opens the stock rank page.
				if (sortId != null && fields != null) {
					// The related index is stored on the row view under a separate tag key and is
					// forwarded only to the fund list page.
					relatedIndex = (JsonObject) view
							.getTag(QiiQuoteItemWidget.FUTURE_RELATED_ID);
					if (blockItem == null && TextUtils.isEmpty(specialMaker)) {
						openFundListPage(markets, futureID, sortId, fields,
								relatedIndex);
					} else if (blockItem != null) {
						openBlockRankPage(futureID, sortId, orderType, fields,
								blockItem);
					} else if (!TextUtils.isEmpty(specialMaker)) {
						openStockRankPage(futureID, sortId, orderType, fields,
								markets, specialMaker);
					}
				}
				}
			} else if (isFund) {
				// Same selection as the future branch, but without the action shortcut and with no
				// related index for the fund list.
				String sortId = null;
				String[] fields = null;
				BlockItem blockItem = null;
				String orderType = "desc";
				String specialMaker = null;
				String[] markets;
				if (view.getTag() instanceof String) {
					markets = new String[] { (String) view.getTag() };
				}else{
					markets = (String[])view.getTag();
				}
				if (quoteAdapter != null) {
					HashMap<String, Object> futureData = quoteAdapter
							.getFutureData(position);
					if (futureData != null && futureData.containsKey("sortId")) {
						sortId = (String) futureData.get("sortId");
					}
					if (futureData != null && futureData.containsKey("fields")) {
						fields = (String[]) (futureData.get("fields"));
					}
					if (futureData != null && futureData.containsKey("block")) {
						blockItem = (BlockItem) futureData.get("block");
					}
					if (futureData != null
							&& futureData.containsKey("orderType")) {
						orderType = (String) futureData.get("orderType");
					}
					if (futureData != null
							&& futureData.containsKey("specialMarker")) {
						specialMaker = (String) futureData.get("specialMarker");
					}
				}
				if (sortId != null && fields != null) {
					if (blockItem == null && TextUtils.isEmpty(specialMaker)) {
						openFundListPage(markets, futureID, sortId, fields,
								null);
					} else if (blockItem != null) {
						openBlockRankPage(futureID, sortId, orderType, fields,
								blockItem);
					} else if (!TextUtils.isEmpty(specialMaker)) {
						openStockRankPage(futureID, sortId, orderType, fields,
								markets, specialMaker);
					}
				}
			} else {
				if (quoteAdapter != null) {
					viewModel = quoteAdapter.getItem(position);
					stocks = quoteAdapter.getStocks();
				} else if (quoteIndexAdapter != null) {
					viewModel = quoteIndexAdapter.getItem(position);
					stocks = quoteIndexAdapter.getStocks();
				}
				if (viewModel != null) {
					// The full stock list of the adapter is published to ApplicationTool before
					// the detail page opens.
					ApplicationTool.getInstance().setStockLists(stocks);
					Stock stock = viewModel.getStock();
					// The counts stay "--" and the code fields stay empty unless the row's model
					// is a RealtimeViewModel, because only that type exposes rise, fall and flat
					// counts.
					if (QWQuoteBase.isBlock(stock)) {
						// 板块
						String riseCount = "--";
						String fallCount = "--";
						String flatCount = "--";
						String stockName = "";
						String stockCode = "";
						String stockType = "";
						double preClosePrice = 0;
						long specialMarkerSign = 0;
						if (viewModel != null
								&& viewModel instanceof RealtimeViewModel) {
							RealtimeViewModel p = (RealtimeViewModel) viewModel;
							riseCount = p.getRiseCount();
							fallCount = p.getFallCount();
							flatCount = p.getFlatCount();
							stockCode = stock.getStockCode();
							stockName = stock.getStockName();
							stockType = stock.getCodeType();
							preClosePrice = stock.getPreClosePrice();
							specialMarkerSign = stock.getSpecialMarker();
						}
						JSONObject params = new JSONObject();
						try {
							params.put("stockCode", stockCode);
							params.put("stockName", stockName);
							params.put("stocktype", stockType);
							params.put("fallCount", fallCount);
							params.put("flatCount", flatCount);
							params.put("riseCount", riseCount);
							params.put("pre_close_price", preClosePrice);
							params.put("special_market", specialMarkerSign);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GmuManager.getInstance().openGmu(getActivity(),
								"gmu://block_stocks", params, null);
					} else {
						//个股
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
			}
		}
	};
	private EditQuoteBroadcastReceiver editQuoteReceiver;
	private HorizontalScrollView tabScrollView;
	private ImageView editQuoteButton;
	private View bottomLine;

	public static String getGMUName() {
		return "globalquote";
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent, so layout params are applied when the base class attaches the
		// returned view.
		contentLayout = (LinearLayout) View.inflate(inflater.getContext(),
				R.layout.hlqg_home_quote_fragment, null);

		
		return contentLayout;
	}
	
	private RelativeLayout editQuoteLayout;
	@Override
	protected void onInitPage() {
		Context context = getActivity();
		accordionWidgets = new HashMap<String, QiiAccordionWidget>();

		quoteUtils = new QuoteGmuUtils(context);
		dataCenter = DataCenterFactory
				.getDataCenter(context);
		buttonGroup = (QiiButtonGroup) contentLayout
				.findViewById(R.id.qii_quote_bar);
		
		editQuoteButton=(ImageView)contentLayout
				.findViewById(R.id.edit_quota);
		
		tabScrollView=(HorizontalScrollView)contentLayout.findViewById(R.id.scollview_bargroup);
		
		editQuoteLayout=(RelativeLayout)contentLayout.findViewById(R.id.rela_edit_quota);
		
		// The button group gets the full display width, so the tab strip spans one screen.
		int w = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		buttonGroup.setLayoutParams(new RelativeLayout.LayoutParams(w,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonGroup.setButtonBackgroundResId(R.drawable.hlqg_selector_top_tabbar_btn_background);

		bottomLine = contentLayout
				.findViewById(R.id.qii_quote_bar_bottomLine);
		if (mGmuConfig != null) {
			try {
				mGmuConfig.getNavigationBar();
				// When "tabViewEnableScroll" is missing or false, the edit entry is hidden and the
				// touch listener consumes every event so the tab strip cannot be scrolled by hand;
				// true shows the entry and lets touches through. A non-boolean value raises
				// JSONException, which is caught and skips both setups.
				if(!mGmuConfig.getConfig().has("tabViewEnableScroll")){
					editQuoteLayout.setVisibility(View.GONE);
					tabScrollView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});	
					
				}else{
				boolean flag=mGmuConfig.getConfig().getBoolean("tabViewEnableScroll");
				if(flag){
					editQuoteLayout.setVisibility(View.VISIBLE);
					tabScrollView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					
				}else{
					editQuoteLayout.setVisibility(View.GONE);
					tabScrollView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});						
				  }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Integer.MIN_VALUE is how getStyleColor reports that no color is configured, so the
			// layout keeps its own background.
			int color = mGmuConfig
					.getStyleColor("descriptionTextColor");
			if (color != Integer.MIN_VALUE) {
				contentLayout.setBackgroundColor(color);
				bottomLine.setBackgroundColor(color);
			}
			tabItems = quoteUtils.getQuoteSubViewsSettings(mGmuConfig);
			// The "gmu" preferences hold three parallel "<>"-prefixed lists (tab names, tab
			// indices, "true"/"false" flags) plus mQuotelistgmuinit, the tab-name signature of the
			// config they were saved against.
			SharedPreferences perferences=getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=perferences.edit();
			String mQuotelist=perferences.getString("mQuotelist","");
			String mQuotelistindex=perferences.getString("mQuotelistindex","");
			String mQuotelistnewFunctionFlag=perferences.getString("mQuotelistnewFunctionFlag", "");
			//注册编辑状态信息
			registerEditQuoteReceiver();
			scrollViews = new XScrollView[tabItems.size()];
			
			// With one tab the button bar is hidden and the only tab is shown at once.
			if (tabItems.size() == 1) {
				buttonGroup.setVisibility(View.GONE);
				changeTabContent(contentLayout, 0);
			} else {
				int checkTextColor = getResources().getColor(
						R.color.hlqg_white_c);
				int commonTextColor = getResources().getColor(
						R.color.hlqg_app_navi_bar_font_color);
				JSONObject styleConfig = mGmuConfig.getStyle();
				if (styleConfig != null) {
					checkTextColor = GmuConfig.getGmuStyleColorValue(
							styleConfig,
							"tabViewSelectedTextColor");
					commonTextColor = GmuConfig
							.getGmuStyleColorValue(
									styleConfig,
									"tabViewTextColor");
					buttonGroup.setGmuStyle(styleConfig);
				}
				// No saved order: buttons follow the config order with ids 0..n-1, and the current
				// config signature is saved.
				if("".equals(mQuotelist)) {
					//本地存储为空
					int i = 0;
					for (TabItem item : tabItems) {
						if(item.newFunctionFlag){
							buttonGroup.addButton(item.name, i, R.style.hlqg_qii_home_bar_nomal_value,
									checkTextColor, commonTextColor,"true");
						}else{
							buttonGroup.addButton(item.name, i, R.style.hlqg_qii_home_bar_nomal_value,
									checkTextColor, commonTextColor,"false");
						}
						i++;
					}
					String[] arr = new String[tabItems.size()];
					for(int j=0; j<tabItems.size(); j++) {
						arr[j] = tabItems.get(j).name;
					}
					//存储全局默认配置
					StringBuffer sb = new StringBuffer();
					for (int k=0; k<arr.length; k++) {
						sb.append("<>" + arr[k]);
					}
					editor.putString("mQuotelistgmuinit", sb.toString());
					editor.commit();
					changeTabContent(contentLayout, 0);
				} else {
					//存储全局默认配置
					String[] arr = new String[tabItems.size()];
					for(int j=0; j<tabItems.size(); j++) {
						arr[j] = tabItems.get(j).name;
					}
					StringBuffer sb = new StringBuffer();
					for (int k=0; k<arr.length; k++) {
						sb.append("<>" + arr[k]);
					}
					String gmuinit = sb.toString();
					//获取全局gmuinit默认配置字符串
					String mQuotelistgmuinit1 = perferences.getString("mQuotelistgmuinit", "");
					// The saved order is only used when the config's tab names are exactly the
					// ones it was saved against.
					if(mQuotelistgmuinit1.equals(gmuinit)) {
						//全局gmuinit默认配置字符串与本地字符串匹配
						mQuotelist = mQuotelist.substring(2, mQuotelist.length());
						mQuotelistindex = mQuotelistindex.substring(2, mQuotelistindex.length());
						mQuotelistnewFunctionFlag = mQuotelistnewFunctionFlag.substring(2, mQuotelistnewFunctionFlag.length());
						String[] arr2 = mQuotelist.split("<>");
						String[] arr3 = mQuotelistindex.split("<>");
						String[] arr4 = mQuotelistnewFunctionFlag.split("<>");
						for(int l=0; l<arr2.length; l++) {
							// The three arrays are read in parallel by the same index, so they
							// must have equal lengths.
							if(arr4[l].equals("true")) {
								buttonGroup.addButton(arr2[l], Integer.parseInt(arr3[l]), R.style.hlqg_qii_home_bar_nomal_value,
										checkTextColor, commonTextColor,"true");
							}else{
								buttonGroup.addButton(arr2[l], Integer.parseInt(arr3[l]), R.style.hlqg_qii_home_bar_nomal_value,
										checkTextColor, commonTextColor,"false");
							}
						}
						changeTabContent(contentLayout, Integer.parseInt(arr3[0]));
					}else{
						//全局gmuinit删减后的配置信息不匹配
						int i = 0;
						for (TabItem item : tabItems) {
							if(item.newFunctionFlag){
								buttonGroup.addButton(item.name, i, R.style.hlqg_qii_home_bar_nomal_value,
										checkTextColor, commonTextColor,"true");
							}else{
								buttonGroup.addButton(item.name, i, R.style.hlqg_qii_home_bar_nomal_value,
										checkTextColor, commonTextColor,"false");
							}
							i++;
						}
						editor.putString("mQuotelistgmuinit", gmuinit);
						editor.putString("mQuotelist", "");
						editor.putString("mQuotelistindex", "");
						editor.putString("mQuotelistnewFunctionFlag", "");
						editor.commit();
						changeTabContent(contentLayout, 0);
					}
				}
			}

			buttonGroup.setOnButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fund flag is reset on every tab switch so pages opened later do not see
					// a stale value.
					AppConfig.setConfig("isFromFund","false");
					int id = v.getId();
					// A button's id is a position in tabItems; currentTabId records the tapped one
					// for onVisible.
					currentTabId = id;
					changeTabContent(contentLayout, id);
				}
			});
			
			  editQuoteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GmuManager.getInstance().openGmu(getActivity(), "gmu://editquote", null, null);
					}
				});
			 
		}

	}
	
	
	/**
	 * Shows the embedded self-stocks fragment and the header's first left button when the tab's
	 * first widget is the HLSelfStocksView class, and hides both otherwise; it only commits when
	 * the fragment's visibility must change. The show uses commitAllowingStateLoss, which does not
	 * throw after the host state was saved, while the hide uses commit.
	 */
	protected void processSelfStocksViewState(TabItem item) {
		if(selfStocksFragment != null){
			FragmentManager fragmentManager = getSelfStocksFragmentManager();
			if(fragmentManager != null){
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(fragmentTransaction != null){
					if(item.widgetItems.get(0).display.className.equalsIgnoreCase("HLSelfStocksView")){
						if(!selfStocksFragment.isVisible()){
							fragmentTransaction.show(selfStocksFragment);
							fragmentTransaction.commitAllowingStateLoss();
							getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
						}
					}else{
						if(selfStocksFragment.isVisible()){
							fragmentTransaction.hide(selfStocksFragment);
							fragmentTransaction.commit();
							getHeader().getLeftBtn1().setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Switches the visible tab: hides the old view, updates the self-stocks fragment, reports page
	 * close and open to InformationCollection, then shows the cached view or builds it. The
	 * position must be a valid index into tabItems.
	 */
	public void changeTabContent(LinearLayout layout, int position) {
		// On the very first call there is no current view, so nothing is hidden, no close is
		// reported and the fragment state is left alone.
		if (currentScrollView != null) {
			currentScrollView.setVisibility(View.GONE);
			// The fragment state follows the newly selected tab, not the one being hidden.
			TabItem currentItem = tabItems.get(position);
			if(currentItem != null && selfStocksFragment != null){
				processSelfStocksViewState(currentItem);
			}
			Object obj = currentScrollView.getTag();
			if (obj != null && obj instanceof TabItem) {
				TabItem ti = (TabItem) obj;
				if(InformationCollection.getInstance() != null){
					InformationCollection.getInstance().closePage(ti.name,null);
				}
			}
		}
		
		if (tabItems != null && tabItems.size() != 0) {
			TabItem item = tabItems.get(position);
			
			try{
				if(InformationCollection.getInstance() != null){
					String id = tabItems.get(position).id;
					// The event name ends with the tab id, or with the position when the id is
					// empty, e.g. "enter_globalquote_tab_2".
					if(TextUtils.isEmpty(id)){
						InformationCollection.getInstance().sendEvent("enter_globalquote_tab_"+position,null);
					}else{
						InformationCollection.getInstance().sendEvent("enter_globalquote_tab_"+id,null);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(InformationCollection.getInstance() != null){
				InformationCollection.getInstance().openPage(tabItems.get(position).name,null);	
			}
			if (position >= 0 && position < scrollViews.length) {
				// A tab is built once; later selections reuse it, so its widgets load data on
				// creation only and the timer refreshes them afterwards.
				if (scrollViews[position] == null) {
					currentScrollView = createTabView(item, layout.getContext());
					scrollViews[position] = currentScrollView;
					layout.addView(currentScrollView);
					currentScrollView.setTag(item);
				} else {
					currentScrollView = scrollViews[position];
					scrollViews[position].setVisibility(View.VISIBLE);
				}
			}
		} else {
			quoteUtils.getQuoteSubViewsSettings(mGmuConfig);
		}

	}

	/**
	 * Starts at 0 and changes only when a tab button is tapped.
	 */
	private int currentTabId=0;

	/**
	 * Issues the data request for one widget: without a data source action the custom display
	 * class picks the request, otherwise getRankList, getRealtime or getBlockStocks does. Every
	 * reply goes to refreshHandler with the data key as user info, which must match the key
	 * createTabView registered.
	 */
	private void loadWidgetData(final QiiAccordionWidget widger, TabItem tabItem,
			TabItem.WidgetItem widgetItem) {
		TabItem.DataSource dataSource = widgetItem.dataSource;
		String className = widgetItem.display.className;
		String displayType = widgetItem.display.displayType;
		// E.g. tab "A", widget "W" and class "HLIndexCollapse" give "AWHLIndexCollapse";
		// refreshHandler later picks the setter by the key's class-name suffix.
		String dataKey = tabItem.name + widgetItem.name + className;
		String action = null;
		if (dataSource != null) {
			action = dataSource.action;
		}
		if (TextUtils.isEmpty(action)) {
			boolean isCustomView = "custom".equals(displayType);
			if (isCustomView && "HLIndexCollapse".equals(className)) {
				Stock[] stocks = widgetItem.display.param.stocks;
				if (stocks != null) {
					dataCenter.loadListRealtime(stocks, refreshHandler, dataKey);
				}

			} else if (isCustomView && "HLFutrueCollapse".equals(className)) {
				if (widger != null) {
					widger.setDisplayType("futuretiles");
					ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
					if (widgetItem.display != null) {
						TabItem.FutrueDisplayParam futureDisplayParam = widgetItem.display.futureParam;
						if (futureDisplayParam != null) {
							ArrayList<TabItem.FutrueList> futureList = futureDisplayParam.list;
							if (futureList != null) {
								// Each row map uses the keys that itemClickListener reads back
								// through getFutureData.
								for (TabItem.FutrueList listItem : futureList) {
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("title", listItem.title);
									if (listItem.markets != null) {
										hashMap.put("markets", listItem.markets);
									}
									if (listItem.market != null && !listItem.market.equals("")) {

										hashMap.put("market", listItem.market);
									}
									hashMap.put("relatedIndex", listItem.relatedIndex);
									if (listItem.fields != null) {
										hashMap.put("fields", listItem.fields);
									}
									if (listItem.sortId != null
											&& !listItem.sortId.equals("")) {
										hashMap.put("sortId", listItem.sortId);
									}
									if (listItem.block != null) {
										hashMap.put("block", listItem.block);
									}
									if (listItem.orderType != null) {
										hashMap.put("orderType", listItem.orderType);
									}
									if (listItem.specialMarker != null) {
										hashMap.put("specialMarker", listItem.specialMarker);
									}
									if(listItem.action != null){
										hashMap.put("action",listItem.action);
									}
									listData.add(hashMap);
								}
							}
						}
					}
					// The widget named "基金" is passed false and every other futures widget true.
					if(widgetItem.name.equals("基金")){
						widger.setFutureData(false, listData);
					}else{
						widger.setFutureData(true, listData);
					}
				}
				refreshHandler.sendEmptyMessage(refreshMessageWhat);

			} else if (isCustomView && "HLHGTBalanceView".equals(className)) {
				// Two fixed codes of type "SS.M" are requested with the fields array {95, 0},
				// market "XSHG".
				Stock[] stocks = new Stock[2];
				stocks[0] = new Stock();
				stocks[1] = new Stock();
				stocks[0].setStockCode("SH2HK");
				stocks[1].setStockCode("HK2SH");
				stocks[0].setCodeType("SS.M");
				stocks[1].setCodeType("SS.M");
				int count = 95;
				int[] fields = new int[] { count, 0 };
				dataCenter.loadShangHaiSharesBalance(stocks, fields, null, "XSHG", refreshHandler, dataKey);
			} else if (isCustomView && "HLSGTBalanceView".equals(className)) {
				Stock[] stocks = new Stock[2];
				stocks[0] = new Stock();
				stocks[1] = new Stock();
				stocks[0].setStockCode("SZ2HK");
				stocks[1].setStockCode("HK2SZ");
				stocks[0].setCodeType("SZ.M");
				stocks[1].setCodeType("SZ.M");
				int count = 95;
				int[] fields = new int[] { count, 0 };
				dataCenter.loadShangHaiSharesBalance(stocks, fields, null, "XSHE", refreshHandler, dataKey);
			}  
		} else if ("getRankList".equalsIgnoreCase(action)) {
			TabItem.RanklistParam ranklistParam = dataSource.ranklistParam;
			if (ranklistParam != null) {
				String[] markets = ranklistParam.markets;
				String orderType = ranklistParam.orderType;
				String sortId = ranklistParam.sortId;
				// Only "desc" in any case gives 1; "asc", empty or any other value leaves 0.
				int orderByType = 0; // 1:DESC,0:ASC
				final String count = ranklistParam.count;
				if (!TextUtils.isEmpty(orderType)) {
					if (orderType.equalsIgnoreCase("asc")) {
						orderByType = 0;
					} else if (orderType.equalsIgnoreCase("desc")) {
						orderByType = 1;
					}
				}
				// An empty count gives page size 0; count and specialMarker must be decimal
				// integer strings when present, since Integer.parseInt is used.
				int pageSize = !TextUtils.isEmpty(count) ? Integer.parseInt(count) : 0;
				QWQuoteBase.SORT sortType = QWQuoteBase.getSortType(sortId);
				int showSpecialTag = !TextUtils.isEmpty(ranklistParam.specialMarker) ? Integer.parseInt(ranklistParam.specialMarker) : 0;
				//加入sortId进行标识
				String key = dataKey + "#" + sortId;
				dataCenter.loadRankingStocksData(markets, 0, pageSize, sortType, orderByType, showSpecialTag, refreshHandler, key);
			}
		}else if("getRealtime".equalsIgnoreCase(action)){
			//跳转到取数据层
			TabItem.RealtimeParam realtimeParam = dataSource.realtimeParam;
			if(realtimeParam != null){
				Stock[] stocks = realtimeParam.stocks;
				if(stocks != null){
					dataCenter.loadListRealtime(stocks, refreshHandler, dataKey);
				}
			}
			
		}else if("getBlockStocks".equalsIgnoreCase(action)){
			TabItem.BlockStocksParam blockStocksParam = dataSource.blockStocksParam;
			if(blockStocksParam != null){
				// Block members are ranked by price change percent with order 1, which the
				// rank-list mapping above uses for descending.
				dataCenter.loadBlockRankingStocksData(blockStocksParam.block, 0, blockStocksParam.count, QWQuoteBase.SORT.PRICE_CHANGE_PERCENT, 1, refreshHandler, dataKey);
			}
		}

	}

	/**
	 * Every tab view starts with pull-to-refresh on, load-more and auto-load off, this fragment as
	 * listener and the current time as refresh label.
	 */
	XScrollView createScrollView(Context context) {
		XScrollView sV = (XScrollView) View.inflate(context,
				R.layout.hlqg_qii_neeq_refresh_scroll_view, null);
		sV.setPullRefreshEnable(true);
		sV.setPullLoadEnable(false);
		sV.setAutoLoadEnable(false);
		sV.setIXScrollViewListener(this);
		sV.setRefreshTime(getRefreshTimeText());
		return sV;
	}

	private XScrollView createTabView(TabItem tabItem, Context context) {
		XScrollView sV = createScrollView(context);
		// A tab with refresh disabled drops the listener as well, so onRefresh never fires for it.
		if (!tabItem.refreshEnable) {
			sV.setEnableScroll(true);
			sV.setPullRefreshEnable(false);
			sV.setPullLoadEnable(false);
			sV.setAutoLoadEnable(false);
			sV.setIXScrollViewListener(null);
		}
		LinearLayout rootWidget = new LinearLayout(context);
		rootWidget.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A raw 2-pixel gap separates stacked widgets.
		params.bottomMargin = 2;

		int itemSize = tabItem.widgetItems.size();
		for (int i = 0; i < itemSize; i++) {
			TabItem.WidgetItem widgetItem = tabItem.widgetItems.get(i);
			QiiAccordionWidget subWidget = new QiiAccordionWidget(context,
					mGmuConfig);
			subWidget.setCustomViewConfig(this);
			// Type 1 shows the "more" icon only when the widget has an action page with a name.
			if(widgetItem.actionPage != null && !TextUtils.isEmpty(widgetItem.actionPage.actionName)){
				//显示更多的图标
				subWidget.EXPANTITLETYPE = 1;
			}else{
				subWidget.EXPANTITLETYPE = 0;
			}
			rootWidget.addView(subWidget, params);

			subWidget.setConfig(widgetItem);
			String dataKey = tabItem.name + widgetItem.name
					+ widgetItem.display.className;
			// Index widgets with action buttons get their titles copied in order; a button with an
			// empty title leaves its slot null.
			if(widgetItem.display.className.equals("HLIndexCollapse") && widgetItem.display.param != null 
					&& widgetItem.display.param.actionButtonParams != null && widgetItem.display.param.actionButtonParams.length > 0){
				String[] actionTitles = new String[widgetItem.display.param.actionButtonParams.length];
				for(int j=0; j<widgetItem.display.param.actionButtonParams.length; j++){
					if(widgetItem.display.param != null && !TextUtils.isEmpty(widgetItem.display.param.actionButtonParams[j].buttonTitle)){
						actionTitles[j] = widgetItem.display.param.actionButtonParams[j].buttonTitle;
						subWidget.setIndexBtnDisplayTxt(actionTitles);
					}
				}
			}
			// Registered under the same key loadWidgetData sends, so the handler can route this
			// widget's replies.
			accordionWidgets.put(dataKey, subWidget);
			if (i == 0) {
				subWidget.requestTitleFocus();
			}
				loadWidgetData(subWidget, tabItem, widgetItem);

			subWidget.setOnItemClickListener(itemClickListener);

			subWidget
					.setOnOpenMoreClickListener(new QiiAccordionWidget.IOnOpenMoreClickListener() {
						@TargetApi(Build.VERSION_CODES.KITKAT)
						@Override
						public void onClick(TabItem.ActionPage actionPage,
								QiiAccordionWidget widget) {
							if (actionPage != null) {
								TabItem.RanklistParam param = actionPage.param;
								if (param == null) {
									GmuManager.getInstance().openGmu(
											getActivity(),
											actionPage.name, actionPage.pageId ,null, null);
								} else {
									String[] markets = param.markets;
									String sortId = param.sortId;
									String orderType = param.orderType;
									String pageTitle = param.pageTitle;
									String fields = param.fields;
									String relatedIndex = param.relatedIndex;
									String specialMarker = param.specialMarker;
									if ("block_rank".equalsIgnoreCase(actionPage.name)) {
										JSONObject jsonObject = new JSONObject();
										try {
											JSONArray jsarray = new JSONArray();
											if (markets != null) {
												for (String string : markets) {
													jsarray.put(string);
												}
											}
											jsonObject.put("pageid", "block_list");
											jsonObject.put("markets_block", jsarray);
											jsonObject.put("markets_", jsarray);
											jsonObject.put("sortIds_", sortId);
											jsonObject.put("orderType_", orderType);
											if (!TextUtils.isEmpty(specialMarker)){
												jsonObject.put("specialMarker", specialMarker);
											}
											jsonObject.put("qii_page_title", pageTitle);
											jsonObject.put("title", pageTitle);
										} catch (Exception e) {
											e.printStackTrace();
										}
										GmuManager.getInstance().openGmu(
												getActivity(),
												"gmu://block_rank", jsonObject ,null);
									} else {
										JSONObject data = new JSONObject();
										try {
											data.put("title", pageTitle);
											if (markets != null) {
												JSONArray json = new JSONArray();
												for (String m : markets) {
													json.put(m);
												}
												data.put("markets", json);
											}

											// sortId is required on this path because it is
											// upper-cased unconditionally.
											data.put("sortId", sortId.toUpperCase());
											data.put("orderType", orderType);
											data.put("relatedIndex", relatedIndex);
											
											if(!TextUtils.isEmpty(specialMarker)){
												data.put("specialMarker", specialMarker);
											}
											
											if (!TextUtils.isEmpty(fields)) {
												// The fields param must be JSON array text such as
												// "[1,2]"; a parse error is caught and the page
												// opens with the keys added before it.
												JSONArray array = new JSONArray(fields);
												data.put("fields", array);
											}
											if (param.blockItem != null) {
												JSONObject blockData = new JSONObject();
												blockData.put("stockCode", param.blockItem.getStockCode());
												blockData.put("codeType", param.blockItem.getCodeType());
												data.put("block", blockData);
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
										GmuManager.getInstance().openGmu(
												getActivity(),
												actionPage.name, actionPage.pageId ,data, null);
									}
								}
							}
						}
					});
			
			subWidget.setIOnBtnClickListener(new QiiAccordionWidget.IOnBtnClickListener() {
				@Override
				public void onClick(TabItem.Display display,QiiAccordionWidget widget){
					// Only HLIndexCollapse displays react, and only the first action button is
					// checked: a title containing "沪深" opens the sorting rank page, one containing
					// "沪港通" opens the connect page.
					boolean isOpenMore=false;
					if(display!=null)
					     isOpenMore=(display!=null&&!TextUtils.isEmpty(display.className))&&
						("HLIndexCollapse".equals(display.className))?true:false;
					if(isOpenMore){
						TabItem.DisplayParam param = display.param;
						int index=0;
						if(param != null && param.actionButtonParams != null && index < param.actionButtonParams.length){
							if(param.actionButtonParams[index].buttonTitle.contains("沪深")){
								openHSSortRank();
							}else if(param.actionButtonParams[index].buttonTitle.contains("沪港通")){
								openHkShanghaiTong();
							}
						}
					}
					
				}
				
			});
		}

		rootWidget.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The configured background color is used when set, otherwise the tab stays transparent.
		int color = getResources().getColor(android.R.color.transparent);
		int bgColor = 0;
		if (mGmuConfig != null) {
			bgColor = mGmuConfig
					.getStyleColor("backgroundColor");
			if (bgColor != Integer.MIN_VALUE) {
				color = bgColor;
			}
		}

		sV.setBackgroundColor(color);
		sV.setView(rootWidget);
		sV.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return sV;
	}

	@Override
	public void onTimer() {
		if (currentScrollView != null) {
			TabItem tabItem = (TabItem) currentScrollView.getTag();
			for (TabItem.WidgetItem widgetItem : tabItem.widgetItems) {
				loadWidgetData(null, tabItem, widgetItem);
			}
		}
	}

	@Override
	public void setTimerInterval() {
		try {
			QWTimer.getInstance()
					.setTimerInteval(QuoteUtils.getRefreshTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 10000);
		onTimer();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public Boolean computeScrollVerticalDistance() {
		return true;
	}

	@Override
	public void onStopRefresh() {
	}

	@Override
	public void onStopLoadMore() {

	}

	private int defaultAlpha = 255;

	private boolean isLoading = false;

	/**
	 * Bound to the looper of the thread that constructs the fragment; it drops every message once
	 * the fragment is no longer added, and returns true only for messages it processed.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			if (msg != null && QuotationGmuFragment.this != null
					&& QuotationGmuFragment.this.isAdded()) {
				if (msg.obj instanceof QiiDataCenterMessage) {
					// Any data reply ends the pull spinner, stamps the refresh time and cancels
					// the pending fallback message.
					finishRefresh();
					QiiDataCenterMessage qiiDataCenterMessage = (QiiDataCenterMessage) msg.obj;
					ArrayList<Realtime> realtimes = qiiDataCenterMessage
							.getMessageData(null);
					// A reply without realtime data returns false and leaves every widget showing
					// its previous values.
					if (realtimes == null) {
						return false;
					}
					final ArrayList<RealtimeViewModel> viewModelList = new ArrayList<RealtimeViewModel>(
							realtimes.size());
					for (int i = 0, count = realtimes.size(); i < count; i++) {
						Realtime realtime = realtimes.get(i);
						RealtimeViewModel viewModel = new RealtimeViewModel();
						viewModel.setRealtime(realtime);
						viewModelList.add(viewModel);
					}

					String dataKey = (String) qiiDataCenterMessage
							.getUserInfo();
					// 含#时，#后为排序字段sortId
					String sortId = "";
					// E.g. "AWX#S" yields sortId "S" and key "AWX"; keys without '#' keep an empty
					// sortId.
					if (dataKey != null && dataKey.contains("#")) {
						sortId = dataKey.substring(dataKey.indexOf("#") + 1,
								dataKey.length());
						dataKey = dataKey.substring(0, dataKey.indexOf("#"));
					}

					// Keys with no registered widget are ignored; the suffix decides the setter,
					// and only list widgets receive the sortId.
					if (accordionWidgets.containsKey(dataKey)) {
						if (dataKey.endsWith("HLIndexCollapse")) {
							accordionWidgets.get(dataKey)
									.setIndexRealtimeViewModels(viewModelList);
						} else if (dataKey.endsWith("HLHGTBalanceView")
								|| dataKey.endsWith("HLSGTBalanceView")) {
							accordionWidgets.get(dataKey)
									.setShOrSz2HkRealtimeViewModels(
											viewModelList);
						} else {
							accordionWidgets.get(dataKey)
									.setRealtimeViewModels(viewModelList,
											sortId);
						}
					}

				} else if (msg.obj instanceof JSONObject) {
					// 处理自选股列表数据
					JSONObject jsonObject = (JSONObject) msg.obj;
					try {
						JSONObject contentObj = jsonObject
								.getJSONObject("content");
						JSONArray array = contentObj.getJSONArray("stocklist");
						int size = array.length();
						ArrayList<Stock> stocks = new ArrayList<Stock>(size);
						for (int i = 0; i < size; i++) {
							JSONObject obj = array.getJSONObject(i);
							int stocktype = obj.getInt("stocktype");
							Stock stock = new Stock(obj.getString("stockcode"),obj.getString("stocktype"));
							// Only these two numeric stock types are kept, mapped to "SS" and
							// "SZ"; every other entry is dropped.
							if (4353 == stocktype) {
								stock.setCodeType("SS");
								stocks.add(stock);
							} else if (4614 == stocktype) {
								stocks.add(stock);
								stock.setCodeType("SZ");
							}
						}
						// The follow-up realtime reply returns through this handler under the
						// message's userinfo key.
						dataCenter
								.loadListRealtime(
										stocks.toArray(new Stock[] {}),
										refreshHandler,
										jsonObject.getString("userinfo"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The stop message, from the fallback timer or a futures widget, ends the spinner
				// of the selected tab view.
				if (msg.what == refreshMessageWhat) {
					currentScrollView.stopRefresh();
					currentScrollView.stopLoadMore();
				}
				ret = true;
			}
			return ret;
		}
	});

	/**
	 * The what value that marks stop-refresh messages; finishRefresh removes pending ones by it.
	 */
	private int refreshMessageWhat = 9110;

	/**
	 * The page id joins this class name and the title, so each topic page gets a distinct id.
	 */
	protected void openHkShanghaiTong() {
		final JSONObject json = new JSONObject();
		try {
			json.put("title", "沪港通专题");
			json.put("pageid", getClass().getName() + "沪港通专题");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GmuManager.getInstance().openGmu(getActivity(),
				"gmu://hugangtong", json ,null);
	}

	protected void openSZhkTong() {
		final JSONObject json = new JSONObject();
		try {
			json.put("title", "深港通专题");
			json.put("pageid", getClass().getName() + "深港通专题");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GmuManager.getInstance().openGmu(getActivity(),
				"gmu://hugangtong", json ,null);
	}

	/**
	 * Opens the sorting rank page over a fixed list of markets, ordered by price change percent
	 * descending.
	 */
	protected void openHSSortRank() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("qii_sorting_market_type",
					"XSHG.esa,XSHE.es.smse,XSHE.esa,XSHE.es.gem");
			obj.put("sortId", "COL_PRICE_CHANGE_PERCENT");
			obj.put("orderType", "desc");
			obj.put("title", "分类排名");
			GmuManager.getInstance().openGmu(getActivity(),
					"gmu://stock_rank#hsrank", obj ,null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the parameters as Bundle extras; showSpecialTags comes from the config when present
	 * and defaults to true, and a market is added only when non-empty.
	 */
	protected void openFutureListPage(String pageTitle, String market, JsonObject relatedIndex) {
		Intent intent = new Intent();
		intent.putExtra("title", pageTitle);
		if (relatedIndex == null) {
			intent.putExtra("relatedIndex", "");
		} else {
			intent.putExtra("relatedIndex", relatedIndex.toString());
		}
		intent.putExtra("key_qii_sorting_field", "16");
		intent.putExtra("qii_sorting_order_type", "1");// ascending(0),descending(1)
		final JSONObject configJSON=mGmuConfig.getConfig();
		if(configJSON !=null && configJSON.has("showSpecialTags")){
			try {
				intent.putExtra("showSpecialTags", configJSON.getBoolean("showSpecialTags"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			intent.putExtra("showSpecialTags", true);
		}
		if (!TextUtils.isEmpty(market)) {
			intent.putExtra("qii_sorting_market_type", new String[] { market });
		}
		GmuManager.getInstance().openGmu(getActivity(), "gmu://futurerank", null,
				intent.getExtras());
	}

	/**
	 * Like openFutureListPage but sets isFromFund and adds sortId, fields and markets only when
	 * they are non-empty.
	 */
	protected void openFundListPage(String[] markets, String pageTitle,
			String sortId, String[] fields, JsonObject relatedIndex) {
		Intent intent = new Intent();
		intent.putExtra("title", pageTitle);
		if (relatedIndex == null) {
			intent.putExtra("relatedIndex", "");
		} else {
			intent.putExtra("relatedIndex", relatedIndex.toString());
		}
		if (sortId != null && sortId.length() != 0) {
			intent.putExtra("key_qii_sorting_field", sortId);
		}
		if (fields != null && fields.length != 0) {
			intent.putExtra("key_qii_fields", fields);
		}
		intent.putExtra("qii_sorting_order_type", "1");// ascending(0),descending(1)
		intent.putExtra("isFromFund","true");
		final JSONObject configJSON=mGmuConfig.getConfig();
		if(configJSON !=null && configJSON.has("showSpecialTags")){
			try {
				intent.putExtra("showSpecialTags", configJSON.getBoolean("showSpecialTags"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			intent.putExtra("showSpecialTags", true);
		}
		
		if (markets != null && markets.length != 0) {
			intent.putExtra("qii_sorting_market_type", markets);
		}
		GmuManager.getInstance().openGmu(getActivity(), "gmu://futurerank", null,
				intent.getExtras());
	}

	/**
	 * Joins fields into JSON array text, e.g. {"1","2"} gives "[1,2]" and an empty array leaves
	 * "[]"; the page opens only when blockItem is non-null, and sortId must be non-null because it
	 * is upper-cased.
	 */
	private void openBlockRankPage(String pageTitle, String sortId,
			String orderType, String[] fields, BlockItem blockItem) {
		JSONObject params = new JSONObject();
		try {
			params.put("title", pageTitle);
			params.put("sortId", sortId.toUpperCase());
			params.put("orderType", orderType);
			if (fields != null) {
				int fieldSize = fields.length;
				String fieldStr = "[]";
				for (int j = 0; j < fieldSize; j++) {
					if (j == 0) {
						fieldStr = "[";
					}
					fieldStr = fieldStr + fields[j];
					if (j != fieldSize - 1) {
						fieldStr = fieldStr + ",";
					}
					if (j == fieldSize - 1) {
						fieldStr = fieldStr + "]";
					}
				}
				JSONArray array = new JSONArray(fieldStr);
				params.put("fields", array);
			}

			if (blockItem != null) {
				JSONObject blockObject = new JSONObject();
				blockObject.put("stockCode", blockItem.getStockCode());
				blockObject.put("codeType", blockItem.getCodeType());
				params.put("block", blockObject);
				
				GmuManager.getInstance().openGmu(getActivity(), "stock_rank", "usrank", params ,null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * markets must be non-null; fields are added only when non-empty, while specialMarker is
	 * always put.
	 */
	private void openStockRankPage(String pageTitle, String sortId,
			String orderType,String[] fields,String[] markets,String specialMarker){
		int size = markets.length;
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			array.put(markets[i]);
		}
		try {
			JSONObject param = new JSONObject();
			param.put("markets", array);
			param.put("sortId", sortId);
			param.put("orderType", orderType);
			param.put("specialMarker", specialMarker);
			if (fields != null && fields.length != 0) {
				int fieldSize = fields.length;
				JSONArray fi = new JSONArray();
				for (int j = 0; j < fieldSize; j++) {
					fi.put(fields[j]);
				}
				param.put("fields", fi);
			}
			param.put("title", pageTitle);
			GmuManager.getInstance().openGmu(getActivity(), "gmu://stock_rank", param ,null);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time as month-day and 24-hour time with seconds for the refresh label.
	 */
	private String getRefreshTimeText() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Requires a selected tab view; removing pending stop messages keeps the 10000 ms fallback
	 * from firing after data arrived.
	 */
	private void finishRefresh() {
		currentScrollView.stopRefresh();
		currentScrollView.stopLoadMore();
		currentScrollView.setRefreshTime(getRefreshTimeText());
		refreshHandler.removeMessages(refreshMessageWhat);
	}

	@Override
	public View createCustomView(TabItem.WidgetItem widgetItem) {
		FragmentActivity activity = getActivity();
		LinearLayout customLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		customLayout.setOrientation(LinearLayout.HORIZONTAL);
		customLayout.setLayoutParams(params);
		customLayout.setGravity(Gravity.CENTER);
		// containerId always holds the id of the most recently created container.
		containerId = ResUtil.generateId();
		customLayout.setId(containerId);

		if(widgetItem.display.className.equalsIgnoreCase("HLSelfStocksView")){
			TemplateItem ti = HybridCore.getInstance().getTemplateParser().getTemplate("mystock");
			if(ti != null){
				Class<?> selfStockClazz = null;
				try {
					selfStockClazz = Class.forName(ti.getClassname());
				} catch (ClassNotFoundException e1) {
					
					e1.printStackTrace();
				}
				// The template class must be a Fragment subclass; otherwise the container stays
				// empty.
				if(selfStockClazz != null && Fragment.class.isAssignableFrom(selfStockClazz)){
					GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig("mystock", "", null);
					Bundle bundle = new Bundle();
					bundle.putParcelable("bundle_key_gmu_config",gmuConfig);
					bundle.putBoolean("bundle_key_is_page",false);
					FragmentManager fragmentManager = null;
					FragmentTransaction fragmentTransaction = null;
					// On API 17 and later the child fragment manager is used, otherwise the host's
					// manager.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						fragmentManager = QuotationGmuFragment.this.getChildFragmentManager();
					} else {
						fragmentManager = QuotationGmuFragment.this.getFragmentManager();
					}
					fragmentTransaction = fragmentManager.beginTransaction();
					try {
						if(selfStocksFragment == null){
							Fragment fragment = (Fragment) Fragment.class.cast(selfStockClazz.newInstance());
							selfStocksFragment = fragment;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If instantiation fails, the empty container is returned without a
						// transaction.
						return customLayout;
					}
					
					if(selfStocksFragment != null){
						selfStocksFragment.setArguments(bundle);
						fragmentTransaction.replace(containerId, selfStocksFragment);
						fragmentTransaction.commit();
					}
				}
			}
		}
		
		return customLayout;
	}
	
	/**
	 * At most one instance exists: createCustomView builds it only while this is null.
	 */
	private Fragment selfStocksFragment;
	private int containerId;

	/**
	 * Prefers the manager the self-stocks fragment was added to, so show and hide act on the right
	 * back stack; falls back to this fragment's manager.
	 */
	private FragmentManager getSelfStocksFragmentManager() {
		if (selfStocksFragment != null && selfStocksFragment.getFragmentManager() != null) {
			return selfStocksFragment.getFragmentManager();
		}
		return getFragmentManager();
	}

	@Override
	public void setCustomeView(View view, TabItem.WidgetItem widgetItem) {
		
	}

	@Override
	public void onVisible() {
		super.onVisible();
		AppConfig.setConfig("isFromFund","false");
		onTimer();
		QWTimer.getInstance().register(this);
		if(currentTabId == 0){
			FragmentManager fragmentManager = getSelfStocksFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(selfStocksFragment != null && selfStocksFragment.isHidden()){
				fragmentTransaction.show(selfStocksFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onInVisible() {

		FragmentManager fragmentManager = getSelfStocksFragmentManager();
		if(fragmentManager != null){
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(selfStocksFragment != null){
				fragmentTransaction.hide(selfStocksFragment);
				fragmentTransaction.commit();
			}
		}
		
		super.onInVisible();
		QWTimer.getInstance().remove(this);
	}


	/**
	 * Unregisters before registering, so repeated page init never leaves the receiver registered
	 * twice.
	 */
	private void registerEditQuoteReceiver() {
		if (editQuoteReceiver == null)
			editQuoteReceiver = new EditQuoteBroadcastReceiver();
		IntentFilter intfil = new IntentFilter("qii.change.my.quote.list.Action");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.unregisterReceiver(editQuoteReceiver);
		localBroadcastManager.registerReceiver(editQuoteReceiver, intfil);
	}

	@Override
	public void onDestroy() {
		// Needs the activity to reach the LocalBroadcastManager, so without one the receiver is
		// not unregistered here.
		if (editQuoteReceiver != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editQuoteReceiver);
		}
		super.onDestroy();
	}
	
	
/**
 * Rebuilds the tab buttons from the saved lists when the edit page broadcasts a change, then shows
 * the tab held in buttonGroup.mButId and scrolls the strip back to its start. Each saved string
 * must be at least two characters long and start with "<>", since the first two characters are cut
 * off.
 */
public class EditQuoteBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("qii.change.my.quote.list.Action")) {
				SharedPreferences perferences= getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
				String mQuotelist = perferences.getString("mQuotelist", "");
				String mQuotelistindex = perferences.getString("mQuotelistindex", "");
				String mQuotelistnewFunctionFlag=perferences.getString("mQuotelistnewFunctionFlag", "");
				
				mQuotelist = mQuotelist.substring(2, mQuotelist.length());
				mQuotelistindex = mQuotelistindex.substring(2, mQuotelistindex.length());
				mQuotelistnewFunctionFlag =mQuotelistnewFunctionFlag.substring(2, mQuotelistnewFunctionFlag.length());
				String[] arr2=mQuotelist.split("<>");
				String[] arr3=mQuotelistindex.split("<>");
				String[] arr4=mQuotelistnewFunctionFlag.split("<>");
				
				buttonGroup.removeAllViews();
				int checkTextColor = getResources().getColor(
						R.color.hlqg_white_c);
				int commonTextColor = getResources().getColor(
						R.color.hlqg_app_navi_bar_font_color);
				JSONObject styleConfig = mGmuConfig.getStyle();
				if (styleConfig != null) {
					checkTextColor = GmuConfig.getGmuStyleColorValue(
							styleConfig,
							"tabViewSelectedTextColor");
					commonTextColor = GmuConfig
							.getGmuStyleColorValue(
									styleConfig,
									"tabViewTextColor");
					buttonGroup.setGmuStyle(styleConfig);
				}
			
					for (int i=0; i<arr2.length; i++) {
						if(arr4[i].equals("true")) {
							buttonGroup.addButton(arr2[i], Integer.parseInt(arr3[i]), R.style.hlqg_qii_home_bar_nomal_value,
									checkTextColor, commonTextColor,Integer.parseInt(arr3[i]),"true");
						}else{
							buttonGroup.addButton(arr2[i], Integer.parseInt(arr3[i]), R.style.hlqg_qii_home_bar_nomal_value,
									checkTextColor, commonTextColor,Integer.parseInt(arr3[i]),"false");
						}
					}
					changeTabContent(contentLayout, buttonGroup.mButId);
					tabScrollView.scrollTo(0, 0);
			}
		}
	}

		
		@Override
		public void onBackButtonClicked(View view) {
			if(selfStocksFragment != null && selfStocksFragment.isVisible()){
				((PageBaseFragment)selfStocksFragment).onBackButtonClicked(view);
			}else{
				super.onBackButtonClicked(view);
			}
		}
		
		@Override
		public void onLeft1ButtonClicked(View view) {
			if(selfStocksFragment != null && selfStocksFragment.isVisible()){
				((PageBaseFragment)selfStocksFragment).onLeft1ButtonClicked(view);
			}else{
				super.onLeft1ButtonClicked(view);
			}
		}
		
	}
