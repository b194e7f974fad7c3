/*
 * Builds a title bar in code from the hlgb_header resources: a back button and an optional button
 * on the left, a centred title, and an optional button on the right. Pages reach each part through
 * the getters to set text, visibility and click handling.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 页面标题栏：左侧返回按钮与左按钮，居中标题，右侧右按钮。左按钮、右按钮默认隐藏，由页面按需显示。
 */
public class Header extends RelativeLayout {
    private final Button mBackBtn;
    private final TextView mLeftBtn1;
    private final TextView mTitle;
    private final TextView mRightBtn1;

    public Header(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.hlgb_header_background));
        // Horizontal padding of 8 dp, converted to pixels, for each button.
        int padding = GmuUtils.dip2px(context, 8);

        mBackBtn = new Button(context);
        // The id is needed for the RIGHT_OF rule that places the left button next to it.
        mBackBtn.setId(View.generateViewId());
        mBackBtn.setText(R.string.hlgb_back);
        mBackBtn.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        // button returns the same view after styling, so it can be added inline.
        addView(button(mBackBtn, padding), lp);

        mLeftBtn1 = button(new TextView(context), padding);
        mLeftBtn1.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RIGHT_OF, mBackBtn.getId());
        addView(mLeftBtn1, lp);

        mTitle = new TextView(context);
        mTitle.setTextColor(getResources().getColor(R.color.hlgb_header_text));
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX; passing it as sp would scale
        // it twice.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hlgb_header_title_size));
        mTitle.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not in the space between the buttons.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitle, lp);

        mRightBtn1 = button(new TextView(context), padding);
        mRightBtn1.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Anchored to the right edge, independent of the views on the left.
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightBtn1, lp);
    }

    private <T extends TextView> T button(T view, int padding) {
        view.setTextColor(getResources().getColor(R.color.hlgb_header_text));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hlgb_header_button_size));
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public Button getBackBtn() {
        return mBackBtn;
    }

    public TextView getLeftBtn1() {
        return mLeftBtn1;
    }

    public TextView getRightBtn1() {
        return mRightBtn1;
    }
}
