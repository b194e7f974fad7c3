/*
 * Lets the user reorder, select and delete K-line indicator entries, choose forward-adjusted (前复权)
 * or unadjusted prices, and switch indicators on or off, with everything kept in the "gmu"
 * SharedPreferences file. onInitPage binds the views, restores the price-adjustment and switch
 * states, then calls editRefresh. editRefresh parses the saved list, or builds a default list of
 * indicators, and hands it through setupAdapter to an EditKlineListAdapter. onPause reads the
 * adapter's current order and checked states, serializes them, commits and broadcasts a change
 * action. klineIndexMap carries each name's saved index from load to save.
 */
package com.wellebex.quotationgmu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotationbase.QuoteGmuUtils;
import com.wellebex.quotationgmu.adapter.EditKlineListAdapter;
import com.wellebex.quotewidget.widget.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;

public class EditKlineFragment extends PageBaseFragment {
	/*
	 * 我的k线View
	 */
	private QiiEditKlineListView klineListView;
	/*
	 * 删除按钮
	 */
	private TextView deleteButton;
	/*
	 * 全选按钮
	 */
	private TextView selectAllButton;
	/*
	 * K线的listAdapter
	 */
	private EditKlineListAdapter listAdapter = null;
	/*
	 * K线名称
	 */
	private ArrayList<String> myKlineNames;
	/*
	 * 前复权或者不复权按钮
	 */
	TextView bufuquanButton, qianfuquanButton;
	/*
     * K线设置的全局SP
     */
	private SharedPreferences preferences;
	/*
	 * K线设置的全局SP的editor
	 */
	private SharedPreferences.Editor preferencesEditor;
	/*
	 * k线设置按钮
	 */
	private ImageView settingsButton;

	/**
	 * 存储Kline指标名称和序号
	 */
	private HashMap<String, String> klineIndexMap;

