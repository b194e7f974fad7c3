/*
 * Builds a horizontal row of equal-width radio buttons and keeps exactly one of them checked.
 * Every button shares one internal click listener. It checks the clicked button by id, then
 * forwards the click to the caller's listener. The checked state drives each button's text colour
 * and its state-dependent background. The background resource and the click listener are read when
 * a button is added or clicked, so set them before adding buttons.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.wellebex.gmubase.manager.GmuConfig;

import org.json.JSONObject;

/**
 * 标签按钮组：一行等宽的单选按钮，点中的为选中态（选中文字色，底为 setButtonBackgroundResId 的按选中状态变化的图）；
 * 新功能标记为 "true" 的按钮文字右侧带一个小圆点。按钮的 id 即 addButton 给的 id，mButId 为选中按钮的 id
 * （没有选中的按钮时，第一个加入的按钮为选中）。
 */
public class QiiButtonGroup extends LinearLayout {
    /**
     * Public id of the checked button, read and written directly by callers. It stays NO_ID until
     * the first button is added.
     */
    public int mButId = View.NO_ID;
    private int mButtonBackgroundResId;
    private View.OnClickListener mOnButtonClick;

    /**
     * Checks the button first, so the outer listener already sees the new mButId.
     */
    private final View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check(v.getId());
            if (mOnButtonClick != null) {
                mOnButtonClick.onClick(v);
            }
        }
    };

    public QiiButtonGroup(Context context) {
        this(context, null);
    }

    public QiiButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Only read inside addButton, so it affects buttons added after this call and not existing
     * ones.
     */
    public void setButtonBackgroundResId(int resId) {
        mButtonBackgroundResId = resId;
    }

    /**
     * GMU 样式：tabViewBackgroundColor 为按钮组的底色
     */
    public void setGmuStyle(JSONObject style) {
        // Integer.MIN_VALUE means the style has no usable colour, so the current background is
        // kept.
        int color = GmuConfig.getGmuStyleColorValue(style, "tabViewBackgroundColor");
        if (color != Integer.MIN_VALUE) {
            setBackgroundColor(color);
        }
    }

    public void setOnButtonClick(View.OnClickListener listener) {
        mOnButtonClick = listener;
    }

    public void addButton(String text, int id, int styleRes, int checkedColor, int normalColor, String newFlag) {
        // Uses the id as the tab index, so the button's tag equals its id.
        addButton(text, id, styleRes, checkedColor, normalColor, id, newFlag);
    }

    /**
     * @param index   按钮对应的标签页序号，存为按钮的 tag
     * @param newFlag "true" 时带新功能标记
     */
    public void addButton(String text, int id, int styleRes, int checkedColor, int normalColor, int index, String newFlag) {
        RadioButton button = new RadioButton(getContext());
        button.setTextAppearance(getContext(), styleRes);
        // Removes the radio circle so that only the text and background show.
        button.setButtonDrawable(null);
        button.setId(id);
        button.setTag(index);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setMinHeight(dp(40));
        // The checked state is listed first because the first matching state set wins; the empty
        // set matches every state and supplies the normal colour.
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{checkedColor, normalColor}));
        if (mButtonBackgroundResId != 0) {
            button.setBackgroundResource(mButtonBackgroundResId);
        }
        // Only the exact string "true" adds the dot; null or any other value adds nothing.
        if ("true".equals(newFlag)) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            int size = dp(6);
            dot.setSize(size, size);
            // The dot sits to the right of the text, using its 6dp intrinsic size as bounds.
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
            button.setCompoundDrawablePadding(dp(2));
        }
        button.setOnClickListener(mButtonClick);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // For the first button, mButId is NO_ID and findViewById returns null, so the new button
        // becomes checked. Later buttons keep the existing selection, and re-running check leaves
        // the new button unchecked.
        check(findViewById(mButId) == null ? id : mButId);
    }

    /**
     * Casts every child to RadioButton, so only views added through addButton may be children.
     */
    private void check(int id) {
        mButId = id;
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(getChildAt(i).getId() == id);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
