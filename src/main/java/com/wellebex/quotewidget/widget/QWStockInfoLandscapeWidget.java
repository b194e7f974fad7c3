/*
 * Builds its row of views in code: a back icon, a vertical name/code pair, the price, a two-line
 * change text and an equal-width strip of field cells. bind fills all of them from the
 * RealtimeViewModel. It runs on construction, after setDisplayProperty and after setViewModel, so
 * a widget with no model or snapshot shows "--". Field cells get their text from
 * QWStockRealtimeWidget.getContent, so the labels use that panel's field names.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.template.R;

/**
 * 横屏个股详情的行情头：返回按钮、名称与代码、现价、涨跌额与涨跌幅，以及几项字段（"名称 值"，
 * 字段名称同 QWStockRealtimeWidget）。现价与涨跌按与昨收比较着涨跌色；没有行情时显示 "--"。
 */
public class QWStockInfoLandscapeWidget extends LinearLayout {
    /**
     * Default text colors for the name (also used for field cells) and the code, kept until
     * setViewModel passes real ones.
     */
    private static final int NAME_COLOR = 0xFF333333;
    private static final int CODE_COLOR = 0xFF999999;

    private final ImageView mBackButton;
    private final TextView mName;
    private final TextView mCode;
    private final TextView mPrice;
    private final TextView mChange;
    private final LinearLayout mFields;
    /**
     * Field names in the same order as the cells in mFields; bind indexes both with the same i.
     */
    private String[] mDisplayProperty = new String[0];
    private RealtimeViewModel mViewModel;

    public QWStockInfoLandscapeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(6);
        // No left padding, so the back icon sits at the edge.
        setPadding(0, padding, padding, padding);

        mBackButton = new ImageView(context);
        mBackButton.setImageResource(R.drawable.hlsdlg_back);
        mBackButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(mBackButton, new LayoutParams(dp(40), dp(40)));

        LinearLayout nameCode = new LinearLayout(context);
        nameCode.setOrientation(VERTICAL);
        mName = text(context, 16, NAME_COLOR);
        mCode = text(context, 11, CODE_COLOR);
        nameCode.addView(mName);
        nameCode.addView(mCode);
        addView(nameCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPrice = text(context, 20, QWColorUtils.CHAR_COLOR);
        mPrice.setPadding(dp(14), 0, dp(8), 0);
        addView(mPrice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mChange = text(context, 12, QWColorUtils.CHAR_COLOR);
        addView(mChange, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFields = new LinearLayout(context);
        mFields.setPadding(dp(12), 0, 0, 0);
        // Zero width with weight 1 lets the field strip take all the remaining width.
        addView(mFields, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Shows placeholders at once; MIN_VALUE keeps the default name and code colors.
        bind(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        // Multi-line text lets mChange show its two lines.
        view.setSingleLine(false);
        return view;
    }

    public View getBackButton() {
        return mBackButton;
    }

    /** 显示的字段名称，如 成交量、成交额、换手率、昨收 */
    public void setDisplayProperty(String[] properties) {
        // Null means no fields; the array is stored as given.
        mDisplayProperty = properties == null ? new String[0] : properties;
        mFields.removeAllViews();
        // One equal-weight cell per name; the cell count must equal mDisplayProperty.length, since
        // bind reads names by cell index.
        for (int i = 0; i < mDisplayProperty.length; i++) {
            TextView field = text(getContext(), 12, NAME_COLOR);
            mFields.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Refills with the current model; the colors are passed as MIN_VALUE, so colors set
        // earlier through setViewModel stay.
        bind(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * @param nameColor 名称颜色，Integer.MIN_VALUE（未配置）为默认色
     * @param codeColor 代码颜色，Integer.MIN_VALUE（未配置）为默认色
     */
    public void setViewModel(RealtimeViewModel viewModel, int nameColor, int codeColor) {
        mViewModel = viewModel;
        bind(nameColor, codeColor);
    }

    private void bind(int nameColor, int codeColor) {
        Realtime realtime = mViewModel == null ? null : mViewModel.getRealtime();
        // A MIN_VALUE color keeps the current color, whether it is the default or one set by an
        // earlier call.
        if (nameColor != Integer.MIN_VALUE) {
            mName.setTextColor(nameColor);
        }
        if (codeColor != Integer.MIN_VALUE) {
            mCode.setTextColor(codeColor);
        }
        // Without a snapshot each cell shows its label and "--"; with one, getContent also colors
        // price values.
        for (int i = 0; i < mFields.getChildCount(); i++) {
            ((TextView) mFields.getChildAt(i)).setText(realtime == null ? mDisplayProperty[i] + " --"
                    : QWStockRealtimeWidget.getContent(mDisplayProperty[i], mViewModel));
        }
        // The fields are filled before this return, so they also show placeholders.
        if (realtime == null) {
            mName.setText("--");
            mCode.setText("--");
            mPrice.setText("--");
            // Two placeholder lines, matching the change-and-percent layout.
            mChange.setText("--\n--");
            return;
        }
        mName.setText(realtime.getName());
        mCode.setText(QWQuoteBase.getDisplayCode(mViewModel.getStock()));
        float price = mViewModel.getNewPrice();
        // A price of 0 or less uses the neutral text color instead of comparing with the previous
        // close.
        int color = price > 0 ? QWColorUtils.getColor(price, mViewModel.getPreClosePrice()) : QWColorUtils.CHAR_COLOR;
        // 平盘色为白色时（深色底配色）在白底上看不见，用文字灰
        color = color == Color.WHITE ? QWColorUtils.CHAR_COLOR : color;
        // Price and change share the same color.
        mPrice.setText(QWFormatUtils.formatPrice(mViewModel.getStock(), price));
        mPrice.setTextColor(color);
        // The change goes on the first line and the percent on the second.
        mChange.setText(mViewModel.getPriceChange() + "\n" + mViewModel.getPriceChangePercent());
        mChange.setTextColor(color);
    }

    private int dp(float value) {
        // Converts dp to pixels by screen density and truncates, e.g. 6 dp at density 2 gives 12
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