	/*
	 * 用于标识指标打开或关闭 K线选择按钮
	 */
	private SwitchView klineSwitch;
	/*
	 * k线指标打开关闭的全局SP
	 */
	private String klineBooleans;
	/*
	 * 行情GMU工具类
	 */
	private QuoteGmuUtils gmuUtils;
	private Context context;
	/**
	 * Registered on each adapter built in setupAdapter; its callback does nothing, so a reordered
	 * list is only picked up when onPause reads the adapter's items.
	 */
	EditKlineListAdapter.onExchangeOrderListener exchangeOrderListener = new EditKlineListAdapter.onExchangeOrderListener() {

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
                R.layout.hlqg_edit_kline_fragment, null);
		return thisView;
	}

	@Override
	protected void onInitPage() {
		setTitle("指标设置");
		final FragmentActivity activity = getActivity();
		// This editor is shared by the page and all listeners below; each write is followed by
		// commit, so the value is stored synchronously.
		preferences = getActivity().getSharedPreferences("gmu",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		gmuUtils = new QuoteGmuUtils(activity);
		klineListView = (QiiEditKlineListView) findViewById(R.id.MyklineEditList);
		deleteButton = (TextView) findViewById(R.id.my_stock_edit_delete);
		selectAllButton = (TextView) findViewById(R.id.selectall);
		klineSwitch = (SwitchView) findViewById(R.id.kline_view_switch);
		settingsButton = (ImageView) findViewById(R.id.kline_set);
		qianfuquanButton = (TextView) findViewById(R.id.text_qianfuquan);
		bufuquanButton = (TextView) findViewById(R.id.text_bufuquan);
		// 初始化前后复权的状态
		if (preferences.getString("qianfuquan", "1").equals("1")) {
			qianfuquanButton
					.setBackgroundResource(R.drawable.btn_bg_item1);
			bufuquanButton
					.setBackgroundResource(R.drawable.btn_bg_item2_un);
			qianfuquanButton.setTextColor(Color.parseColor("#ffffff"));
			bufuquanButton.setTextColor(Color.parseColor("#fa5d5d"));
		} else {
			qianfuquanButton
					.setBackgroundResource(R.drawable.btn_bg_item1_un);
			bufuquanButton
					.setBackgroundResource(R.drawable.btn_bg_item2);
			qianfuquanButton.setTextColor(Color.parseColor("#fa5d5d"));
			bufuquanButton.setTextColor(Color.parseColor("#ffffff"));
		}
		// 前复权按钮的单击事件
		qianfuquanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				qianfuquanButton
						.setBackgroundResource(R.drawable.btn_bg_item1);
				bufuquanButton
						.setBackgroundResource(R.drawable.btn_bg_item2_un);
				qianfuquanButton.setTextColor(Color.parseColor("#ffffff"));
				bufuquanButton.setTextColor(Color.parseColor("#fa5d5d"));
				// 将单击的结果存入到全局参数里面
				preferencesEditor.putString("qianfuquan", "1");
				preferencesEditor.commit();
			}
		});
		// 不复权按钮的单击事件
		bufuquanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qianfuquanButton
						.setBackgroundResource(R.drawable.btn_bg_item1_un);
				bufuquanButton
						.setBackgroundResource(R.drawable.btn_bg_item2);
				qianfuquanButton.setTextColor(Color.parseColor("#fa5d5d"));
				bufuquanButton.setTextColor(Color.parseColor("#ffffff"));
				// 将单击的结果存入到全局参数里面
				preferencesEditor.putString("qianfuquan", "0");
				preferencesEditor.commit();
			}
		});

		// K线指标的打开或者关闭状态
		if (preferences.getString("mKlineOnOrOff", "").equals("on")
				|| preferences.getString("mKlineOnOrOff", "").equals("")) {
			// An absent or empty mKlineOnOrOff counts as on; any other value, such as the "off"
			// written by toggleToOff, shows the switch closed.
			klineSwitch.setOpened(true);
		} else {
			klineSwitch.setOpened(false);
		}
		// K线设置按钮的单击事件
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// listAdapter is created by editRefresh at the end of onInitPage, before any click
				// can be handled, so it is set when this runs.
				listAdapter.addItem("K线均线");
			}
		});

		applyBackgroundColor();
		editRefresh();
	}

	/**
	 * Registers the switch listener and rebuilds the list from the saved strings; each call
	 * replaces klineIndexMap and the adapter.
	 */
	public void editRefresh() {
		klineSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				klineSwitch.setOpened(true);
				preferencesEditor.putString("mKlineOnOrOff", "on");
				preferencesEditor.commit();
			}

			@Override
			public void toggleToOff(View view) {
				klineSwitch.setOpened(false);
				preferencesEditor.putString("mKlineOnOrOff", "off");
				preferencesEditor.commit();
			}
		});

		// The three keys hold parallel lists in the form "<>name1<>name2", written by onPause. The
		// index and boolean strings must have at least as many entries as the name string.
		String mKlineListStr = preferences.getString("mKlineList", "");
		String mKlineListIndexStr = preferences.getString("mKlineListIndex", "");
		klineBooleans = preferences.getString("mKlineListBoolean", "");
		if ("".equals(mKlineListStr)) {
			final String[] kline = {"成交量", "MACD", "KDJ", "RSI", "BOLL", "W%R",
					"BIAS", "ASI", "VR", "DMA", "PSY", "OBV", "CCI"};
			// 存入默认存储k线指标的Map
			klineIndexMap = new HashMap<String, String>();
			for (int i = 0; i < kline.length; i++) {
				// The default index is the position in this array; for example, KDJ maps to "2".
				klineIndexMap.put(kline[i], String.valueOf(i));
			}
			if (kline != null && kline.length != 0) {
				setupAdapter(kline);
			}
		} else {
			// 切割k线指标名称
			String klineList = mKlineListStr.substring(2,
					mKlineListStr.length());
			// Dropping the first two characters removes the leading "<>", so split yields no empty
			// first element. For example, "<>成交量<>MACD" becomes ["成交量", "MACD"].
			String[] klinelists = klineList.split("<>");
			// 切割k线指标index
			String klineListIndex = mKlineListIndexStr.substring(2,
					mKlineListIndexStr.length());
			String[] klineListIndexlists = klineListIndex.split("<>");
			// 切割k线指标开关状态
			klineBooleans = klineBooleans.substring(2,
					klineBooleans.length());
			// klineBooleans keeps the stripped form, and setupAdapter later passes it to the
			// adapter.
			String[] klineListBooleanlists = klineBooleans.split("<>");
			// 将指标名称和index存入Map
			klineIndexMap = new HashMap<String, String>();
			for (int i = 0; i < klinelists.length; i++) {
				// Names and indexes are paired by position; if a name appears twice, its last
				// index wins.
				klineIndexMap.put(klinelists[i], klineListIndexlists[i]);
			}
			if (klinelists.length > 0) {
				setupAdapter(klinelists);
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

	/**
	 * Builds a new adapter that shares the delete and select-all buttons and the on/off string, so
	 * selection and deletion are handled inside the adapter.
	 */
	private void setupAdapter(String[] klinelists) {
		loadMyKline(klinelists);
		listAdapter = new EditKlineListAdapter(getActivity(), myKlineNames,
				deleteButton, selectAllButton, mGmuConfig, klineBooleans);

		klineListView.setAdapter(listAdapter);
		listAdapter.setOnExchangeOrderListener(exchangeOrderListener);
	}

	/**
	 * 加载自定义的K线
	 */
	public void loadMyKline(String[] klinelists) {
		// A null or empty array leaves myKlineNames as an empty list rather than null.
		myKlineNames = new ArrayList<String>();
		if (klinelists != null && klinelists.length > 0) {
			for (int i = 0; i < klinelists.length; i++) {
				myKlineNames.add(klinelists[i]);

			}

		}
	}

	/**
	 * Static snapshot of the adapter's checked flags, read in onPause; its keys are list
	 * positions, not names.
	 */
	private static HashMap<Integer, Boolean> itemCheckedStates;

	// 加载主题背景色
	private void applyBackgroundColor() {
		int backColor = mGmuConfig.getStyleColor("backgroundColor");
		// The theme color is applied only when it differs from 0x80000000; otherwise the list
		// keeps the background from its layout.
		if (backColor != 0x80000000) {
			klineListView.setBackgroundColor(backColor);
		}
	}

	@Override
	public void onInVisible() {
		super.onInVisible();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		setTitle("指标设置");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving reads the adapter's current items, so reorders and deletions made in the list are
		// what gets stored.
		myKlineNames = listAdapter.getItems();
		itemCheckedStates = EditKlineListAdapter.getCheckedStates();
		StringBuffer klineListString = new StringBuffer();
		StringBuffer klineListIndexTmp = new StringBuffer();
		StringBuffer klineListBooleanStr = new StringBuffer();
		for (int i = 0; i < myKlineNames.size(); i++) {
			// Each entry gets a leading "<>" so that editRefresh can strip two characters and
			// split; two items give "<>成交量<>MACD". A position with no checked-state entry is
			// written as the text "null" by String.valueOf.
			klineListString.append("<>" + myKlineNames.get(i));
			klineListIndexTmp.append("<>"
					+ klineIndexMap.get(myKlineNames.get(i)));
			klineListBooleanStr.append("<>"
					+ String.valueOf(itemCheckedStates.get(i)));
		}
		String klineLists = klineListString.toString();
		String klineListBooleanlists = klineListIndexTmp.toString();
		String klineListBooleanlistss = klineListBooleanStr.toString();
		preferencesEditor.putString("mKlineList", klineLists);
		preferencesEditor.putString("mKlineListIndex",
				klineListBooleanlists);
		preferencesEditor.putString("mKlineListBoolean",
				klineListBooleanlistss);
		preferencesEditor.commit();
		// Sent after commit, so receivers that read the gmu preferences see the new list.
		Intent intent = new Intent("qii.change.my.kline.list.Action");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
