/*
 * Overlays a small adjustment-mode switch (forward-adjusted or unadjusted) in the top-right corner
 * of a full-size K-line chart. The switch neither stores nor applies the mode. It reads the mode
 * from the page interface, saves changes back through it, and tells the K-line event callback,
 * which reloads the data. The switch stays hidden until showKlineModeView(true) is called.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;

import org.json.JSONObject;

/**
 * 横屏个股详情的K线：K线图（QwKlineView）和右上角的复权切换（前复权/不复权）。
 * 复权方式由页面保存（IKlineLandscapeWidget），切换后告诉K线事件的 onKlineModeChanged，页面据此重新加载K线。
 */
public class QiiKlineLandscapeWidget extends FrameLayout {
    // 复权方式：0 前复权，1 不复权
    private static final int MODE_FORWARD = 0, MODE_ORIGINAL = 1;
    /**
     * A mode value doubles as the index of its button in updateModeView, so the button order must
     * match these constants.
     */
    private static final int MODE_COLOR = Color.parseColor("#fa5d5d");

    /**
     * The mode is saved as a string but read back as an int, so the page must convert between the
     * two.
     */
    public interface IKlineLandscapeWidget {
        void saveKlineMode(String mode);

        int getKlineMode();
    }

    private final QwKlineView mKlineView;
    private final LinearLayout mModeView;
    private final TextView mForwardButton, mOriginalButton;
    private IKlineLandscapeWidget mInterface;
    private QwKlineView.IKlineEvent mKlineEvent;

    public QiiKlineLandscapeWidget(Context context, JSONObject style) {
        super(context);
        int background = GmuConfig.getGmuStyleColorValue(style, "backgroundColor");
        if (background != Integer.MIN_VALUE) {
            setBackgroundColor(background);
        }
        mKlineView = new QwKlineView(context);
        // 横屏：坐标在图外
        mKlineView.setDrawAxisInside(false);
        addView(mKlineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mModeView = new LinearLayout(context);
        mForwardButton = modeButton(context, "前复权", MODE_FORWARD);
        mOriginalButton = modeButton(context, "不复权", MODE_ORIGINAL);
        mModeView.addView(mForwardButton);
        mModeView.addView(mOriginalButton);
        // Hidden by default; only showKlineModeView makes it visible.
        mModeView.setVisibility(View.GONE);
        // Added after the chart, so it is drawn above it in the top-right corner.
        addView(mModeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    private TextView modeButton(Context context, String text, final int mode) {
        TextView button = new TextView(context);
        int padding = GmuUtils.dip2px(context, 4);
        // With padding at 4dp, the horizontal padding is 8dp and the vertical padding is 2dp.
        button.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        button.setTextSize(11);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an interface, or when the tapped mode is already active, nothing is
                // saved or reported.
                if (mInterface == null || mInterface.getKlineMode() == mode) {
                    return;
                }
                // Saves before restyling because updateModeView reads the mode back from the
                // interface; the callback runs last so the reload sees the saved mode.
                mInterface.saveKlineMode(String.valueOf(mode));
                updateModeView();
                if (mKlineEvent != null) {
                    mKlineEvent.onKlineModeChanged(mode);
                }
            }
        });
        return button;
    }

    // 选中的复权方式为实底白字
    private void updateModeView() {
        // With no interface, the forward-adjusted button shows as selected.
        int mode = mInterface == null ? MODE_FORWARD : mInterface.getKlineMode();
        TextView[] buttons = {mForwardButton, mOriginalButton};
        for (int i = 0; i < buttons.length; i++) {
            // Mode 1 styles the second button: a solid red fill with white text, while the other
            // button is white with red text.
            buttons[i].setBackgroundColor(i == mode ? MODE_COLOR : Color.WHITE);
            buttons[i].setTextColor(i == mode ? Color.WHITE : MODE_COLOR);
        }
    }

    public QwKlineView getKlineView() {
        return mKlineView;
    }

    public void setInterface(IKlineLandscapeWidget klineInterface) {
        mInterface = klineInterface;
        // Restyles the buttons immediately so they match the page's saved mode.
        updateModeView();
    }

    public void setKlineEvent(QwKlineView.IKlineEvent klineEvent) {
        mKlineEvent = klineEvent;
        // The same callback serves both the chart and the mode switch.
        mKlineView.setKlineEvent(klineEvent);
    }

    public QwKlineView.TechnicalIndicatorType getTechnicalIndicatorType() {
        return mKlineView.getTechnicalIndicatorType();
    }

    public void setTechnicalIndicatorType(QwKlineView.TechnicalIndicatorType type) {
        mKlineView.setTechnicalIndicatorType(type);
    }

    public void setViewModel(KlineViewModel viewModel) {
        mKlineView.setData(viewModel);
    }

    public void dataAdded(int prepended) {
        mKlineView.dataAdded(prepended);
    }

    public void invalidateKlineView() {
        mKlineView.invalidate();
    }

    /**
     * 显示复权切换（A股个股才有）
     */
    public void showKlineModeView(boolean show) {
        // Restyles the buttons before showing them, so they reflect the current saved mode.
        updateModeView();
        mModeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
