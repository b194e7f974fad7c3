/*
 * Builds one collapsible section of the quote home page: a 36dp title bar with the title and an
 * optional "more" link, above a vertical body. setConfig clears the body and fills it according to
 * display.className. Data setters later fill whichever content exists. Most of them do nothing
 * when their target view or adapter is null, but setFutureData expects the tile adapter made by
 * setDisplayType. The item click listener is kept in a field, so a list built after
 * setOnItemClickListener still receives it. setCustomViewConfig must be called before setConfig
 * for custom content to be used.
 */
package com.wellebex.quotationbase.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.quotationbase.item.TabItem;
import com.wellebex.quotationbase.widget.adapter.QiiQuoteAdapter;
import com.wellebex.quotationbase.widget.adapter.QiiQuoteIndexAdapter;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.widget.QiiQuoteItemWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情首页可收起的一栏：标题行（点标题收起或展开内容；EXPANTITLETYPE 为 1 且配置了 actionPage 时右侧有"更多"）
 * 和内容。内容按 display.className：
 * <ul>
 * <li>HLIndexCollapse 指数格（setIndexRealtimeViewModels），下方一排按钮（setIndexBtnDisplayTxt）；</li>
 * <li>HLFutrueCollapse 期货、基金方块（setDisplayType("futuretiles") 后 setFutureData）；</li>
 * <li>HLHGTBalanceView、HLSGTBalanceView 沪港通、深港通的当日余额（setShOrSz2HkRealtimeViewModels）；</li>
 * <li>其他 displayType 为 "custom" 的由 ICustomViewConfig 建；其余为股票列表（setRealtimeViewModels）。</li>
 * </ul>
 * 列表、指数格和方块都是 AdapterView，点击回调 setOnItemClickListener 的监听。
 */
public class QiiAccordionWidget extends LinearLayout {
    /** 1：标题行显示"更多" */
    public int EXPANTITLETYPE = 1;

    /**
     * After setConfig adds the view from createCustomView to the body, it calls setCustomeView on
     * that same view to fill it.
     */
    public interface ICustomViewConfig {
        View createCustomView(TabItem.WidgetItem widgetItem);

        void setCustomeView(View view, TabItem.WidgetItem widgetItem);
    }

    /**
     * Receives the actionPage of the section's current widget item.
     */
    public interface IOnOpenMoreClickListener {
        void onClick(TabItem.ActionPage actionPage, QiiAccordionWidget widget);
    }

    /**
     * Every index button reports the same display object, so the callback is not told which button
     * was tapped.
     */
    public interface IOnBtnClickListener {
        void onClick(TabItem.Display display, QiiAccordionWidget widget);
    }

    private final TextView mTitle;
    private final TextView mMore;
    private final LinearLayout mBody;
    private TabItem.WidgetItem mWidgetItem;
    private ICustomViewConfig mCustomViewConfig;
    private IOnOpenMoreClickListener mOnOpenMoreClickListener;
    private IOnBtnClickListener mOnBtnClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Points to the AdapterView from the latest setList call, so a later listener change can reach
     * it.
     */
    private AdapterView<?> mList;
    private QiiQuoteAdapter mQuoteAdapter;
    /**
     * Set only in the HLIndexCollapse branch. Until then, setIndexRealtimeViewModels does nothing.
     */
    private QiiQuoteIndexAdapter mIndexAdapter;
    /**
     * Stays null until an index section is configured, and setIndexBtnDisplayTxt checks for that.
     */
    private LinearLayout mIndexButtons;
    /**
     * Holds the balance cells. It is created only for the HLHGTBalanceView and HLSGTBalanceView
     * classes.
     */
    private LinearLayout mBalance;

