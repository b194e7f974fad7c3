/*
 * Builds a horizontal row of equal-width text buttons and highlights the selected one. The
 * highlight is the selected text colour plus either a copy of the given gradient block or, in
 * custom style, an underline drawn in dispatchDraw. A shared click listener selects the clicked
 * button and then forwards the click. The one exception is the pop-down button: it becomes
 * selected only through setIsPopDownItemClick. Every style setter and every selection change calls
 * refresh, which restyles all children.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签按钮组：一行等宽的文字按钮，点中的按钮为选中态（选中文字色，底为 setGradientDrawable 的色块；
 * 自定义风格时为同色下划线）。弹框按钮（setHasPopDownEffectIndex）点开时不选中，
 * 选了弹框中的一项（setIsPopDownItemClick(true)）才选中。按钮的 id 即 addButton 给的 id。
 */
public class QiiButtonGroupHasBG extends LinearLayout {
    private View.OnClickListener mOnButtonClick;
    private boolean mCustomTabMenuStyle;
    private GradientDrawable mGradientDrawable;
    /**
     * Id of the highlighted button, or NO_ID before any eligible button is added.
     */
    private int mSelectedId = View.NO_ID;
    /**
     * The pop-down button never becomes selected by a click alone.
     */
    private int mPopDownId = View.NO_ID;
    private final Paint mUnderlinePaint = new Paint();

    /**
     * A pop-down click still reaches the outer listener, so the caller can open the pop-down, but
     * the selection is left unchanged.
     */
    private final View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != mPopDownId) {
                select(v.getId());
            }
            if (mOnButtonClick != null) {
                mOnButtonClick.onClick(v);
            }
        }
    };

    public QiiButtonGroupHasBG(Context context) {
        this(context, null);
    }

    public QiiButtonGroupHasBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
    }

    /** 自定义风格：选中按钮下划线，不用色块 */
    public void setCustomTabMenuStyleEffective(boolean effective) {
        mCustomTabMenuStyle = effective;
        refresh();
    }

    public void setOnButtonClick(View.OnClickListener listener) {
        mOnButtonClick = listener;
    }

    /** 选中按钮的底 */
    public void setGradientDrawable(GradientDrawable drawable) {
        mGradientDrawable = drawable;
        refresh();
    }

    public void addButton(int strRes, int id, int styleRes, int selTextColor, int textColor) {
        addButton(getContext().getString(strRes), id, styleRes, selTextColor, textColor);
    }

    public void addButton(String text, int id, int styleRes, int selTextColor, int textColor) {
        TextView button = new TextView(getContext());
        button.setTextAppearance(getContext(), styleRes);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        int padding = dp(4);
        button.setPadding(padding, padding, padding, padding);
        // Stores the selected and normal text colours as the tag. refresh and dispatchDraw read
        // them back, so callers must not replace this tag.
        button.setTag(new int[]{selTextColor, textColor});
        button.setOnClickListener(mButtonClick);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(padding, padding, padding, padding);
        addView(button, params);
        // The first added button that is not the pop-down button becomes selected.
        // setHasPopDownEffectIndex must therefore run before addButton for the pop-down button to
        // be skipped.
        if (findViewById(mSelectedId) == null && id != mPopDownId) {
            mSelectedId = id;
        }
        refresh();
    }

    public TextView getButtonTextView(int id) {
        View view = findViewById(id);
        // Returns null when the id is not found or does not belong to a TextView.
        return view instanceof TextView ? (TextView) view : null;
    }

    /** 弹框中选了一项：弹框按钮选中 */
    public void setIsPopDownItemClick(boolean itemClick) {
        // A false argument, or no pop-down id having been set, leaves the selection unchanged.
        if (itemClick && mPopDownId != View.NO_ID) {
            select(mPopDownId);
        }
    }

    /** 点开弹框的按钮 id */
    public void setHasPopDownEffectIndex(int id) {
        mPopDownId = id;
    }

    public void setTabBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** 点第 index 个按钮 */
    public void selectTabItem(int index) {
        // An out-of-range index gives null and does nothing. Otherwise performClick runs the
        // shared listener, so the pop-down rule and the outer listener both apply.
        View button = getChildAt(index);
        if (button != null) {
            button.performClick();
        }
    }

    private void select(int id) {
        mSelectedId = id;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child is a TextView with an int[2] tag, as addButton creates.
            TextView button = (TextView) getChildAt(i);
            int[] colors = (int[]) button.getTag();
            boolean selected = button.getId() == mSelectedId;
            button.setTextColor(selected ? colors[0] : colors[1]);
            // Each selected button gets its own mutated copy of the drawable, so changes to it do
            // not reach the shared source. Custom style or a null drawable leaves the button with
            // no background.
            button.setBackgroundDrawable(selected && !mCustomTabMenuStyle && mGradientDrawable != null
                    ? mGradientDrawable.getConstantState().newDrawable().mutate() : null);
        }
        // Triggers a redraw so dispatchDraw can move the underline.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the underline on top of them.
        super.dispatchDraw(canvas);
        View selected = findViewById(mSelectedId);
        if (mCustomTabMenuStyle && selected != null) {
            mUnderlinePaint.setColor(((int[]) selected.getTag())[0]);
            // The underline is a 2dp strip along the bottom edge of the group, spanning the
            // selected button's left to right, in its selected text colour.
            canvas.drawRect(selected.getLeft(), getHeight() - dp(2), selected.getRight(), getHeight(), mUnderlinePaint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
