/*
 * Shows a row of chart-type tabs on a stock quote screen inside a Weex page, and reports each tab
 * tap to the page as an "hsclick" event with a chartType key. initComponentHostView creates the
 * tab bar, loads the "stock_detail" GMU config once, and turns its style settings into flag and
 * color fields. Each rebuild then reads these fields. The tabs are built only when both stockcode
 * and codetype have been set. stockQuoteChartInit picks the first quoteChart config entry whose
 * markets match the code type, first by exact match and then by prefix. It adds one tab per listed
 * chart, plus an optional minutes tab whose drop-down list is built on first tap.
 */
package com.wellebex.jsnquotation.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.jsnquotation.R;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.widget.QiiButtonGroupHasBG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxQuoteBarComponent extends WXComponent {
    /**
     * Host view returned to Weex; every tab is added to it, and it is cleared at the start of each
     * rebuild.
     */
    private QiiButtonGroupHasBG mQuoteBar;
    /**
     * Holds the code, code type and name passed in as properties; the code type decides which
     * quoteChart entry is used.
     */
    private Stock mStock;
    /**
     * Set true only when the style's tabMenuStyle equals "underline"; then the selected tab uses
     * customTabMenuColorValue as its color instead of the rounded fill.
     */
    private Boolean isUseCustomTabMenuStyle = false;
    /**
     * Set true by tabViewSelectedTextColor under the underline style, or by
     * tabViewSelectedLineColor under any style.
     */
    private Boolean isUseCustomTabMenuColor = false; //是否使用用户配置的选中文字色 默认false 使用默认黑色的#000000 ;true 为使用用户配置色
    /**
     * Selected color string for the underline style; it is parsed again on every rebuild, and a
     * string that cannot be parsed falls back to a resource or "#000000".
     */
    private String customTabMenuColorValue = "#000000";
    /**
     * Fill color string for the rounded selected-tab background, taken from
     * tabViewSelectedLineColor; a string that cannot be parsed gives "#000000".
     */
    private String customTabMenuColorValue2 = "#000000";
    /**
     * Parsed once by getGmuCfg and reused; it stays null if parsing returned null, and then no
     * style or quoteChart config is applied.
     */
    private GmuConfig mGmuConfig;
    private JSONObject mGmuStyleObj;
    /**
     * The config's "quoteChart" array; if a later read finds no such key, the earlier value is
     * kept.
     */
    private JSONArray mGumQuoteChartArray;
    /**
     * The extraChart array of the matched entry; activeKLineMinutes searches its text to decide
     * which minute options to list.
     */
    private JSONArray mKLineMinutes;
    /**
     * 分时k弹框
     */
    protected ListView mKLineMinutesListView;
    /**
     * Set to null by handleMinutesKLine on each rebuild, so the next tap on the minutes tab builds
     * it again with the current options.
     */
    protected PopupWindow mKLineMinutesPopupWindow;

    public WxQuoteBarComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        Log.e("WxQuoteBarComponent", "initComponentHostView begin");
        // The tab bar must exist before initGmu runs, because initGmu may call setGradientDrawable
        // on it.
        mStock = new Stock();
        mQuoteBar = new QiiButtonGroupHasBG(context);
        mQuoteBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        // getGmuCfg must run first: initGmu only reads style when mGmuConfig is non-null.
        getGmuCfg();
        initGmu();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v, v.getId());
            }
        };
        // The custom tab menu mode is decided once, here; style is not read again later.
        if (isUseCustomTabMenuStyle == true) {
            mQuoteBar.setCustomTabMenuStyleEffective(true);
        }
        // One listener serves every tab, and onViewClick tells them apart by view id.
        mQuoteBar.setOnButtonClick(onClickListener);
        Log.e("WxQuoteBarComponent", "initComponentHostView end");
        return mQuoteBar;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        Log.e("WxQuoteBarComponent", "setProperty, key=" + key);
        // Keys match case-insensitively. A null value is ignored but still counts as handled,
        // because the method returns true.
        switch (key.toLowerCase()) {
            case "stockcode":
                String vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    mStock.setStockCode(vaule);
                    // Setting the code or the code type each calls initData, so a page that sets
                    // both may rebuild the tabs twice.
                    initData();
                }
                break;
            case "codetype":
                vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    mStock.setCodeType(vaule);
                    initData();
                }
                break;
            case "stockname":
                vaule = WXUtils.getString(param, null);
                if (vaule != null) {
                    // The name is stored without a rebuild, since it plays no part in choosing
                    // tabs.
                    mStock.setStockName(vaule);
                }
                break;
            default:
                // Keys not listed here are passed to the base Weex component.
                return super.setProperty(key, param);
        }
        return true;
    }

    /**
     * Maps the tapped tab's id to an upper-case chartType key and fires it. The minutes tab fires
     * nothing here; it opens the drop-down, and a choice made there fires the event.
     */
    protected void onViewClick(View view, int id) {
        final int id2;
        id2 = view.getId();

        Log.d("WxQuoteBarComponent", "onViewClick, id=" + id2);

        if (R.id.hlsdg_qii_bar_kline_period_day_button == id2) {
            sendClickEvent("KLINEDAY");
        } else if (R.id.hlsdg_qii_bar_kline_period_week_button == id2) {
            sendClickEvent("KLINEWEEK");
        } else if (R.id.hlsdg_qii_bar_kline_period_month_button == id2) {
            sendClickEvent("KLINEMONTH");
        } else if (R.id.hlsdg_qii_bar_trend_button == id2) {
            sendClickEvent("TRENDLINE");
        } else if (R.id.hlsdg_qii_bar_5daytrend_button == id2) {
            sendClickEvent("TRENDLINE5DAY");
        } else if (R.id.hlsdg_qii_bar_kline_period_minutes_button == id2) {
            // The drop-down is built on first use, and again after a rebuild has reset it to null.
            if (mKLineMinutesPopupWindow == null) {
                activeKLineMinutes();
            }
            // Tapping while the drop-down is showing does not open it again. When it opens, the
            // arrow turns to the up arrow and the list drops below the tab's text, offset by -6
            // and 16 pixels.
            if (!mKLineMinutesPopupWindow.isShowing()) {
                TextView vv = mQuoteBar.getButtonTextView(id2);
                changeIcon(vv, 1);
                if (getContext() != null) {
                    mKLineMinutesPopupWindow.showAsDropDown(vv, -6, 16);
                }
            }
        }
         else if (R.id.hlsdg_qii_bar_fund_net_worth_button == id2) {
            sendClickEvent("NETVALUE");
        } else if (R.id.hlsdg_qii_bar_level2_button == id2) {
        }

        //非分时k的其它点击 分享k的画黑色下箭头 分时k的等退出界面的时候再改色
        if (id2 != R.id.hlsdg_qii_bar_kline_period_minutes_button) {
            TextView textView = mQuoteBar.getButtonTextView(R.id.hlsdg_qii_bar_kline_period_minutes_button);
            if (textView != null) {
                // Any tap on another tab also clears the bar's pop-down item click flag, which is
                // set again only when a drop-down item is chosen.
                changeIcon(textView, 2);
                mQuoteBar.setIsPopDownItemClick(false);
            }
        }
    }


    /**
     * 修改文字右侧弹框图标 0 为drawable白色下箭头, 1 为drawable白色上,2 drawable为黑下箭头
     *
     * @param textView
     * @param mode
     */
    public void changeIcon(TextView textView, int mode) {
        Drawable drawable = null;
        if (mode == 0) {
            drawable = getContext().getResources().getDrawable(R.drawable.hljsq_trendwhitearrowdown);
        } else if (mode == 1) {
            drawable = getContext().getResources().getDrawable(R.drawable.hljsq_trendwhitearrowup);
        } else if (mode == 2) {
            drawable = getContext().getResources().getDrawable(R.drawable.hljsq_trendblackarrowdown);
        }
        drawable.setBounds(0, 0, 2, 2);
        textView.setCompoundDrawablePadding(6);
        //图标在右边
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void initData() {
        // The tabs are built only when both the code and the code type are non-null, so properties
        // may arrive in either order.
        if ((mStock.getStockCode() != null)) {
            if (mStock.getCodeType() != null)
                stockQuoteChartInit();
        }
    }

    private GmuConfig getGmuCfg() {
        if (mGmuConfig == null) {
            // Parsed only on the first call; later calls return the cached object, even if it is
            // null.
            mGmuConfig = GmuManager.getInstance().parseGmuConfig("stock_detail", null, null);
        }
        return mGmuConfig;
    }

    /**
     * Under the underline style this reads the selected text color. Any style with
     * tabViewSelectedLineColor gets a rounded background of that color with a 14 dp radius. A
     * JSONException is logged and leaves the flags as set so far.
     */
    private void initGmu() {
        if (mGmuConfig != null) {
            mGmuStyleObj = mGmuConfig.getStyle();
        }
        if (mGmuStyleObj != null) {
            GradientDrawable gradientDrawable;
            if (mGmuStyleObj.has("tabMenuStyle")) {
                try {
                    if (mGmuStyleObj.getString("tabMenuStyle").equals("underline")) {//如果使用自定义风格
                        isUseCustomTabMenuStyle = true;
                        if (mGmuStyleObj.has("tabViewSelectedTextColor")) {
                            isUseCustomTabMenuColor = true;
                            customTabMenuColorValue = mGmuStyleObj.getString("tabViewSelectedTextColor");
                        }
                    } else if (mGmuStyleObj.has("tabViewSelectedLineColor")) {
                        isUseCustomTabMenuColor = true;
                        customTabMenuColorValue2 = mGmuStyleObj.getString("tabViewSelectedLineColor");
                        gradientDrawable = new GradientDrawable();
                        // dip2px turns 14 dp into pixels for the current screen density.
                        gradientDrawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));//设置圆角半径
                        try {
                            // Color.parseColor throws IllegalArgumentException on a bad string; it
                            // is caught here so a bad config still gives a black fill.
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
            // Runs whatever tabMenuStyle says, including underline, so a line color given in
            // config is always applied to the bar.
            try {
                if (mGmuStyleObj.has("tabViewSelectedLineColor")) {
                    isUseCustomTabMenuColor = true;
                    customTabMenuColorValue2 = mGmuStyleObj.getString("tabViewSelectedLineColor");
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));//设置圆角半径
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

    /**
     * This is called again on every stockcode or codetype change once both are set. Each call
     * removes the earlier buttons before adding them through addButton.
     */
    private void stockQuoteChartInit() {
        // Clears the old tabs first, so a second code or code type change does not duplicate them.
        mQuoteBar.removeAllViews();
        if (mGmuConfig != null) {
            JSONObject gmuConfigObj = mGmuConfig.getConfig();
            if (gmuConfigObj != null) {
                try {
                    if (gmuConfigObj.has("quoteChart")) {
                        mGumQuoteChartArray = gmuConfigObj.getJSONArray("quoteChart");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a quoteChart array, an empty key adds the four default tabs.
        if (mGumQuoteChartArray == null) {
            showStockQuoteChartValue("");
        } else {
            boolean isExist = false;
            int len = mGumQuoteChartArray.length();
            JSONObject gmuCfgItemEntry;
            try {
                // The first pass matches markets exactly and the second by prefix, so an exact
                // entry wins over a prefix entry listed before it. Only the first matching entry
                // is used.
                for (int chItem = 0; chItem < len; chItem++) {
                    // A non-object element, or an entry missing "markets", throws. The exception
                    // is logged, and if no entry had matched yet, the default tabs are shown
                    // below.
                    gmuCfgItemEntry = (JSONObject) mGumQuoteChartArray.get(chItem);
                    JSONArray quoteChartMarket = gmuCfgItemEntry.getJSONArray("markets");
                    if (checkQuoteMarketExist(quoteChartMarket, true)) {
                        isExist = true;
                        filter(gmuCfgItemEntry);
                        break;
                    }
                }
                if (!isExist) {
                    for (int i = 0; i < len; i++) {
                        gmuCfgItemEntry = (JSONObject) mGumQuoteChartArray.get(i);
                        JSONArray quoteChartJsonArray = gmuCfgItemEntry.getJSONArray("markets");
                        if (checkQuoteMarketExist(quoteChartJsonArray, false)) {
                            isExist = true;
                            filter(gmuCfgItemEntry);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no entry matches, or when an exception stopped the search before a
            // match.
            if (!isExist) {
                showStockQuoteChartValue("");
            }
        }
    }

    /**
     * Adds one tab per chart key, in config order, then the minutes tab last when the entry has
     * both extraTitle and extraChart. getJSONArray throws if "chart" is missing, and the caller
     * logs it.
     */
    private void filter(final JSONObject gmuCfgItemEntry) throws JSONException {
        String charts;
        int chartItem;
        JSONArray quoteChartChart = gmuCfgItemEntry.getJSONArray("chart");
        if (quoteChartChart != null) {
            int length = quoteChartChart.length();
            for (chartItem = 0; chartItem < length; chartItem++) {
                // Each chart element must be a string; a key not known to showStockQuoteChartValue
                // adds no tab.
                charts = (String) quoteChartChart.get(chartItem);
                showStockQuoteChartValue(charts);
            }
        }
        if (gmuCfgItemEntry.has("extraTitle") && gmuCfgItemEntry.has("extraChart")) {
            handleMinutesKLine(gmuCfgItemEntry.getString("extraTitle"), gmuCfgItemEntry.getJSONArray("extraChart"));
        }
    }

    /**
     * Works out the colors again on every call. The underline style with a text color uses that
     * color for the selected tab. Other styles reset the bar's rounded fill from
     * customTabMenuColorValue2. Keys are compared ignoring case, and an empty key adds trend, day,
     * week and month tabs.
     */
    private void showStockQuoteChartValue(String key) {
        int tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
        int tabviewTvBgC = getContext().getResources().getColor(R.color.hljsq_app_navi_bar_font_color);
        if (mGmuStyleObj != null) {
        }
        if (isUseCustomTabMenuStyle == true && isUseCustomTabMenuColor == true) {
            try {
                tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
            } catch (Exception e) {
                tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
            }
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));//设置圆角半径
            try {
                gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
            } catch (Exception e) {
                gradientDrawable.setColor(Color.parseColor("#000000"));
            }
            mQuoteBar.setGradientDrawable(gradientDrawable);
        }
        if (TextUtils.isEmpty(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_trend, R.id.hlsdg_qii_bar_trend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_day, R.id.hlsdg_qii_bar_kline_period_day_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_week, R.id.hlsdg_qii_bar_kline_period_week_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_month, R.id.hlsdg_qii_bar_kline_period_month_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

        } else if ("TrendLine".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_trend, R.id.hlsdg_qii_bar_trend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("TRENDLINE5DAY".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_5daytrend, R.id.hlsdg_qii_bar_5daytrend_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("KLineDay".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_day, R.id.hlsdg_qii_bar_kline_period_day_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);

        } else if ("KLineWeek".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_week, R.id.hlsdg_qii_bar_kline_period_week_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("KLineMonth".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_kline_period_month, R.id.hlsdg_qii_bar_kline_period_month_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        } else if ("NetValue".equalsIgnoreCase(key)) {
            mQuoteBar.addButton(R.string.hljsq_qii_fund_net_worth, R.id.hlsdg_qii_bar_fund_net_worth_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        }
        // Integer.MIN_VALUE is treated as no configured background color, so the bar keeps its
        // current one.
        int tabviewBgC = GmuConfig.getGmuStyleColorValue(mGmuStyleObj, "tabViewBackgroundColor");
        if (tabviewBgC != Integer.MIN_VALUE) {
            mQuoteBar.setTabBackgroundColor(tabviewBgC);
        }
    }

    /**
     * Replaces the minute options and drops any old drop-down so the next tap rebuilds it. Then it
     * adds the minutes tab with the config title and marks it as the bar's pop-down tab. Here a
     * selected color that cannot be parsed falls back to "#000000", not to the white resource.
     */
    public void handleMinutesKLine(String title, JSONArray valueSJsonArray) {
        mKLineMinutes = valueSJsonArray;
        mKLineMinutesPopupWindow = null;
        int tabviewTvSelectBgC = getContext().getResources().getColor(R.color.hljsq_white_c);
        int tabviewTvBgC = getContext().getResources().getColor(R.color.hljsq_app_navi_bar_font_color);
        if (mGmuStyleObj != null) {
        }
        if (isUseCustomTabMenuStyle == true && isUseCustomTabMenuColor == true) {
            try {
                tabviewTvSelectBgC = Color.parseColor(customTabMenuColorValue);
            } catch (Exception e) {
                tabviewTvSelectBgC = Color.parseColor("#000000");
            }
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(GmuUtils.dip2px(getContext(), 14));//设置圆角半径
            try {
                gradientDrawable.setColor(Color.parseColor(customTabMenuColorValue2));
            } catch (Exception e) {
                gradientDrawable.setColor(Color.parseColor("#000000"));
            }
            mQuoteBar.setGradientDrawable(gradientDrawable);
        }
        mQuoteBar.addButton(title, R.id.hlsdg_qii_bar_kline_period_minutes_button, R.style.hljsq_qii_quote_bar_nomal_value, tabviewTvSelectBgC, tabviewTvBgC);
        mQuoteBar.setHasPopDownEffectIndex(R.id.hlsdg_qii_bar_kline_period_minutes_button);
    }

    /**
     * 检查用户配置是否有该市场的节点
     *
     * @param markets      用户配置的各个市场
     * @param optimization 是否精确匹配市场  true 精确匹配,此时需确保用户配置的是纯列表格式例如["XSHG.RFQ", "XSHE.RFQ", "XSGE"] false 非精确匹配,模糊配置 例如["SZ", "SS"]
     * @return true 含该市场  false 不含此市场
     * @throws JSONException
     */
    private boolean checkQuoteMarketExist(JSONArray markets, boolean optimization) throws JSONException {
        boolean z = false;
        if (markets != null) {
            String quoteMarket;
            int len = markets.length();
            String codeType = mStock.getCodeType();
            if (codeType.equals("SS")) {
                codeType = "XSHG";
            } else if (codeType.equals("SZ")) {
                codeType = "XSHE";
            }
            for (int marketItem = 0; marketItem < len; marketItem++) {
                quoteMarket = (String) markets.get(marketItem);
                quoteMarket = quoteMarket.toUpperCase();
                if (optimization) {
                    // The cut is stored back into codeType, so later entries in the loop are
                    // compared with the two-part form.
                    String[] values = codeType.split("\\.");
                    if (values.length >= 3) {
                        codeType = values[0] + "." + values[1];
                    }
                    if (!TextUtils.isEmpty(quoteMarket) && codeType.equalsIgnoreCase(quoteMarket)) {
                        z = true;
                        break;
                    }
                } else if (!TextUtils.isEmpty(quoteMarket) && codeType.startsWith(quoteMarket)) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    /**
     * 分时k
     */
    private void activeKLineMinutes() {
        if (mKLineMinutesPopupWindow == null) {
            mKLineMinutesListView = new ListView(getContext());
            // The list is 58 dp wide with 1 pixel dividers, and sits on a white rounded background
            // with a 2 pixel border.
            mKLineMinutesListView.setLayoutParams(new ViewGroup.LayoutParams(GmuUtils.dip2px(getContext(), 58), ViewGroup.LayoutParams.WRAP_CONTENT));
            mKLineMinutesListView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
            mKLineMinutesListView.setDividerHeight(1);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, Color.parseColor("#cccccc"));
            gradientDrawable.setCornerRadius(6);
            gradientDrawable.setColor(Color.parseColor("#ffffff"));
            mKLineMinutesListView.setBackgroundDrawable(gradientDrawable);
            ArrayList<String> list = new ArrayList<>();
            if (mKLineMinutes.length() != 0) {
                String value = mKLineMinutes.toString();
                if (value.contains("KLINE1MIN") || value.contains("kline1min")) {
                    list.add("1分");
                }
                if (value.contains("KLINE5MIN") || value.contains("kline5min")) {
                    list.add("5分");
                }
                if (value.contains("KLINE15MIN") || value.contains("kline15min")) {
                    list.add("15分");
                }
                if (value.contains("KLINE30MIN") || value.contains("kline30min")) {
                    list.add("30分");
                }
                if (value.contains("KLINE60MIN") || value.contains("kline60min")) {
                    list.add("60分");
                }
            }
            final KLineMinutesAdapter mKLineMinutesAdapter = new KLineMinutesAdapter(getContext(), list);
            mKLineMinutesListView.setAdapter(mKLineMinutesAdapter);
            // The popup is 48 dp wide. It is focusable and touchable outside, with a background
            // drawable set, so a tap outside it closes it.
            mKLineMinutesPopupWindow = new PopupWindow(mKLineMinutesListView, GmuUtils.dip2px(getContext(), 48), ViewGroup.LayoutParams.WRAP_CONTENT);
            mKLineMinutesPopupWindow.setFocusable(true);
            mKLineMinutesPopupWindow.setOutsideTouchable(true);
            mKLineMinutesPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mKLineMinutesPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //如果非分时k点击过再更换色
                    TextView temp = mQuoteBar.getButtonTextView(R.id.hlsdg_qii_bar_kline_period_minutes_button);
                    // On close, the arrow goes back to black-down only while the tab text still
                    // equals the default minutes label string.
                    if (temp.getText().toString().equals(getContext().getResources().getString(R.string.hljsq_qii_kline_period_minutes))) {
                        changeIcon(temp, 2);
                    }
                }
            });
            mKLineMinutesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Closes first, which runs the dismiss listener, then sets the pop-down flag
                    // and maps the chosen label back to its upper-case chart key.
                    mKLineMinutesPopupWindow.dismiss();
                    mQuoteBar.setIsPopDownItemClick(true);
                    String value = (String) mKLineMinutesAdapter.getItem(i);
                    if (value.equals("1分")) {
                        sendClickEvent("KLINE1MIN");
                    } else if (value.equals("5分")) {
                        sendClickEvent("KLINE5MIN");
                    } else if (value.equals("15分")) {
                        sendClickEvent("KLINE15MIN");
                    } else if (value.equals("30分")) {
                        sendClickEvent("KLINE30MIN");
                    } else if (value.equals("60分")) {
                        sendClickEvent("KLINE60MIN");
                    }
                }
            });
        }
    }

    /**
     * The page receives an "hsclick" event whose params hold one entry, chartType, set to the
     * given key.
     */
    private void sendClickEvent(String key) {
        Log.d("WxQuoteBarComponent", "sendClickEvent key="+key);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chartType", key);
        fireEvent("hsclick", params);
    }

    /**
     * Lists the minute labels in order, using each row's position as its id.
     */
    private class KLineMinutesAdapter extends BaseAdapter {
        private ArrayList<String> datalist;
        private Context mContext;

        public KLineMinutesAdapter(Context context, ArrayList<String> datalist) {
            this.datalist = datalist;
            mContext = context;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A pressed and enabled row shows the highlight color, and every other state shows a
         * transparent drawable. The empty state set is added last, since StateListDrawable uses
         * the first set that matches.
         */
        StateListDrawable createSelector() {
            int highLightColor = Color.parseColor("#f2f2f2");
            int normalColor = Color.parseColor("#00ffffff");
            StateListDrawable colorStateList = new StateListDrawable();//背景选择器
            ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
            ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);
            colorStateList.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, highLightDrawable);
            colorStateList.addState(new int[]{android.R.attr.state_enabled}, normalColorDrawable);
            colorStateList.addState(new int[]{}, normalColorDrawable);
            return colorStateList;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A row view handed back by the list is reused; a new one is inflated only when
                // none is given.
                view = View.inflate(mContext, R.layout.hljsq_quote_stock_kline_totalminutes_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(datalist.get(i));
            // Each row gets its own selector, because a drawable's pressed state belongs to the
            // view it is set on.
            view.setBackgroundDrawable(createSelector());
            return view;
        }
    }
}