    public QiiAccordionWidget(Context context, GmuConfig gmuConfig) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(dp(12), 0, dp(12), 0);
        titleBar.setBackgroundColor(0xFFF7F8FA);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setTextColor(0xFF222222);
        mMore = new TextView(context);
        mMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMore.setTextColor(0xFF8A8F99);
        mMore.setText("更多 >");
        mMore.setVisibility(GONE);
        titleBar.addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titleBar.addView(mMore, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mMore.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));
        mBody = new LinearLayout(context);
        mBody.setOrientation(VERTICAL);
        addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body is hidden or shown, so the title bar stays visible and can be
                // tapped again to expand.
                mBody.setVisibility(mBody.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOpenMoreClickListener != null) {
                    // mWidgetItem is assigned in setConfig. The link is visible only when that
                    // item has an actionPage.
                    mOnOpenMoreClickListener.onClick(mWidgetItem.actionPage, QiiAccordionWidget.this);
                }
            }
        });
    }

    public void setCustomViewConfig(ICustomViewConfig config) {
        mCustomViewConfig = config;
    }

    /**
     * 按一栏的配置建标题和内容
     */
    public void setConfig(TabItem.WidgetItem widgetItem) {
        mWidgetItem = widgetItem;
        mTitle.setText(widgetItem.name);
        // EXPANTITLETYPE is read only here, so a change to it takes effect on the next setConfig.
        mMore.setVisibility(EXPANTITLETYPE == 1 && widgetItem.actionPage != null ? VISIBLE : GONE);
        // Each call throws away the previous content, so setConfig can rebuild the same widget for
        // a different section.
        mBody.removeAllViews();
        String className = widgetItem.display.className;
        if ("HLIndexCollapse".equals(className)) {
            mIndexAdapter = new QiiQuoteIndexAdapter(getContext());
            // setList inserts at index 0. The 3-column index grid therefore sits above the button
            // row added next.
            setList(grid(3), mIndexAdapter);
            mIndexButtons = new LinearLayout(getContext());
            mBody.addView(mIndexButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if ("HLFutrueCollapse".equals(className)) {
            // mQuoteAdapter is cleared so that the null check in setDisplayType passes and a new
            // tile grid is built.
            mQuoteAdapter = null;
            setDisplayType("futuretiles");
        } else if ("HLHGTBalanceView".equals(className) || "HLSGTBalanceView".equals(className)) {
            mBalance = new LinearLayout(getContext());
            mBody.addView(mBalance, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if ("custom".equals(widgetItem.display.displayType) && mCustomViewConfig != null) {
            View view = mCustomViewConfig.createCustomView(widgetItem);
            mBody.addView(view);
            mCustomViewConfig.setCustomeView(view, widgetItem);
        } else {
            mQuoteAdapter = new QiiQuoteAdapter(getContext());
            // The list is measured with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest
            // size that fits beside the two mode bits of a MeasureSpec. This lets it report the
            // full height of all its rows.
            ListView list = new ListView(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // 在滚动视图中展开全部行
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                }
            };
            setList(list, mQuoteAdapter);
        }
    }

    /**
     * "futuretiles"：内容为期货、基金方块
     */
    public void setDisplayType(String displayType) {
        // The tile grid is built only while no quote adapter exists. A second call, or a call
        // after a stock list was built, leaves the body unchanged.
        if ("futuretiles".equals(displayType) && mQuoteAdapter == null) {
            // Clears whatever the body held before the grid is added.
            mBody.removeAllViews();
            mQuoteAdapter = new QiiQuoteAdapter(getContext());
            setList(grid(3), mQuoteAdapter);
        }
    }

    private GridView grid(int columns) {
        // Uses the same oversized AT_MOST height as the stock list, so every grid row is laid out.
        GridView grid = new GridView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 在滚动视图中展开全部行
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(columns);
        grid.setHorizontalSpacing(dp(6));
        grid.setVerticalSpacing(dp(6));
        grid.setPadding(dp(6), dp(6), dp(6), dp(6));
        return grid;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setList(AdapterView list, android.widget.ListAdapter adapter) {
        mList = list;
        list.setAdapter(adapter);
        // The stored listener is applied even when it is null, so lists created later pick up
        // whatever was set before.
        list.setOnItemClickListener(mOnItemClickListener);
        // Index 0 places the list above anything already in the body.
        mBody.addView(list, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 指数格下方的按钮文字（为空的不显示）；点按钮回调 IOnBtnClickListener
     */
    public void setIndexBtnDisplayTxt(String[] titles) {
        if (mIndexButtons == null) {
            return;
        }
        mIndexButtons.removeAllViews();
        // titles must be a non-null array. Old buttons are removed first, so each call replaces
        // the whole row.
        for (String title : titles) {
            // Empty titles are skipped. The buttons that remain share the row's width equally,
            // each with weight 1.
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            TextView button = new TextView(getContext());
            button.setText(title);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            button.setTextColor(0xFF1D4E89);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBtnClickListener != null) {
                        mOnBtnClickListener.onClick(mWidgetItem.display, QiiAccordionWidget.this);
                    }
                }
            });
            mIndexButtons.addView(button, new LayoutParams(0, dp(36), 1));
        }
    }

    /**
     * 标题取得焦点（使所在的滚动视图停在顶部）
     */
    public void requestTitleFocus() {
        // The title becomes focusable only when this is called. Before that, it cannot take focus.
        mTitle.setFocusable(true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.requestFocus();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mList != null) {
            // Updates the list that is already built. Lists made later get the listener through
            // setList.
            mList.setOnItemClickListener(listener);
        }
    }

    public void setOnOpenMoreClickListener(IOnOpenMoreClickListener listener) {
        mOnOpenMoreClickListener = listener;
    }

    public void setIOnBtnClickListener(IOnBtnClickListener listener) {
        mOnBtnClickListener = listener;
    }

    /**
     * 方块：isFuture 为期货方块，否则为基金方块
     */
    public void setFutureData(boolean isFuture, ArrayList<HashMap<String, Object>> futureData) {
        // Tiles replace rows because QiiQuoteAdapter switches to tile data once it is set.
        mQuoteAdapter.setFutureData(isFuture, futureData);
    }

    public void setIndexRealtimeViewModels(ArrayList<RealtimeViewModel> viewModels) {
        if (mIndexAdapter != null) {
            // Does nothing unless the section is an index grid.
            mIndexAdapter.setViewModels(viewModels);
        }
    }

    /**
     * 沪深港通额度：每项一格，名称与当日余额
     */
    public void setShOrSz2HkRealtimeViewModels(ArrayList<RealtimeViewModel> viewModels) {
        if (mBalance == null) {
            return;
        }
        mBalance.removeAllViews();
        // All cells are rebuilt on every call. Each one has weight 1, so N items split the width
        // into N equal parts.
        for (RealtimeViewModel viewModel : viewModels) {
            QiiQuoteItemWidget cell = new QiiQuoteItemWidget(getContext(), QiiQuoteItemWidget.TYPE_INDEX);
            // The value shown under "当日余额" comes from getFuturesAmount of each view model.
            cell.setTexts(viewModel.getStock().getStockName(), viewModel.getFuturesAmount(), "当日余额");
            mBalance.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * 股票列表
     *
     * @param sortId 右列显示的字段，空为涨跌幅
     */
    public void setRealtimeViewModels(ArrayList<RealtimeViewModel> viewModels, String sortId) {
        if (mQuoteAdapter != null) {
            // Does nothing when the body has no quote adapter, for example in balance or custom
            // sections.
            mQuoteAdapter.setViewModels(viewModels, sortId);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates the result. For example, 12dp at density 1.5 gives
        // 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
