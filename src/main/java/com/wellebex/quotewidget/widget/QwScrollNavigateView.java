/*
 * Tab bar built from a list of RankHeader items, which scrolls horizontally when scrolling is
 * enabled. The caller sets the headers and the listener, then calls buildScrollNavigateView. That
 * creates one vertical tab per header, a title over a 2dp line, and selects the first tab. All
 * colouring happens in showSelection, which repaints every tab from mSelected, mUnderlineStyle and
 * the colour fields, so the style and colour setters call it again. A tab click updates mSelected
 * and passes that header's tag to CommonColumnHeaderListener.loadData.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.item.RankHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签栏：每个 RankHeader 一个标签（标题为 title，点击时把它的 tag 交给 CommonColumnHeaderListener.loadData），
 * 开始时选中第一个。默认为按钮样式（选中的标签填底色、白字）；setCustomTabMenuStyleEffectiv(true) 后为下划线样式
 * （选中的标签文字和下划线着选中色）。setScroll(true) 时标签按文字宽度排开、可横向滚动，否则平分宽度。
 */
public class QwScrollNavigateView extends HorizontalScrollView {
    public interface CommonColumnHeaderListener {
        void loadData(String index);
    }

    private final LinearLayout mTabLayout;
    private String mType;
    /**
     * Never null, because setColumnHeader swaps null for an empty list. It holds the caller's list
     * itself, and tab titles and click tags are read from it by index.
     */
    private List<RankHeader> mColumnHeaders = new ArrayList<RankHeader>();
    private CommonColumnHeaderListener mListener;
    private boolean mScroll;
    private boolean mUnderlineStyle;
    /**
     * Integer.MIN_VALUE means no override was set; showSelection then falls back to the header's
     * own selected colour or the resource default.
     */
    private int mUnderlineColor = Integer.MIN_VALUE;
    /**
     * Index of the selected tab; buildScrollNavigateView and resetBigPic set it back to 0.
     */
    private int mSelected;

    public QwScrollNavigateView(Context context) {
        this(context, null);
    }

    public QwScrollNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the tab row to at least the bar's width, so equal-weight tabs
        // fill the bar when scrolling is off.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 标签栏的类型；行情排行用的是 "complex_column_header"（标签来自 RankHeader 的 title 与 tag）
     */
    public void setType(String type) {
        mType = type;
    }

    public void setColumnHeader(List<RankHeader> headers) {
        mColumnHeaders = headers == null ? new ArrayList<RankHeader>() : headers;
    }

    public void setCommonColumnHeaderListener(CommonColumnHeaderListener listener) {
        mListener = listener;
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
        // Tabs that already exist get new params, so switching mode after building takes effect.
        // Before building there are no tabs, and build uses the current mode anyway.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setCustomTabMenuStyleEffectiv(boolean underline) {
        mUnderlineStyle = underline;
        showSelection();
    }

    /**
     * 选中标记回到第一个标签
     */
    public void resetBigPic() {
        // Only moves the highlight and the scroll position; the listener is not called.
        mSelected = 0;
        showSelection();
        scrollTo(0, 0);
    }

    /**
     * 下划线样式的选中色，"#rrggbb"
     */
    public void setCustomTabMenuColorValue(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. A parsed
        // colour overrides every header's selected colour.
        mUnderlineColor = Color.parseColor(color);
        showSelection();
    }

    /**
     * 按 setColumnHeader 的表头建标签
     */
    public void buildScrollNavigateView() {
        // Rebuilding discards the old tabs and their click listeners and starts again from the
        // first tab.
        mTabLayout.removeAllViews();
        mSelected = 0;
        for (int i = 0; i < mColumnHeaders.size(); i++) {
            // Final copy of the loop index, captured by the click listener below.
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(mColumnHeaders.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = dp(14);
            title.setPadding(padding, 0, padding, 0);
            // The title takes all height except the fixed 2dp line below it, which serves as the
            // underline.
            tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            tab.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected still calls loadData again.
                    mSelected = index;
                    showSelection();
                    if (mListener != null) {
                        mListener.loadData(mColumnHeaders.get(index).getTag());
                    }
                }
            });
            mTabLayout.addView(tab, tabLayoutParams());
        }
        showSelection();
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // In scroll mode each tab wraps its title plus 14dp padding per side; otherwise every tab
        // gets weight 1, an equal share of the width.
        return mScroll ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }

    private int dp(int dp) {
        // Converts dp to pixels, truncating: at density 3, dp(14) gives 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void showSelection() {
        int normal = getResources().getColor(R.color.hlqw_navigate_text);
        int selected = getResources().getColor(R.color.hlqw_navigate_selected);
        // Bounded by both counts, so if the header list grows or shrinks after building, only tabs
        // with a matching header are repainted.
        for (int i = 0; i < mTabLayout.getChildCount() && i < mColumnHeaders.size(); i++) {
            RankHeader header = mColumnHeaders.get(i);
            LinearLayout tab = (LinearLayout) mTabLayout.getChildAt(i);
            TextView title = (TextView) tab.getChildAt(0);
            View line = tab.getChildAt(1);
            // A header font colour of 0 or Integer.MIN_VALUE counts as unset, and the resource
            // colour is used instead.
            int textColor = header.getHeadFontColor() == Integer.MIN_VALUE || header.getHeadFontColor() == 0
                    ? normal : header.getHeadFontColor();
            // Precedence runs from the custom colour, to the header's selected colour, to the
            // resource default. For example, without setCustomTabMenuColorValue, a header whose
            // selected colour is MIN_VALUE uses hlqw_navigate_selected.
            int selectedColor = mUnderlineColor != Integer.MIN_VALUE ? mUnderlineColor
                    : header.getSelectedFontColor() != Integer.MIN_VALUE ? header.getSelectedFontColor() : selected;
            boolean isSelected = i == mSelected;
            // Underline style colours the selected title and its line. Button style fills the
            // selected tab and shows white text, with the line always transparent.
            if (mUnderlineStyle) {
                tab.setBackgroundColor(Color.TRANSPARENT);
                title.setTextColor(isSelected ? selectedColor : textColor);
                line.setBackgroundColor(isSelected ? selectedColor : Color.TRANSPARENT);
            } else {
                tab.setBackgroundColor(isSelected ? selectedColor : Color.TRANSPARENT);
                title.setTextColor(isSelected ? Color.WHITE : textColor);
                line.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
