/*
 * Horizontal bar of text tabs. addTab appends an equal-width tab tagged with its index, and
 * setCheckedTab recolours every child by comparing its tag with the given index.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 主页面底部的标签栏：每个标签一个等宽按钮，选中的标签文字变色。
 */
public class TabBarGroup extends LinearLayout {
    public TabBarGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.hlgb_tabbar_background));
    }

    /**
     * 添加一个标签；点击时回调 listener，view 的 tag 为 index。
     */
    public TextView addTab(String title, int index, final OnClickListener listener) {
        TextView tab = new TextView(getContext());
        // The boxed index in the tag is what setCheckedTab compares against, so tabs sharing an
        // index are checked together.
        tab.setTag(index);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hlgb_tab_text_size));
        tab.setTextColor(getResources().getColor(R.color.hlgb_tab_text_normal));
        tab.setOnClickListener(listener);
        // Width 0 with weight 1 splits the bar evenly; for example, four tabs each take a quarter.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    /**
     * 选中 tag 为 index 的标签。
     */
    public void setCheckedTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getResources().getColor(Integer.valueOf(index).equals(child.getTag())
                        ? R.color.hlgb_tab_text_checked : R.color.hlgb_tab_text_normal));
            }
        }
    }
}
