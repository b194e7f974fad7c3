/*
 * Backs the keyboard search list. It shows Stock rows and, when those rows are recent-search
 * records, one extra "clear history" row at the end. Each row is inflated in getView and styled
 * from setStyle values or the GMU style colors. Each row also gets market and business flags, plus
 * an add/remove button whose state comes from the host callback's third-party stock list or from
 * the runtime config. Button taps route the add or delete through the search activity when a
 * "search" GMU callback exists, otherwise straight to the runtime config. The setters only change
 * fields read while rows are built, so they affect rows created after the call.
 */
package com.wellebex.keyboardgmu.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.keyboardgmu.IKeyboardGmuCallback;
import com.wellebex.keyboardgmu.R;
import com.wellebex.keyboardgmu.SearchUtils;
import com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.RuntimeConfig;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSearchAdapter extends BaseAdapter {

	/**
	 * Backing rows. The constructor keeps the caller's list itself, while setStockDatas replaces
	 * it with a copy. Null means no rows.
	 */
	private ArrayList<Stock> mList;
	private LayoutInflater mInflater;
	private JSONObject mGmuStyleObj;
	private JSONObject mGmuStyleConfig;
	private JSONObject mGmuConfigObj;
	private Resources mRes;
	/**
	 * The values -1, Integer.MIN_VALUE and "non" mark a style value that setStyle did not supply,
	 * so getView leaves that attribute alone or falls back to the GMU style color.
	 */
	private float name_txtsize = -1;
	private int name_txtcolor = Integer.MIN_VALUE;
	private String name_weight = "non";
	private float code_txtsize = -1;
	private int code_txtcolor = Integer.MIN_VALUE;
	private String code_weight = "non";
	private int listitem_height = -1;

	/**
	 * Zero means the built-in drawables are used. The plus image is shown for stocks not yet in my
	 * stocks, the minus image for stocks already in it.
	 */
	private @DrawableRes int mExistPlusImage = 0;
	private @DrawableRes int mExistMinusImage = 0;
	/** 是否支持在搜索列表中删除自选股 */
	private boolean mEnableDeleteMyStock = false;
	private RuntimeConfig mRuntimeConfig;
	private QiiQuoteStockSearchActivity mQiiquoteStockSearchActivity;
	private boolean showmarkettag = true;
	private boolean showspecialtag = true;
	private IKeyboardGmuCallback mGmuCallback = null;
	/**
	 * Snapshot of the host's my-stock list taken from the search callback. When it is non-null,
	 * row state is checked against it instead of against the runtime config.
	 */
	private String[] mThirdPartStockList = null;
	private Context mContext;
	private TextView mClearHistorybtn;
	private OnCleanHistoryButtonClick mOnCleanClick;
	public static final String existMsg = "已添加";
	/**
	 * Whether the last row is the clear-history button rather than a stock.
	 */
	private boolean showClearHistorybtn = false;
	private AlertDialog mEditEmptyNoticeDialog;
	private JSONArray mUnSupportmarkets;

	public static interface OnCleanHistoryButtonClick {
		void onClick();
	}

	/**
	 * Looks up the "search" GMU callback once; if there is one, the third-party list is loaded and
	 * adds and deletes go through the activity. The clear-history row is a single TextView reused
	 * for every position that needs it.
	 */
	public StockSearchAdapter(final Context context, ArrayList<Stock> l,
			Resources res, QiiQuoteStockSearchActivity act) {
		this.mContext = context;
		this.mList = l;
		this.mRes = res;
		this.mInflater = LayoutInflater.from(context);
		mRuntimeConfig = ApplicationTool.getInstance().getRuntimeConfig(context);
		mQiiquoteStockSearchActivity = act;

		Object object = GmuManager.getInstance().getGMUCallback("search");
		if(object instanceof IKeyboardGmuCallback){
			mGmuCallback = (IKeyboardGmuCallback) object;
		}
		
		if(mGmuCallback != null){
			mThirdPartStockList = mGmuCallback.getMyStocksData();
		}

		mClearHistorybtn = new TextView(context);

		float density = context.getResources().getDisplayMetrics().density;
		// The row is 50dp tall; for example, density 3 gives 150 px.
		mClearHistorybtn.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (50 * density)));

		mClearHistorybtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mClearHistorybtn.setText("清除历史记录");
		mClearHistorybtn.setTextColor(Color.parseColor("#C0C0C0"));
		mClearHistorybtn.setGravity(Gravity.CENTER);
		mClearHistorybtn.setBackgroundColor(Color.parseColor("#ffffff"));
		mClearHistorybtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog is built on the first tap only and reused afterwards.
				if(mEditEmptyNoticeDialog == null){
					View dialog = View.inflate(mContext, R.layout.hlkb_qii_edit_empty_notic_dialog, null);
					TextView cancle = (TextView)dialog.findViewById(R.id.cancel_btn);
					TextView todo = (TextView) dialog.findViewById(R.id.todo_btn);
					final Builder sStockDlg = new Builder(mContext);
					mEditEmptyNoticeDialog = sStockDlg.show();
					mEditEmptyNoticeDialog.setContentView(dialog);
					mEditEmptyNoticeDialog.setCanceledOnTouchOutside(true);
					cancle.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mEditEmptyNoticeDialog.dismiss(); 
						}
					});
					todo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Confirming empties the adapter and the saved recent-search record,
							// then notifies the listener. mOnCleanClick is used without a check,
							// so setOnCleanHistoryButtonClick must have been called before this
							// can run.
							setStockDatas(null, false);
							SearchUtils.saveRecentlySearchRecord(context, null);
							mEditEmptyNoticeDialog.dismiss();
							mOnCleanClick.onClick();
						}
					});
				}
				if(mEditEmptyNoticeDialog != null){
					mEditEmptyNoticeDialog.show();
				}
			}
		});
		// A non-empty initial list is treated as search history, so the clear button shows.
		if (mList != null && mList.size() != 0) {
			showClearHistorybtn = true;
		}
	}

	public ArrayList<Stock> getStocks() {
		return mList;
	}

	/**
	 * Re-reads the host's my-stock list; without a search callback this does nothing.
	 */
	public void updateThirdPartStockList(){
		if(mGmuCallback != null){
			mThirdPartStockList = mGmuCallback.getMyStocksData();
		}
	}
	
	/**
	 * isrecord says the rows are history records, which turns on the trailing clear button. The
	 * old list is cleared in place before the copy, so passing the list returned by getStocks
	 * empties it and leaves the adapter with no rows.
	 */
	public void setStockDatas(ArrayList<Stock> l, boolean isrecord) {
		if (this.mList != null) {
			this.mList.clear();
		}
		if (l == null || l.size() == 0) {
			this.mList = null;
			showClearHistorybtn = false;
		}else {
			this.mList = new ArrayList<Stock>(l);
			showClearHistorybtn = isrecord;
		}
		notifyDataSetChanged();
	}

	/**
	 * Appended rows count as search results, so the clear button is turned off. If the list was
	 * null, a fresh copy is started.
	 */
	public void addStockDatas(ArrayList<Stock> l){
		if (showClearHistorybtn) {
			showClearHistorybtn = false;
		}
		if (mList != null) {
			this.mList.addAll(l);
		}else {
			this.mList = new ArrayList<Stock>(l);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		// For example, 5 records with the button give 6 rows, the last being the button.
		return showClearHistorybtn ? mList.size() + 1 : mList.size();
	}

	@Override
	public Stock getItem(int position) {
		// The extra row at index mList.size() has no Stock.
		if(mList == null || position == mList.size()){
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new holder and a new view are made on every call.
		final Stock item = getItem(position);
		final ViewHolder holder = new ViewHolder();
		View v;

		if (position == getCount() - 1 && showClearHistorybtn) {
			holder.index = position;
			holder.isCleanBtn = true;
			v = mClearHistorybtn;
		} else {
			v = mInflater.inflate(R.layout.hlkb_widget_keyboard_list_item, null);
			holder.addButton = (ImageView) v.findViewById(R.id.hlkb_add_mystock_btn);
			holder.code = (TextView) v.findViewById(R.id.hlkb_stock_code);
			holder.name = (TextView) v.findViewById(R.id.hlkb_stock_name);
			holder.existMyStockText = (TextView) v.findViewById(R.id.hlkb_exist_mystock);
			holder.marketTv = (TextView) v.findViewById(R.id.hlkb_MarketIcon);
			holder.busi1Tv = (TextView) v.findViewById(R.id.hlkb_BusiIcon1);
			holder.busi2Tv = (TextView) v.findViewById(R.id.hlkb_BusiIcon2);
			holder.index = position;
			holder.isCleanBtn = false;

			if(mExistPlusImage != 0){
				holder.addButton.setImageResource(mExistPlusImage);
			}

			if (holder.name != null) {
				// A color from setStyle wins. Otherwise the GMU style's stockNameColor is used if
				// set; failing both, the layout's color stays.
				if (name_txtcolor != Integer.MIN_VALUE) {
					holder.name.setTextColor(name_txtcolor);
				}else {
					int stockNameC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig,
							"stockNameColor");
					if (stockNameC != Integer.MIN_VALUE) {
						holder.name.setTextColor(stockNameC);
					}
				}
				// setTextSize(float) reads the value as sp.
				if (name_txtsize != -1) {
					holder.name.setTextSize(name_txtsize);
				}
				if (!name_weight.equals("non")) {
					holder.name.setTypeface(QWQuoteBase.getTypefaceByString(name_weight));
				}
			}
			if (holder.code != null) {
				if (code_txtcolor != Integer.MIN_VALUE) {
					holder.code.setTextColor(code_txtcolor);
				}else {
					int stockCodeC = GmuConfig.getGmuStyleColorValue(mGmuStyleConfig, "stockCodeColor");
					if (stockCodeC != Integer.MIN_VALUE) {
						holder.code.setTextColor(stockCodeC);
					}
				}
				if (code_txtsize != -1) {
					holder.code.setTextSize(code_txtsize);
				}
				if (!code_weight.equals("non")) {
					holder.code.setTypeface(QWQuoteBase.getTypefaceByString(code_weight));
				}
			}
		}

		// Covers the button row and any position whose item is null; both are shown as the
		// clear-history view.
		if (item == null || (position == getCount() - 1 && showClearHistorybtn)) {
			v = mClearHistorybtn;
		}else {
			if (showmarkettag) {
				if (holder.marketTv != null) {
					QWQuoteBase.setMarketFlag(this.mRes, holder.marketTv, item);
				}
			}else {
				if (holder.marketTv != null) {
					holder.marketTv.setVisibility(View.GONE);
				}
			}
			if (showspecialtag) {
				if (holder.busi1Tv != null && holder.busi2Tv != null) {
					QWQuoteBase.setBusiFlag(this.mRes, holder.busi1Tv, holder.busi2Tv, item, false);
				}
			}else {
				if (holder.busi1Tv != null && holder.busi2Tv != null) {
					holder.busi1Tv.setVisibility(View.GONE);
					holder.busi2Tv.setVisibility(View.GONE);
				}
			}
			if (holder.code != null) {
				holder.code.setText(QWQuoteBase.getDisplayCode(item));
			}

			if (holder.name != null) {
				holder.name.setText(item.getStockName());
			}

			// The listener captures this row's item and holder, so it updates only the button of
			// the row it was created for.
			if (holder.addButton != null) {
				holder.addButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean success = false;
						if (item != null) {
							// With deleting enabled the button toggles. An existing stock is
							// removed and shows the plus image. A new one is added and shows the
							// minus image only if the add succeeded.
							if(mEnableDeleteMyStock){
								boolean exist = false;
								// With a callback, existence is checked only when a third-party
								// list was loaded, and only after refreshing that list; otherwise
								// exist stays false and the tap adds.
								if(mGmuCallback != null){
									if (mThirdPartStockList != null) {
										updateThirdPartStockList();
										exist = mRuntimeConfig.existMyStockThirdPart(item, mThirdPartStockList);
									}
								} else {
									exist = mRuntimeConfig.existMyStock(item);
								}
								if(exist){
									//删除
									if (mGmuCallback != null) {
										mQiiquoteStockSearchActivity.onItemDeleteStockButtonClick(item);
									}else {
										mRuntimeConfig.deleteMyStock(item);
									}
									holder.addButton.setVisibility(View.VISIBLE);
									holder.addButton.setImageResource(mExistPlusImage != 0 ? mExistPlusImage : R.drawable.hlkb_add_stock);
									mQiiquoteStockSearchActivity.setHasDeletedMyStock(true);
								} else {
									//添加
									if(mGmuCallback != null){
										success = mQiiquoteStockSearchActivity.onItemAddStockButtonClick(item);
									} else {
										success = mRuntimeConfig.addMyStock(item);
									}
									if(success){
										mQiiquoteStockSearchActivity.setHasAddedMyStock(true);
										holder.addButton.setVisibility(View.VISIBLE);
										holder.addButton.setImageResource(mExistMinusImage != 0 ? mExistMinusImage : R.drawable.hlkb_exist_stock);
									}
								}
							} else {
								// Without deleting, a tap always tries to add, after sending a
								// search_mystock_add event whose failures are only logged. On
								// success the built-in exist image is set even when custom images
								// were given.
								try {
									if (InformationCollection.getInstance() != null) {
										HashMap<String, String> eventObject = new HashMap<String, String>();
										eventObject.put("stockcode", item.getStockCode());
										eventObject.put("maketcode", item.getMarketType());
										InformationCollection.getInstance().sendEvent("search_mystock_add", eventObject);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								//添加
								if(mGmuCallback != null){
									success = mQiiquoteStockSearchActivity.onItemAddStockButtonClick(item);
								}else {
									success = mRuntimeConfig.addMyStock(item);
								}
								if(success){
									mQiiquoteStockSearchActivity.setHasAddedMyStock(true);
									holder.addButton.setImageResource(R.drawable.hlkb_exist_stock);
								}
							}
						}
					}
				});
			}

			// Block items and stocks of unsupported markets get no button. Unlike the tap handler,
			// the state check here depends on whether the third-party list is non-null, not on
			// whether a callback exists.
			if(QWQuoteBase.isBlock(item) || isUnsupportAddMarket(item)){
				if (holder.addButton != null) {
					holder.addButton.setVisibility(View.GONE);
				}
				if(holder.existMyStockText != null){
					holder.existMyStockText.setText("");
				}
			} else{
				boolean itemExistResult = false;
				if(mThirdPartStockList != null){
					itemExistResult = mRuntimeConfig.existMyStockThirdPart(item, mThirdPartStockList);
				}else {
					itemExistResult = mRuntimeConfig.existMyStock(item);
				}
				if(itemExistResult){
					if(mExistMinusImage != 0){
						if(holder.existMyStockText != null){
							holder.existMyStockText.setText("");
						}
						if(holder.addButton != null){
							holder.addButton.setImageResource(mExistMinusImage);
						}
					} else {
						if(holder.addButton != null){
							holder.addButton.setImageResource(R.drawable.hlkb_exist_stock);
						}
					}
				} else{
					if(mExistPlusImage != 0){
						if(holder.addButton != null){
							holder.addButton.setImageResource(mExistPlusImage);
						}
						if(holder.existMyStockText != null){
							holder.existMyStockText.setText("");
						}
					} else {
						if(holder.existMyStockText != null){
							holder.existMyStockText.setText("");
						}
						if(holder.addButton != null){
							holder.addButton.setImageResource(R.drawable.hlkb_add_stock);
						}
					}
				}
			}

		}
		return v;
	}




	/**
	 * Holds one row's views for as long as its click listener lives; it is not attached to the
	 * view as a tag.
	 */
	class ViewHolder {
		int index;
		ImageView addButton;
		boolean isCleanBtn;
		TextView code;
		TextView name;
		TextView marketTv;
		TextView busi1Tv;
		TextView busi2Tv;
		TextView existMyStockText;
	}

	/**
	 * Stores the same object in both style fields. Fonts are read once here, while the
	 * stockNameColor and stockCodeColor fallbacks are read from it on each getView.
	 */
	public void setStyle(JSONObject parseJSON) {
		mGmuStyleObj = mGmuStyleConfig = parseJSON;
		setStyleParam(mGmuStyleObj);
	}

	/**
	 * Only keys that are present change the flags, which default to true. A non-boolean value
	 * throws and skips the remaining key.
	 */
	public void setConfig(JSONObject parseJSON) {
		if (parseJSON != null) {
			mGmuConfigObj = parseJSON;
			try {
				if (mGmuConfigObj.has("showMarketTags")) {
					showmarkettag = mGmuConfigObj.getBoolean("showMarketTags");
				}
				if (mGmuConfigObj.has("showSpecialTags")) {
					showspecialtag = mGmuConfigObj.getBoolean("showSpecialTags");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-numeric listitemheight is ignored and the old value kept.
	 */
	public void setNonGmuStyleParam(HashMap<String, String> params) {
		try {
			if (params != null && params.containsKey("listitemheight")) {
				listitem_height = Integer.valueOf(params.get("listitemheight"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Parses listStockNameFont and listStockCodeFont, each with optional size, color and weight.
	 * getInt truncates a fractional size, and an unparsable color becomes black. A JSONException,
	 * such as a font entry that is not an object, stops parsing, so later entries keep their
	 * previous values.
	 */
	private void setStyleParam(JSONObject jobj) {
		if (jobj != null) {
			try {
				if (jobj.has("listStockNameFont")) {
					JSONObject mfont = jobj.getJSONObject("listStockNameFont");

					if (mfont.has("size")) {
						name_txtsize = mfont.getInt("size");
					}
					if (mfont.has("color")) {
						try {
							name_txtcolor = Color.parseColor(mfont.getString("color"));
						} catch (Exception e) {
							name_txtcolor = Color.BLACK;
						}
					}
					if (mfont.has("weight")) {
						name_weight = mfont.getString("weight");
					}
				}
				if (jobj.has("listStockCodeFont")) {
					JSONObject mfont1 = jobj.getJSONObject("listStockCodeFont");

					if (mfont1.has("size")) {
						code_txtsize = mfont1.getInt("size");
					}
					if (mfont1.has("color")) {
						try {
							code_txtcolor = Color.parseColor(mfont1
									.getString("color"));
						} catch (Exception e) {
							code_txtcolor = Color.BLACK;
						}
					}
					if (mfont1.has("weight")) {
						code_weight = mfont1.getString("weight");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first argument becomes the image for stocks not in my stocks, the second the image for
	 * stocks already in it.
	 */
	public void setSelectedButtonImage(@DrawableRes int selectedResourceId, @DrawableRes int deSelectedResourceId) {
		mExistPlusImage = selectedResourceId;
		mExistMinusImage = deSelectedResourceId;
	}

	/**
	 * 设置是否支持在搜索列表中删除自选股
	 */
	public void setEnableDeleteStock(boolean isEnable){
		mEnableDeleteMyStock = isEnable;
	}

	public void setOnCleanHistoryButtonClick (OnCleanHistoryButtonClick e) {
		mOnCleanClick = e;
	}

	/**
	 * Returns true when the stock's code type starts with any entry of the unsupported list, and
	 * false when no list is set. For example, an entry "AB" matches code types "AB" and "AB1".
	 */
	private boolean isUnsupportAddMarket(Stock stock){
		if (mUnSupportmarkets != null) {
			int size = mUnSupportmarkets.length();
			for (int i = 0; i < size; i++) {
				String market = mUnSupportmarkets.optString(i);
				if (stock != null && stock.getCodeType().startsWith(market)) {
					return true;
				}
			}
		}
		return false;
	}
	public void setUnSupportAddMarket(JSONArray arr){
		mUnSupportmarkets = arr;
	}

}
