/*
 * Shows a stock search panel as a popup anchored to the bottom of an activity and keeps the popup,
 * its view and its adapter in static fields until it is dismissed, when all are cleared.
 * showSearchWindow builds the popup once, reads colours, shortcut keys and a market filter from an
 * optional GmuConfig, and wires the text watcher and row click listener. Typing a query asks the
 * data center for matches. The results come back through mHandler, which passes them to
 * StockSearchAdapter only if they still match the current input, and an empty query shows recently
 * searched stocks instead. Adding a stock from a row sets a flag, so dismissal broadcasts a
 * list-change intent.
 */
package com.wellebex.keyboardgmu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.keyboardgmu.R;
import com.wellebex.keyboardgmu.SearchUtils;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotationbase.utils.RuntimeConfig;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.widget.QwMultiKeyBoardView;
import com.wellebex.quotewidget.widget.QwSearchView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSearchWindow {

    /**
     * Single popup shared by every call; null means no panel is open, which is what
     * showSearchWindow tests to choose between building a new one and reusing the open one.
     */
    private static PopupWindow mSearchWindow;

    /**
     * Rebuilt on every show with the recent records and set to null on dismiss; mHandler creates
     * one if results arrive while it is null and the view still exists.
     */
    private static StockSearchAdapter mStockSearchAdapter;

    /**
     * Reset to false on each show and set by a row's add button after a successful add; onDismiss
     * reads it to decide whether to send the list-change broadcast.
     */
    private static boolean hasAddedMyStock = false;

    private static Activity mActivity;

    /**
     * Resources of the showing activity, read by the adapter to draw market and business flags;
     * nulled on dismiss together with the adapter that reads it.
     */
    private static Resources mRes;
    // 搜索模块样式
    private static GmuConfig mConfig;
    // 搜索模块colorMap
    private static HashMap<String, Integer> mStyleMap;
    // 搜索模块背景色
    private static int dBgColor = Integer.MIN_VALUE;

    // 搜索模块中recentbargain 的背景色
    private static int dSelectedbgColor = Integer.MIN_VALUE;

    // 搜索模块中分割线色
    private static int dSeperateLineColor = Integer.MIN_VALUE;

    // 股票名称颜色
    private static int dStockNameColor = Integer.MIN_VALUE;

    // 股票代码颜色
    private static int dStockCodeColor = Integer.MIN_VALUE;

    // 输入框上方bar背景色
    private static int dSearchBarBackgroundColor = Integer.MIN_VALUE;

    // 输入框背景色
    private static int dInputViewBackgroundColor = Integer.MIN_VALUE;

    // 退出按钮字颜色
    private static int dClearButtonTextColor = Integer.MIN_VALUE;

    // 添加自选按钮图片
    private static int dAddButtonIcon = Integer.MIN_VALUE;

    // “已加自选”字颜色
    private static int dStatusTextColor = Integer.MIN_VALUE;

    /**
     * Holds a size, not a position: the width and height of the activity's visible display frame,
     * measured once when the popup is built and reused by update on later shows.
     */
    private static Point mLocation;

    /**
     * The popup's content view; mHandler ignores results while it is null, which is the state
     * after dismissal.
     */
    private static QwSearchView mQwSearchView;

    private static String[] mMarketFilter = { "XSHG" }; // 默认市场

    /**
     * No config is passed, so no new colours or shortcut keys are read; colour fields left by an
     * earlier styled call still apply because they are static.
     */
    public static void showSearchWindow(final Activity ctx) {
        showSearchWindow(ctx, null);
    }

    /**
     * If no popup exists it is built and configured, otherwise the open one is reused and its text
     * cleared. In both cases it is shown at the bottom, sized and given a fresh adapter of recent
     * records. gmuConfig is read only while building, so a different config passed while the popup
     * exists has no effect.
     */
    public static void showSearchWindow(final Activity ctx, GmuConfig gmuConfig) {
        mActivity = ctx;
        mRes = ctx.getResources();
        hasAddedMyStock = false;
        if (mSearchWindow == null) {
            mSearchWindow = new PopupWindow(ctx);
            mSearchWindow.setFocusable(true);
            mSearchWindow.setTouchable(true);
            // true to take all events outside of PopupWindow ,may confilt with
            // system event
            mSearchWindow.setOutsideTouchable(false);
            // After a stock was added a local list-change intent is sent; then every static
            // reference is dropped, so the next call rebuilds the popup from scratch.
            mSearchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (hasAddedMyStock) {
                        Intent sIntent = new Intent("qii.change.my.stock.list.Action");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(sIntent);
                    }
                    mSearchWindow.dismiss();
                    mSearchWindow = null;
                    mQwSearchView = null;
                    mStockSearchAdapter = null;
                    mActivity = null;
                    mRes = null;

                }
            });
            mQwSearchView = new QwSearchView(ctx);
            // mConfig must be set before getGumConfig, which parses it into the colour fields and
            // mFuncKeys; setStockSearchStyle and the shortcut-key check below read those results.
            mConfig = gmuConfig;
            getGumConfig();
            setStockSearchStyle();
            mSearchWindow.setContentView(mQwSearchView);
            // Shortcut keys from the config's funcKey array replace the keyboard's left keys only
            // when at least one was given.
            if (mFuncKeys != null && mFuncKeys.length > 0){
                mQwSearchView.setLeftNumKeys(mFuncKeys);
            }

            mQwSearchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Runs after every edit. An empty query shows recent records. Otherwise the list
                // is cleared first and the query text is sent as both query and user info, so
                // mHandler can drop stale replies: typing 6 then 60 sends two queries, and only
                // the reply tagged 60 is added once the box reads 60.
                @Override
                public void afterTextChanged(Editable editable) {
                    String queryString = editable.toString();
                    ArrayList<Stock> searchStocks = SearchUtils.getRecentlySearchRecord(ctx);

                    if (TextUtils.isEmpty(queryString)) {
                        mStockSearchAdapter.setStockDatas(searchStocks);
                    } else {
                        mStockSearchAdapter.setStockDatas(null);
                        IDataCenter h5Dcenter = DataCenterFactory.getDataCenter(ctx);
                        // With no market filter the numeric overload is called, with 0 in place of
                        // the market array.
                        if (mMarketFilter == null) {

                            h5Dcenter.queryStocks(queryString, 0, mHandler, queryString, 0);
                        } else {
                            h5Dcenter.queryStocks(queryString, mMarketFilter, mHandler, queryString, 0);
                        }
                    }
                }
            });

            // A tap hands the adapter's current list to ApplicationTool, closes the panel and
            // saves the stock as a recent search. Stock and list are read before dismiss because
            // onDismiss clears the adapter field; only ctx and stock are used afterwards.
            mQwSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    LogUtils.d("1", position + "-" + id);
                    Stock stock = (Stock)mStockSearchAdapter.getItem(position);
                    ApplicationTool.getInstance().setStockLists(mStockSearchAdapter.getStocks());
                    mSearchWindow.dismiss();
                    SearchUtils.saveRecentlySearchRecord(ctx, stock);
                }
            });

            mQwSearchView.changeKeyboard(QwMultiKeyBoardView.SEARCH);
            // The frame is measured in window coordinates. For a visible frame with left 0, right
            // 1080, top 63 and bottom 1920 this stores 1080 by 1857.
            Rect outRect = new Rect();
            ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            mLocation = new Point(outRect.right - outRect.left, outRect.bottom - outRect.top);

        } else {
            // Reopened while still showing: the text is cleared instead of rebuilding, and the
            // config is not read again.
            mQwSearchView.clearText();
        }
        ArrayList<Stock> searchStocks = SearchUtils.getRecentlySearchRecord(ctx);
        // 从底部弹出
        mSearchWindow.showAtLocation(mQwSearchView, Gravity.BOTTOM, 0, 0);
        // must call after show ,set width and height
        mSearchWindow.update(0, 0, mLocation.x, mLocation.y);
        // A new adapter is made on every show, so stocks from the previous session's adapter are
        // not carried over into this one.
        mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks);
        mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
    }

    /**
     * Shortcut key labels from the config, or null when none were given; getFunKey resets it on
     * each build.
     */
    private static String[] mFuncKeys = null ;

    /**
     * Reads everything taken from mConfig: colours, shortcut keys and the market filter. The
     * filter always replaces the default array with whatever QuoteUtils returns, even for a null
     * config.
     */
    private static void getGumConfig() {

        getGumStyleAndInitView();

        // 获取key
        getFunKey();
        // 获取市场
        mMarketFilter = QuoteUtils.getMarketFilterParserToArray(mConfig);
    }

    /**
     * 获取快捷key
     */
    private static void getFunKey() {
        // getJSONArray throws JSONException when "funcKey" is absent, which the catch absorbs. In
        // that case mFuncKeys stays null.
        mFuncKeys = null;
        if (mConfig != null) {
            JSONObject gumConfig;
            try {
                gumConfig = mConfig.getConfig();
                if (gumConfig != null) {
                    JSONArray funcKeys = gumConfig.getJSONArray("funcKey");
                    if (funcKeys != null) {
                        int len = funcKeys.length();
                        mFuncKeys = new String[len];
                        for (int k = 0; k < len; k++) {
                            String keys = (String)funcKeys.get(k);
                            mFuncKeys[k] = keys;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses each colour key present in the config's style object into its static field. The rule
     * is the same for every key: an empty string gives 0, a parseable value gives that colour, an
     * unparseable one gives a fixed fallback. An absent key leaves its field untouched, so it
     * stays at the Integer.MIN_VALUE sentinel in a fresh process or keeps the colour from an
     * earlier styled call.
     */
    private static void getGumStyleAndInitView() {
        JSONObject styleJb = null;
        if (mConfig != null) {
            styleJb = mConfig.getStyle();
        }

        // 设置字体
        // 默认是黑色
        if (styleJb != null) {
            // A fresh map is made for each styled call; seperatorLineColor below is parsed but not
            // put into it.
            mStyleMap = new HashMap<String, Integer>();
            try {
                if (styleJb.has("backgroundColor")) {
                    // Examples: "#1a1a1a" gives that colour, a named colour such as "blue" is
                    // accepted by Color.parseColor, "xyz" throws and falls back to white, and ""
                    // gives 0, which is fully transparent.
                    String sBgColor = styleJb.getString("backgroundColor");
                    try {
                        dBgColor = TextUtils.isEmpty(sBgColor) ? 0 : Color
                            .parseColor(sBgColor);
                    } catch (Exception e) {
                        dBgColor = TextUtils.isEmpty(sBgColor) ? 0 : Color
                            .parseColor("#ffffff");
                    }
                    mStyleMap.put("backgroundColor", dBgColor);
                }
                if (styleJb.has("seperatorLineColor")) {
                    String sSeperaterLineColor = styleJb.getString("seperatorLineColor");
                    try {
                        dSeperateLineColor = TextUtils.isEmpty(sSeperaterLineColor) ? 0
                            : Color.parseColor(sSeperaterLineColor);
                    } catch (Exception e) {
                        dSeperateLineColor = TextUtils.isEmpty(sSeperaterLineColor) ? 0
                            : Color.parseColor("#000000");
                    }
                }
                if (styleJb.has("tableCellHighlightedColor")) {
                    String sSelectedbgColor = styleJb.getString("tableCellHighlightedColor");
                    try {
                        dSelectedbgColor = TextUtils.isEmpty(sSelectedbgColor) ? 0 : Color
                            .parseColor(sSelectedbgColor);
                    } catch (Exception e) {
                        // Here the fallback for an unparseable value is QWColorUtils.COLOR_RED
                        // instead of a parsed literal.
                        dSelectedbgColor = TextUtils.isEmpty(sSelectedbgColor) ? 0
                            : QWColorUtils.COLOR_RED;
                    }
                    mStyleMap.put("tableCellHighlightedColor", dSelectedbgColor);
                }
                if (styleJb.has("stockNameColor")) {
                    String sStockNameColor = styleJb.getString("stockNameColor");
                    try {
                        dStockNameColor = TextUtils.isEmpty(sStockNameColor) ? 0 : Color
                            .parseColor(sStockNameColor);
                    } catch (Exception e) {
                        dStockNameColor = TextUtils.isEmpty(sStockNameColor) ? 0 : Color
                            .parseColor("#000000");
                    }
                    mStyleMap.put("stockNameColor", dStockNameColor);
                }
                if (styleJb.has("stockCodeColor")) {
                    String sStockCodeColor = styleJb.getString("stockCodeColor");
                    try {
                        dStockCodeColor = TextUtils.isEmpty(sStockCodeColor) ? 0 : Color
                            .parseColor(sStockCodeColor);
                    } catch (Exception e) {
                        dStockCodeColor = TextUtils.isEmpty(sStockCodeColor) ? 0 : Color
                            .parseColor("#000000");
                    }
                    mStyleMap.put("stockCodeColor", dStockCodeColor);
                }
                if (styleJb.has("searchBarBackgroundColor")) {
                    String sSearchBarBackgroundColor = styleJb.getString("searchBarBackgroundColor");
                    try {
                        dSearchBarBackgroundColor = TextUtils.isEmpty(sSearchBarBackgroundColor) ? 0
                            : Color.parseColor(sSearchBarBackgroundColor);
                    } catch (Exception e) {
                        dSearchBarBackgroundColor = TextUtils.isEmpty(sSearchBarBackgroundColor) ? 0
                            : Color.parseColor("#ffffff");
                    }
                    mStyleMap.put("searchBarBackgroundColor", dSearchBarBackgroundColor);
                }
                if (styleJb.has("inputViewBackgroundColor")) {
                    String sInputViewBackgroundColor = styleJb.getString("inputViewBackgroundColor");
                    try {
                        dInputViewBackgroundColor = TextUtils.isEmpty(sInputViewBackgroundColor) ? 0
                            : Color.parseColor(sInputViewBackgroundColor);
                    } catch (Exception e) {
                        dInputViewBackgroundColor = TextUtils.isEmpty(sInputViewBackgroundColor) ? 0
                            : Color.parseColor("#ffffff");
                    }
                    mStyleMap.put("inputViewBackgroundColor", dInputViewBackgroundColor);
                }

                if (styleJb.has("clearButtonTextColor")) {
                    String sClearButtonTextColor = styleJb.getString("clearButtonTextColor");
                    try {
                        dClearButtonTextColor = TextUtils.isEmpty(sClearButtonTextColor) ? 0 : Color
                            .parseColor(sClearButtonTextColor);
                    } catch (Exception e) {
                        dClearButtonTextColor = TextUtils.isEmpty(sClearButtonTextColor) ? 0 : Color
                            .parseColor("#000000");
                    }
                    mStyleMap.put("clearButtonTextColor", dClearButtonTextColor);
                }

                // addButtonIcon is parsed as a colour string like the others, not as a drawable
                // reference.
                if (styleJb.has("addButtonIcon")) {
                    String sAddButtonIcon = styleJb.getString("addButtonIcon");
                    try {
                        dAddButtonIcon = TextUtils.isEmpty(sAddButtonIcon) ? 0
                            : Color.parseColor(sAddButtonIcon);
                    } catch (Exception e) {
                        dAddButtonIcon = TextUtils.isEmpty(sAddButtonIcon) ? 0 : Color
                            .parseColor("#000000");
                    }
                    mStyleMap.put("addButtonIcon", dAddButtonIcon);
                }

                if (styleJb.has("statusTextColor")) {
                    String sStatusTextColor = styleJb.getString("statusTextColor");
                    try {
                        dStatusTextColor = TextUtils.isEmpty(sStatusTextColor) ? 0 : Color
                            .parseColor(sStatusTextColor);
                    } catch (Exception e) {
                        dStatusTextColor = TextUtils.isEmpty(sStatusTextColor) ? 0 : Color
                            .parseColor("#000000");
                    }
                    mStyleMap.put("statusTextColor", dStatusTextColor);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Applies the parsed background colours to the search view, skipping any still at the
     * Integer.MIN_VALUE sentinel. Unlike the adapter's text colours, 0 is applied here, so an
     * empty colour string makes that area transparent.
     */
    private static void setStockSearchStyle() {
        // 设置背景色
        if (dBgColor != Integer.MIN_VALUE) {
            mQwSearchView.setBackgroundColor(dBgColor);
        }
        if (dSelectedbgColor != Integer.MIN_VALUE) {
            // The highlight colour is used as the list's cache colour hint.
            mQwSearchView.getListView().setCacheColorHint(dSelectedbgColor);
        }
        if (dSeperateLineColor != Integer.MIN_VALUE) {
        }
        // 下方recentbargain背景色
        if (dSelectedbgColor != Integer.MIN_VALUE) {
            mQwSearchView.getListView().setCacheColorHint(dSelectedbgColor);
        }
        if (dSearchBarBackgroundColor != Integer.MIN_VALUE) {
            mQwSearchView.getStockSearchInputEtLL().setBackgroundColor(dSearchBarBackgroundColor);
        }
        if (dInputViewBackgroundColor != Integer.MIN_VALUE) {
            mQwSearchView.getStockSearchInputEt().setBackgroundColor(dInputViewBackgroundColor);
        }


    }

    /**
     * Receives data-center results. msg.obj is cast to QiiDataCenterMessage and its stock list
     * read. Without an adapter, one is created from the results; otherwise they are appended only
     * when the input text equals the message's user info, the query that produced them. Returns
     * false when msg is null or the view is gone after dismissal, so late results are ignored.
     */
    protected static Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && mQwSearchView != null) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage)msg.obj;
                ArrayList<Stock> data = null;
                ArrayList<Stock> data1 = dataMessage.getMessageData(data);
                if (mStockSearchAdapter == null) {
                    mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), data1);
                    mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
                } else if (mQwSearchView != null && mQwSearchView.getNoMenuEditText().getText().toString().equals(dataMessage.getUserInfo())) {
                    mStockSearchAdapter.addStockDatas(data1);
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Adapter over a stock list held by reference: setStockDatas replaces it, addStockDatas
     * appends into it and getStocks returns that same object, so every holder of it sees later
     * changes.
     */
    static class StockSearchAdapter extends BaseAdapter {

        private ArrayList<Stock> mList;

        private LayoutInflater mInflater;

        public static final String existMsg = "已加自选";

        /**
         * Looked up once per adapter; decides which rows show the status text and performs the
         * adds.
         */
        private RuntimeConfig mRuntimeConfig;

        public StockSearchAdapter(Context context, ArrayList<Stock> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
            mRuntimeConfig = ApplicationTool.getInstance().getRuntimeConfig(context);
        }

        public ArrayList<Stock> getStocks() {
            return mList;
        }

        public void setStockDatas(ArrayList<Stock> stocks) {
            mList = stocks;
            this.notifyDataSetChanged();
        }

        /**
         * With no current list the passed list itself becomes the data, so later appends modify
         * that caller's list. For example, after setStockDatas(null), replies of 3 and then 2
         * matching stocks leave 5 stocks in the first reply's list.
         */
        public void addStockDatas(ArrayList<Stock> stocks) {
            if (mList != null) {
                mList.addAll(stocks);
            } else {
                mList = stocks;
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Stock getItem(int position) {
            // Returns null while there is no list; otherwise an out-of-range position throws from
            // ArrayList.get.
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder tags, so the status text and add button are set in
         * both directions on every bind. mList is read without a null check; getCount is 0 when it
         * is null, so the list view requests no rows then.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Stock item = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hlkb_widget_keyboard_list_item, null);
                holder = new ViewHolder();
                holder.tv1 = convertView.findViewById(R.id.hlkb_add_mystock_btn);
                holder.code = (TextView)convertView.findViewById(R.id.hlkb_stock_code);
                holder.name = (TextView)convertView.findViewById(R.id.hlkb_stock_name);
                holder.tv3 = (TextView)convertView.findViewById(R.id.hlkb_exist_mystock);
                holder.marketTv = (TextView)convertView.findViewById(R.id.hlkb_MarketIcon);
                holder.busi1Tv = (TextView)convertView.findViewById(R.id.hlkb_BusiIcon1);
                holder.busi2Tv = (TextView)convertView.findViewById(R.id.hlkb_BusiIcon2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Flags are drawn with the outer class's mRes.
            QWQuoteBase.setMarketFlag(mRes, holder.marketTv, item);
            QWQuoteBase.setBusiFlag(mRes, holder.busi1Tv, holder.busi2Tv, item, false);
            if (mRuntimeConfig.existMyStock(item)) {
                holder.tv3.setText(existMsg);
                holder.tv1.setVisibility(View.GONE);
            } else {
                holder.tv3.setText("");
                holder.tv1.setVisibility(View.VISIBLE);
            }
            holder.code.setText(QWQuoteBase.getDisplayCode(item));
            holder.name.setText(item.getStockName());
            // Text colours apply only when set to a non-zero value; both 0 from an empty config
            // string and the MIN_VALUE sentinel leave the layout's own colour.
            if (dStockNameColor != 0 && dStockNameColor != Integer.MIN_VALUE) {
                holder.name.setTextColor(dStockNameColor);
            }
            if (dStockCodeColor != 0 && dStockCodeColor != Integer.MIN_VALUE) {
                holder.code.setTextColor(dStockCodeColor);
            }
            // “已添加自选”字颜色
            if (dStatusTextColor != 0 && dStatusTextColor != Integer.MIN_VALUE) {
                holder.tv3.setTextColor(dStatusTextColor);
            }

            // A final copy lets the listener update this row's views; the listener is replaced on
            // every bind, so a recycled row acts on its current stock.
            final ViewHolder holder1 = holder;
            holder.tv1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // Only a successful add swaps the row to the status text and sets the flag
                        // that makes dismissal broadcast; a failed add leaves the row unchanged.
                        boolean result = mRuntimeConfig.addMyStock(item);
                        if (result) {
                            hasAddedMyStock = true;
                            holder1.tv1.setVisibility(View.GONE);
                            holder1.tv3.setText(existMsg);
                        }
                    }
                }

            });
            return convertView;
        }

        /**
         * Cached row views looked up once per inflated row; tv1 holds the view with id
         * hlkb_add_mystock_btn and tv3 the status text.
         */
        static class ViewHolder {
            View tv1;

            TextView code;

            TextView name;

            TextView tv3;

            TextView marketTv;

            TextView busi1Tv;

            TextView busi2Tv;
        }

    }
}
