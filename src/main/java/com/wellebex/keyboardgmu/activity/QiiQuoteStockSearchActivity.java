/*
 * Runs the stock search page. onSetContentView builds a QwSearchView through showSearchWindow,
 * which reads the GMU config for function keys, market filter and style colours, and wires the
 * input and the list. Empty input shows the recent-search history. Other input clears the list and
 * starts an asynchronous data-center query, whose replies reach mHandler and are added only while
 * they still match mQueryString. Tapping a stock either opens a detail or block page, or returns
 * the stock to the caller when a request-code extra is present, and then records it in the
 * history. Voice search is attached by reflection when a voice GMU is found, and add/delete flags
 * trigger a local broadcast on pause.
 */
package com.wellebex.keyboardgmu.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.keyboardgmu.IKeyboardGmuCallback;
import com.wellebex.keyboardgmu.R;
import com.wellebex.keyboardgmu.SearchUtils;
import com.wellebex.keyboardgmu.adapter.StockSearchAdapter;
import com.wellebex.keyboardgmu.adapter.StockSelectToolAdapter;
import com.wellebex.quotationbase.datacenter.DataCenterFactory;
import com.wellebex.quotationbase.datacenter.IDataCenter;
import com.wellebex.quotationbase.datacenter.QiiDataCenterMessage;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.widget.QwMultiKeyBoardView;
import com.wellebex.quotewidget.widget.QwSearchView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiQuoteStockSearchActivity extends PageBaseActivity {

    /**
     * Assigned in onSetContentView before showSearchWindow runs, which needs it to list the GMU
     * assets and to build the voice manager.
     */
    private Context mContext;

    /**
     * Looked up in onInitPage under getGMUName(). It stays null when the registered object is not
     * an IKeyboardGmuCallback, and then add and delete clicks do nothing.
     */
    private IKeyboardGmuCallback mGMUCallback;

    private QwSearchView mQwSearchView;
    /**
     * The "funcButtons" array from the config. It stays null when the key is missing, because
     * getJSONArray throws and the exception is caught, so no tool bar is built.
     */
    private JSONArray mSelectToolJSONArray;
    private StockSelectToolAdapter mStockSelectToolAdapter;
    private Resources mRes;

    protected GridView mSelectToolGridView;
    private StockSearchAdapter mStockSearchAdapter;
    /**
     * The text of the latest non-empty query, or "" once the input is cleared. It is null before
     * the first edit, and in that state mHandler accepts any reply.
     */
    private String mQueryString;
    // 已经添加自选
    private boolean hasAddedMyStock = false;
    // 已经删除自选
    private boolean hasDeletedMyStock = false;

    /**
     * Default market filter. getGumConfig replaces it with the configured list and falls back to
     * this same single entry when the parser returns null.
     */
    private String[] mMarketFilter = new String[]{"XSHG"};
    /**
     * Entries of the config's "funcKey" array, or null when that key is absent.
     */
    private String[] mFuncKeys = null;

    private ImageView mEditClearBtn;

    /**
     * Reflection handles for the voice manager. They stay null unless showSearchWindow finds
     * "voice.gmu" and every reflective step succeeds.
     */
    private Class voiceClazz;
    private Method startVoiceRecognitionMethod;
    private Method stopVoiceRecognitionMethod;
    private Object mVoiceAction;

    /**
     * Key used to fetch this page's callback from GmuManager in onInitPage.
     */
    public static String getGMUName() {
        return "search";
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // Must be set before showSearchWindow is called on the next line, because that method
        // reads mContext.
        mContext = context;
        mLayout.getContent().addView(showSearchWindow());
    }


    /**
     * Relies on mQwSearchView already existing, since it asks that view for its tool grid and
     * container.
     */
    @Override
    protected void onInitPage() {
        setTitle("搜索");
        Object object = GmuManager.getInstance().getGMUCallback(getGMUName());
        if (object instanceof IKeyboardGmuCallback) {
            mGMUCallback = (IKeyboardGmuCallback) object;
        }
        try {
            if (mGmuConfig != null) {
                JSONObject config = mGmuConfig.getConfig();
                if (config != null) {
                    mSelectToolJSONArray = config.getJSONArray("funcButtons");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mSelectToolJSONArray != null) {
            mStockSelectToolAdapter = new StockSelectToolAdapter(this);
            int size = mSelectToolJSONArray.length();
            mSelectToolGridView = mQwSearchView.getSelectTools();
            // The size check guards the width division. For example, a 1080 px wide screen with 4
            // buttons gives each column 1080 / 4 = 270 px.
            if (mSelectToolGridView != null && size != 0) {
                mQwSearchView.getSelectToolContainer().setVisibility(View.VISIBLE);
                mSelectToolGridView.setNumColumns(size);
                mSelectToolGridView.setColumnWidth((getResources().getDisplayMetrics().widthPixels) / size);
                // A transparent selector, so a tapped tool cell shows no highlight.
                mSelectToolGridView.setSelector(new ColorDrawable(0));
                mStockSelectToolAdapter.setItems(mSelectToolJSONArray);
                mSelectToolGridView.setAdapter(mStockSelectToolAdapter);
                mStockSelectToolAdapter.notifyDataSetChanged();
            }
            mSelectToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each button's "action" string is used as the GMU URL to open. Open failures
                    // are only printed.
                    StockSelectToolAdapter.ItemContent tmp = (StockSelectToolAdapter.ItemContent) mStockSelectToolAdapter.getItem(position);
                    String url = tmp.action;
                    try {
                        GmuManager.getInstance().openGmu(getActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        try {
            // Sends an "enter_search" analytics event tagged "navi_right_0". Any exception is
            // swallowed so a failing collector cannot stop page setup.
            if (InformationCollection.getInstance() != null) {
                HashMap<String, String> eventObject = new HashMap<String, String>();
                eventObject.put("position", "navi_right_0");
                InformationCollection.getInstance().sendEvent("enter_search",
                        eventObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHasAddedMyStock(boolean hasAddedMyStock) {
        this.hasAddedMyStock = hasAddedMyStock;
    }

    public void setHasDeletedMyStock(boolean hasDeletedMyStock) {
        this.hasDeletedMyStock = hasDeletedMyStock;
    }

    /**
     * Returns the callback's answer, or false when no callback was registered.
     */
    public boolean onItemAddStockButtonClick(Stock stock) {
        boolean result = false;
        if (mGMUCallback != null) {
            result = mGMUCallback.onAddMyStock(stock);
        }
        return result;
    }

    public void onItemDeleteStockButtonClick(Stock stock) {
        if (mGMUCallback != null) {
            mGMUCallback.onDeleteMyStock(stock);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 自选有变动时通知自选列表刷新
        if (hasAddedMyStock || hasDeletedMyStock) {
            Intent sIntent = new Intent("qii.change.my.stock.list.Action");
            LocalBroadcastManager.getInstance(this).sendBroadcast(sIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the adapter's third-party list only when the adapter already has rows, then
        // reopens the custom keyboard on every resume.
        if (mStockSearchAdapter != null && mStockSearchAdapter.getCount() != 0) {
            mStockSearchAdapter.updateThirdPartStockList();
            mStockSearchAdapter.notifyDataSetChanged();
        }
        mQwSearchView.showKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQwSearchView != null) {
            // Detaches the view's global layout listener so it does not fire after the page is
            // destroyed.
            mQwSearchView.removeGlobalLayoutListener();
        }
    }

    /**
     * The order matters: getGumConfig fills mFuncKeys and mMarketFilter before the keys are
     * applied, and the style is applied to the new view before the adapter is attached. It also
     * resets only the add flag.
     */
    public QwSearchView showSearchWindow() {
        mRes = getResources();
        hasAddedMyStock = false;
        mQwSearchView = new QwSearchView(this);
        getGumConfig();
        setStockSearchStyle();
        mQwSearchView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mFuncKeys != null && mFuncKeys.length > 0) {
            mQwSearchView.setLeftNumKeys(mFuncKeys);
        }
        final Activity activity = this;
        // 添加监听
        mQwSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Refreshes the third-party list on every keystroke. This runs before
                // afterTextChanged rebuilds the list contents.
                if (mStockSearchAdapter != null) {
                    mStockSearchAdapter.updateThirdPartStockList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // History is read from storage on every text change, so a clear done elsewhere is
                // seen here.
                String queryString = arg0.toString();
                ArrayList<Stock> searchStocks = SearchUtils.getRecentlySearchRecord(activity);
                if (TextUtils.isEmpty(queryString)) {
                    if (searchStocks == null || searchStocks.size() == 0) {
                        if (mQwSearchView.getHistoryTitle().getVisibility() == View.VISIBLE) {
                            mQwSearchView.getHistoryTitle().setVisibility(View.GONE);
                        }
                    } else {
                        if (mQwSearchView.getHistoryTitle().getVisibility() == View.GONE) {
							mQwSearchView.getHistoryTitle().setVisibility(View.VISIBLE);
						}
                    }
                    // Setting "" rather than null makes mHandler drop replies to earlier queries.
                    // For example, after typing "60" then clearing, a late reply tagged "60" no
                    // longer equals "" and is ignored.
                    mQueryString = "";
                    mStockSearchAdapter.updateThirdPartStockList();
                    mStockSearchAdapter.setStockDatas(searchStocks, true);

                    // 清空编辑框时，右侧x叉也应该一起消失
                    if (mEditClearBtn != null && mEditClearBtn.getVisibility() == View.VISIBLE) {
                        mEditClearBtn.setVisibility(View.GONE);
                    }
                } else {
                    // Replies are matched to this value. If the user types "60" then "600", only
                    // the reply whose user info is "600" is added to the list.
                    mQueryString = queryString;
                    // Empties the list before the query so that results arriving in mHandler are
                    // appended to a clean list.
                    mStockSearchAdapter.setStockDatas(null, true);
                    if (mQwSearchView.getHistoryTitle().getVisibility() == View.VISIBLE) {
						mQwSearchView.getHistoryTitle().setVisibility(View.GONE);
					}

                    // The query text is passed as both the search term and the user info, and
                    // mHandler compares that user info with mQueryString.
                    IDataCenter h5Dcenter = DataCenterFactory.getDataCenter(QiiQuoteStockSearchActivity.this);
                    if (mMarketFilter == null) {
                        h5Dcenter.queryStocks(queryString, 0, mHandler, queryString, 0);
                    } else {
                        h5Dcenter.queryStocks(queryString, mMarketFilter, mHandler, queryString, 0);
                    }

                    // 有输入时显示清空编辑框x叉
                    if (mEditClearBtn != null && mEditClearBtn.getVisibility() == View.GONE) {
                        mEditClearBtn.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // 设置点击Item事件
        mQwSearchView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long arg3) {
                        // Debug log of the tapped position and row id.
                        LogUtils.d("1", position + "-" + arg3);
                        Stock stock = mStockSearchAdapter.getItem(position);

                        // Rows with no stock or an empty code are ignored completely, and nothing
                        // is saved to history for them.
                        if (stock != null && !TextUtils.isEmpty(stock.getStockCode())) {
                            // Stores the whole current result list in ApplicationTool before any
                            // navigation happens.
                            ApplicationTool.getInstance().setStockLists(
                                    mStockSearchAdapter.getStocks());
                            // 没有请求码时打开详情页，否则把所选股票返回给调用方
                            JSONObject args = new JSONObject();
                            // The presence of the "hl_key_request_code" extra chooses between
                            // browse mode, which opens pages, and pick mode, which returns the
                            // stock.
                            if (getIntent().getExtras().get("hl_key_request_code") == null) {
                                // Block stocks open the block page with the previous close and
                                // special-market fields as well. Other stocks open the detail page
                                // with only code, name and type.
                                if (stock != null && QWQuoteBase.isBlock(stock)) {
                                    String stockCode = stock.getStockCode();
                                    String stockName = stock.getStockName();
                                    String codeType = stock.getCodeType();
                                    double preClosePrice = stock
                                            .getPreClosePrice();
                                    long specialMarket = stock
                                            .getSpecialMarker();
                                    JSONObject blockJsonObj = new JSONObject();
                                    try {
										blockJsonObj.put("stockCode", stockCode);
										blockJsonObj.put("stockName", stockName);
										blockJsonObj.put("stocktype", codeType);
										blockJsonObj.put("pre_close_price", preClosePrice);
                                        blockJsonObj.put("special_market", specialMarket);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    GmuManager.getInstance().openGmu(
                                            getActivity(),
                                            "gmu://block_stocks",
                                            blockJsonObj, null);
                                } else {
                                    try {
										args.put("stockCode", stock.getStockCode());
										args.put("stockName", stock.getStockName());
										args.put("stocktype", stock.getCodeType());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    GmuManager.getInstance().openGmu(
                                            getActivity(),
                                            "gmu://stock_detail", args, null);
                                }
                            } else {
                                // 返回所选股票
                                Intent intent = getIntent();
                                // The caller's own intent is returned with the chosen stock under
                                // "stock", and the activity finishes.
                                intent.putExtra("stock", stock);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            // Runs after both branches. finish() does not stop this method, so a
                            // stock returned to the caller is still recorded as a recent search.
                            SearchUtils.saveRecentlySearchRecord(activity,
                                    stock);
                        }
                    }
                });
        // Switches the custom keyboard to its search layout.
        mQwSearchView.changeKeyboard(QwMultiKeyBoardView.SEARCH);
        // Integer.MIN_VALUE is what this code treats as "colour not configured". The resource
        // background is used only when no background colour is configured.
        if (mGmuConfig.getStyle() == null || GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                "backgroundColor") == Integer.MIN_VALUE) {
            mQwSearchView.setBackgroundDrawable(getResources().getDrawable(
                    R.color.hlkb_window_background));
        }

        // 关联搜索列表Adapter
        ArrayList<Stock> searchStocks = SearchUtils.getRecentlySearchRecord(this);
        mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks, mRes, this);
        mStockSearchAdapter.setStyle(mGmuConfig.getStyle());
        mStockSearchAdapter.setConfig(mGmuConfig.getConfig());
        if (GmuManager.getInstance().getMainGmuConfig() != null
                && GmuManager.getInstance().getMainGmuConfig().getConfig() != null) {
            // Markets listed under "unsupportMystockMarkets" in the main GMU config are handed to
            // the adapter, which handles adding to my stocks for them.
            JSONArray unsupportmarket = GmuManager.getInstance().getMainGmuConfig().getConfig().optJSONArray("unsupportMystockMarkets");
            if (unsupportmarket != null) {
                mStockSearchAdapter.setUnSupportAddMarket(unsupportmarket);
            }
        }

        // When the adapter's clean-history button is pressed, the "recent" title is hidden so it
        // does not sit above an empty list.
        mStockSearchAdapter.setOnCleanHistoryButtonClick(new StockSearchAdapter.OnCleanHistoryButtonClick() {
            @Override
            public void onClick() {
                if (mQwSearchView.getHistoryTitle().getVisibility() == View.VISIBLE) {
					mQwSearchView.getHistoryTitle().setVisibility(View.GONE);
				}

            }
        });
        mQwSearchView.getListView().setAdapter(mStockSearchAdapter);

        // 初次进入搜索页，若搜索历史为空，则隐藏“最近搜索”
        if (searchStocks == null || searchStocks.size() == 0) {
            if (mQwSearchView.getHistoryTitle().getVisibility() == View.VISIBLE) {
				mQwSearchView.getHistoryTitle().setVisibility(View.GONE);
			}
        } else {
            if (mQwSearchView.getHistoryTitle().getVisibility() == View.GONE) {
				mQwSearchView.getHistoryTitle().setVisibility(View.VISIBLE);
			}
        }

        // The clear button starts hidden. The text watcher shows it when there is input and hides
        // it when the input is empty.
        mEditClearBtn = mQwSearchView.getClearBtn();
        mEditClearBtn.setVisibility(View.GONE);

        String[] s = null;
        try {
            // With no GMU file path, the packaged "gmu" asset folder is listed. Otherwise the path
            // is joined to "gmu" with no separator added, so the configured path has to end with
            // one.
            if(TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
                s = mContext.getAssets().list("gmu");
            }else {
                s = new File(GmuManager.getInstance().getGmuFilePath() + "gmu").list();
            }
            // 存在语音GMU时通过反射接入语音搜索
            for (int i = 0; s != null && i < s.length; i++) {
                if ("voice.gmu".equals(s[i])) {
                    try {
                        voiceClazz = Class
                                .forName("com.wellebex.voicegmu.voice.VoiceManager");
                        startVoiceRecognitionMethod = voiceClazz.getMethod("startVoiceRecognition");
                        stopVoiceRecognitionMethod = voiceClazz.getMethod("stopVoiceRecognition");
                        // The voice manager is built with the context, the search EditText and the
                        // keyboard's voice button, in that order.
                        Constructor voiceManagerConstructor = voiceClazz.getConstructor(Context.class,
                                EditText.class, View.class);
                        mVoiceAction = voiceManagerConstructor.newInstance(mContext,
                                mQwSearchView.getNoMenuEditText(),
                                mQwSearchView.getkeyboardVoiceButton());
                        // Called only after mVoiceAction exists, so the listener has a target to
                        // invoke.
                        addVoiceSearch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mQwSearchView;
    }

    /**
     * Shows the voice entry in the search view and routes its start and stop events to
     * voiceEventListener.
     */
    public void addVoiceSearch() {
        mQwSearchView.addVoiceSearch();
        mQwSearchView.setVoiceEventListener(voiceEventListener);
    }

    /**
     * Both callbacks call the reflected VoiceManager methods on mVoiceAction. They do nothing when
     * voice was never wired, and invocation errors are only printed.
     */
    private QwSearchView.VoiceEventListener voiceEventListener = new QwSearchView.VoiceEventListener() {
        @Override
        public void startVoiceRecognition() {
            if (startVoiceRecognitionMethod != null && mVoiceAction != null) {
                try {
                    startVoiceRecognitionMethod.invoke(mVoiceAction);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void stopVoiceRecognition() {
            if (startVoiceRecognitionMethod != null && mVoiceAction != null) {
                try {
                    stopVoiceRecognitionMethod.invoke(mVoiceAction);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives data-center query replies on the main thread. A reply is used only when
     * mQueryString is null or equals the reply's user info, and true is returned only in that
     * case.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (msg != null) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                ArrayList<Stock> data = dataMessage
                        .getMessageData((ArrayList<Stock>) null);
                if (mQueryString == null || mQueryString
                        .equals(dataMessage.getUserInfo())) {
                    result = true;
                    // Builds and attaches an adapter if none exists yet. Otherwise the reply's
                    // stocks are appended to the list that afterTextChanged emptied.
                    if (mStockSearchAdapter == null) {
                        mStockSearchAdapter = new StockSearchAdapter(
                                mQwSearchView.getContext(), data, mRes, QiiQuoteStockSearchActivity.this);
                        mStockSearchAdapter.setStyle(mGmuConfig.getStyle());
                        mStockSearchAdapter.setConfig(mGmuConfig.getConfig());
                        mQwSearchView.getListView().setAdapter(
                                mStockSearchAdapter);
                    } else {
                        mStockSearchAdapter.addStockDatas(data);
                    }
                }
            }
            return result;
        }
    });

    /**
     * Called from showSearchWindow before the keyboard keys and the query filter are used.
     */
    public void getGumConfig() {
        getFunKey();
        // 获取市场过滤列表
        mMarketFilter = QuoteUtils.getMarketFilterParserToArray(mGmuConfig);
        if (mMarketFilter == null) {
            mMarketFilter = new String[]{"XSHG"};
        }
    }

    /**
     * Copies the "funcKey" entries, in order, into mFuncKeys. A missing key leaves the field null,
     * and an empty array gives length 0, which showSearchWindow skips.
     */
    private void getFunKey() {
        if (mGmuConfig != null) {
            try {
                JSONObject gumConfig = mGmuConfig.getConfig();
                if (gumConfig != null && gumConfig.has("funcKey")) {
                    JSONArray funcKeys = gumConfig.getJSONArray("funcKey");
                    if (funcKeys != null) {
                        int len = funcKeys.length();
                        mFuncKeys = new String[len];
                        for (int k = 0; k < len; k++) {
                            String keys = (String) funcKeys.get(k);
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
     * Each colour is applied only when the style defines it, that is when it is not
     * Integer.MIN_VALUE. With no style at all the view keeps its defaults. It needs mQwSearchView
     * to exist already.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setStockSearchStyle() {
        if (mGmuConfig.getStyle() != null) {
           // 设置整个搜索界面的背景色
            int bgC = GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                    "backgroundColor");
            if (bgC != Integer.MIN_VALUE) {
                mQwSearchView.setBackgroundColor(bgC);
                mQwSearchView.getListView().setBackgroundColor(bgC);
            }

            // 设置条目选中色
            int listSelectedC = GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                    "tableCellHighlightedColor");
            if (listSelectedC != Integer.MIN_VALUE) {
                // The highlight colour for a pressed list row is used as the list's selector.
                ColorDrawable cd = new ColorDrawable();
                cd.setColor(listSelectedC);
                mQwSearchView.getListView().setSelector(cd);
            }

            // 设置条目分割线颜色
            int listSpliteLineC = GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                    "seperatorLineColor");
            if (listSpliteLineC != Integer.MIN_VALUE) {
                ColorDrawable cd = new ColorDrawable();
                cd.setColor(listSpliteLineC);
                mQwSearchView.getListView().setDivider(cd);
                // Gives the divider an explicit height of 1 px.
                mQwSearchView.getListView().setDividerHeight(1);
            }

            // 搜索框的背景色
            int serachBarBgc = GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                    "searchBarBackgroundColor");
            if (serachBarBgc != Integer.MIN_VALUE) {
                // Colours the bar that holds the search input.
                mQwSearchView.getStockSearchInputEtLL().setBackgroundColor(serachBarBgc);
            }

            // 搜索框中的输入控件的背景色
            int editTxtBgc = GmuConfig.getGmuStyleColorValue(mGmuConfig.getStyle(),
                    "inputViewBackgroundColor");
            if (editTxtBgc != Integer.MIN_VALUE) {
                // Both the EditText and its content container get the same colour so the input
                // area looks uniform.
                mQwSearchView.getStockSearchInputEt().setBackgroundColor(editTxtBgc);
                mQwSearchView.getStockSearchEditContent().setBackgroundColor(editTxtBgc);
            }
        }
    }

    /**
     * 设置自选控件的+，-用图
     *
     * @param resIdAdd
     * @param resIdDelete
     */
    public void setSelectedButtonImage(@DrawableRes int resIdAdd, @DrawableRes int resIdDelete) {
        if (mStockSearchAdapter != null) {
            mStockSearchAdapter.setSelectedButtonImage(resIdAdd, resIdDelete);
            // 启用删除自选
            mStockSearchAdapter.setEnableDeleteStock(true);
        }
    }
    /**
     * Empties the list, hides the "recent" title and saves null to the history store, so history
     * is empty on the next visit too.
     */
    public void clearSearchHistory(){
    	if (mStockSearchAdapter != null) {
            mStockSearchAdapter.setStockDatas(null,false);
        }
        if (mQwSearchView.getHistoryTitle().getVisibility() == View.VISIBLE) {
			mQwSearchView.getHistoryTitle().setVisibility(View.GONE);
		}
		SearchUtils.saveRecentlySearchRecord(this, null);
    }
}
