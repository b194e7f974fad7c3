/*
 * Edits which quote tabs are shown and in what order, and keeps that list in the "gmu"
 * SharedPreferences file. onInitPage loads the tab definitions from QuoteGmuUtils and calls
 * editRefresh. editRefresh either takes every configured tab or parses the saved lists, fills
 * quoteIndexMap and quoteNewFlagMap, and builds an EditQuoListAdapter through setupAdapter.
 * Nothing is saved on pause: only the header's "完成" button, wired in onVisible, serializes the
 * adapter's items with their index and flag. It then commits, broadcasts a change action and
 * closes the activity.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotationbase.QuoteGmuUtils;
import com.wellebex.quotationbase.item.TabItem;
import com.wellebex.quotationgmu.adapter.EditQuoListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EditQuoteFragment extends PageBaseFragment {
	/*
	 * 我的行情View
	 */
	private QiiEditQuoListView quoteListView;
	/*
	 * 删除按钮
	 */
	private TextView deleteButton;
	/*
	 * 全选按钮
	 */
	private TextView selectAllButton;
	/*
	 * listAdapter
	 */
	private EditQuoListAdapter listAdapter = null;
	/*
	 * 自选文字
	 */
	private TextView myStockText;
	/*
	 * 全景布局
	 */
	private RelativeLayout allStockLayout;
	/*
	 * 行情名称
	 */
	private ArrayList<String> myQuoteNames;
	/*
	 * 存储所有的行情名称、index、newFunction
	 */
	private ArrayList<TabItem> tabItems;
	/**
	 * 存储行情名称和序号
	 */
	private HashMap<String, String> quoteIndexMap;
	/**
	 * 存储行情名称和newFunctionFlag
	 */
	private HashMap<String, String> quoteNewFlagMap;
	/*
	 * 行情GMU工具类
	 */
	private QuoteGmuUtils gmuUtils;
	private Context context;
	/**
	 * Registered on each adapter; its callback is empty, so reordering is only read when the 完成
	 * button collects the adapter's items.
	 */
	EditQuoListAdapter.onExchangeOrderListener exchangeOrderListener = new EditQuoListAdapter.onExchangeOrderListener() {

		@Override
		public void onExchangeOrder() {

		}

	};

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View thisView;
		context = inflater.getContext();
		thisView = View.inflate(getActivity(),
                R.layout.hlqg_edit_quote_fragment, null);
		return thisView;
	}

	@Override
	protected void onInitPage() {
		setTitle("行情显示设置");
		final FragmentActivity activity = getActivity();
		gmuUtils = new QuoteGmuUtils(activity);
		quoteListView = (QiiEditQuoListView) findViewById(R.id.MyquoteEditList);
		deleteButton = (TextView) findViewById(R.id.my_stock_edit_delete);
		selectAllButton = (TextView) findViewById(R.id.selectall);
		myStockText = (TextView) findViewById(R.id.text_mystock);
		allStockLayout = (RelativeLayout) findViewById(R.id.rela_allstock);
		// tabItems must be set before editRefresh, which builds the default list from it when
		// nothing has been saved.
		tabItems = gmuUtils.getQuoteSubViewsSettings(mGmuConfig);
		applyBackgroundColor();
		editRefresh();
	}

	// 读取已保存的行情列表并刷新列表
	public void editRefresh() {
		SharedPreferences preferences = getActivity().getSharedPreferences("gmu",
				Context.MODE_PRIVATE);
		// Three parallel lists in the form "<>a<>b", written by the 完成 button; their entries are
		// matched by position.
		String mStockListStr = preferences.getString("mQuotelist", "");
		String mStockListIndexStr = preferences.getString("mQuotelistindex", "");
		String mStockListRelatedFlagStr = preferences.getString("mQuotelistnewFunctionFlag", "");
		String[] quotelist;
		if ("".equals(mStockListStr)) {
			// gmu行情所有的行情名称
			String[] industyname = new String[tabItems.size()];
			String[] industyRelatedType = new String[tabItems.size()];
			quoteIndexMap = new HashMap<String, String>();
			quoteNewFlagMap = new HashMap<String, String>();
			for (int i = 0; i < tabItems.size(); i++) {
				industyname[i] = tabItems.get(i).name;
				industyRelatedType[i] = String.valueOf(tabItems.get(i).newFunctionFlag);
				quoteIndexMap.put(industyname[i], String.valueOf(i));
				quoteNewFlagMap.put(industyname[i], industyRelatedType[i]);
			}
			if (industyname != null && industyname.length != 0) {
				quotelist = industyname;
				setupAdapter(quotelist);
			}
		} else {
			// Dropping the leading "<>" before split avoids an empty first element. The index and
			// flag strings must hold at least as many entries as the name string.
			String quotelistStrs = mStockListStr.substring(2,
					mStockListStr.length());
			String quotelistIndexs = mStockListIndexStr.substring(2,
					mStockListIndexStr.length());
			String relatedTypes = mStockListRelatedFlagStr.substring(2,
					mStockListRelatedFlagStr.length());
			String[] allquotelistName = quotelistStrs.split("<>");
			String[] allquotelistIndex = quotelistIndexs.split("<>");
			String[] allquotelistRelatedFlag = relatedTypes.split("<>");
			// The array is sized to the saved name count, so every entry passed to the adapter
			// is a saved name.
			quotelist = new String[allquotelistName.length];
			quoteIndexMap = new HashMap<String, String>();
			quoteNewFlagMap = new HashMap<String, String>();
			for (int i = 0; i < allquotelistName.length; i++) {
				quotelist[i] = allquotelistName[i];
				quoteIndexMap.put(quotelist[i], allquotelistIndex[i]);
				quoteNewFlagMap.put(quotelist[i], allquotelistRelatedFlag[i]);
			}

			if (quotelist != null && quotelist.length != 0) {
				setupAdapter(quotelist);
			}
		}

		// 列表单元格的默认背景色和高亮色
		int textDefaultColor = GmuConfig.getGmuStyleColorValue(mGmuConfig
				.getStyle(), "tableCellBackgroundColor");
		int textSelectedColor = GmuConfig.getGmuStyleColorValue(mGmuConfig
				.getStyle(), "tableCellHighlightedColor");
		if (listAdapter != null) {
			listAdapter.setCellColors(textDefaultColor, textSelectedColor);
		}

	}

	private void setupAdapter(String[] quotelist) {
		loadMyQuote(quotelist);
		// The adapter gets myQuoteNames and the shared delete and select-all buttons; the 完成
		// handler later reads its items back.
		listAdapter = new EditQuoListAdapter(getActivity(), myQuoteNames,
				deleteButton, selectAllButton, mGmuConfig);

		quoteListView.setAdapter(listAdapter);
		listAdapter.setOnExchangeOrderListener(exchangeOrderListener);
	}

	/**
	 * 加载自定义的行情
	 */
	public void loadMyQuote(String[] quotelist) {
		// The 自选 text and 全景 layout are shown only when those names are in the list; with an empty
		// array, both keep their current visibility.
		myQuoteNames = new ArrayList<String>();
		if (quotelist != null && quotelist.length > 0) {
			for (int i = 0; i < quotelist.length; i++) {
				myQuoteNames.add(quotelist[i]);
			}
			if (myQuoteNames.contains("自选")) {
				myStockText.setVisibility(View.VISIBLE);
			} else {
				myStockText.setVisibility(View.GONE);
			}
			if (myQuoteNames.contains("全景")) {
				allStockLayout.setVisibility(View.VISIBLE);
			} else {
				allStockLayout.setVisibility(View.GONE);
			}
		}
	}

	// 加载主题背景色
	private void applyBackgroundColor() {
		int backColor = mGmuConfig.getStyleColor("backgroundColor");
		// The theme color is applied only when it differs from 0x80000000; otherwise the list
		// keeps the background from its layout.
		if (backColor != 0x80000000) {
			quoteListView.setBackgroundColor(backColor);
		}
	}

	@Override
	public void onInVisible() {
		super.onInVisible();
		getHeader().getBackBtn().setVisibility(View.GONE);
	}

	@Override
	public void onVisible() {
		super.onVisible();
		setTitle("行情显示设置");
		// This is wired again each time the page becomes visible, so the header's right button
		// acts as this page's save action.
		getHeader().getRightBtn1().setVisibility(View.VISIBLE);
		getHeader().getRightBtn1().setText("完成");
		getHeader().getRightBtn1().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Names are looked up in the maps built by editRefresh; a name with no
						// entry is written as "<>null".
						myQuoteNames = listAdapter.getItems();
						StringBuffer stockListIndexTemp = new StringBuffer();
						StringBuffer tempstr = new StringBuffer();
						StringBuffer allDataFlag = new StringBuffer();
						for (int i = 0; i < myQuoteNames.size(); i++) {
							tempstr.append("<>" + myQuoteNames.get(i));
							stockListIndexTemp.append("<>"
									+ quoteIndexMap.get(myQuoteNames.get(i)));
							allDataFlag.append("<>"
									+ quoteNewFlagMap.get(myQuoteNames.get(i)));
						}
						String quoteLists = tempstr.toString();
						String Listindex = stockListIndexTemp.toString();
						String QuoteRelatedFlag = allDataFlag.toString();
						SharedPreferences preferences = getActivity().getSharedPreferences("gmu",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor preferencesEditor = preferences.edit();
						preferencesEditor.putString("mQuotelist", quoteLists);
						preferencesEditor.putString("mQuotelistindex", Listindex);
						preferencesEditor.putString("mQuotelistnewFunctionFlag", QuoteRelatedFlag);
						preferencesEditor.commit();
						// 通知行情page变更数据
						Intent intent = new Intent("qii.change.my.quote.list.Action");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						// 关闭页面
						getActivity().finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
