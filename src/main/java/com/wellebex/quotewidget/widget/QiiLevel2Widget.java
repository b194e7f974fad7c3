/*
 * Shows the Level-2 permission state as three centred text lines above a row of buttons, and swaps
 * that out once access is granted. The host passes an ILevel2Widget to setInterface, which at once
 * asks it to theme the widget. changeLevel2WidgetShow then rebuilds the text and buttons for each
 * status and routes every click back through that interface. showLevel2Data hides the status view
 * and, only in a landscape stock-detail activity, lazily adds one QiiLevel2LandscapeWidget and
 * hands it to the host. Each of the two display methods hides the other's view, so the last one
 * called decides what is visible.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotationbase.utils.QuoteUtils;
import com.wellebex.quotewidget.item.Stock;

/**
 * Level-2 行情（收费）页：按权限状态显示提示和按钮——未登录（登录）、查询权限中、已到期（续费、我已续费）、
 * 未开通（订购、我已订购）；订购、续费经 ILevel2Widget.enterBuyLevel2Page 打开权限服务给的页面。
 * 有权限时（showLevel2Data）换成 Level-2 的行情页，横屏个股详情中为 QiiLevel2LandscapeWidget。
 */
public class QiiLevel2Widget extends FrameLayout {
    /** 权限状态：未登录、已登录（查询权限中）、已到期、未开通 */
    public static final int STATUS_NOT_LOGIN = 1, STATUS_LOGIN = 2, STATUS_EXPIRED = 3, STATUS_NOT_BOUGHT = 4;
    /**
     * These are the defaults for the first two lines, the hint line and the button fill; the host
     * may recolour the three lines afterwards in updateInfoColor.
     */
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TIPS_COLOR = 0xFF999999;
    private static final int BUTTON_COLOR = 0xFF3D7FD6;

    public interface ILevel2Widget {
        void login();

        /** 用户说已订购：重新查询权限 */
        void haveToBuy();

        /** 点了订购（随后打开订购页） */
        void order();

        /** 用户说已续费：重新查询权限 */
        void haveToRenew();

        /** 点了续费（随后打开续费页） */
        void renew();

        /** 横屏个股详情中显示 Level-2 行情页 */
        void landspaceCallback(QiiLevel2LandscapeWidget level2LandspaceWidget);

        void continueUse(boolean isContinue);

        /** 由页面按配置调用 setTheme */
        void updateWidgetColor(QiiLevel2Widget level2Widget);

        boolean isStockDetailLandscapeActivity();

        /** 由页面按配置给三行提示着色 */
        void updateInfoColor(TextView info1, TextView info2, TextView info3);

        void enterBuyLevel2Page(Context context, String url);
    }

    private final LinearLayout mStatusView;
    private final TextView mInfo1, mInfo2, mInfo3;
    private final LinearLayout mButtons;
    private ILevel2Widget mInterface;
    /**
     * It is created on the first showLevel2Data in landscape and then reused; it stays null
     * otherwise, and changeLevel2WidgetShow checks for that.
     */
    private QiiLevel2LandscapeWidget mLandscapeWidget;
    /**
     * It stays white until setTheme supplies a configured colour.
     */
    private int mButtonTextColor = Color.WHITE;

    public QiiLevel2Widget(Context context) {
        super(context);
        mStatusView = new LinearLayout(context);
        mStatusView.setOrientation(LinearLayout.VERTICAL);
        mStatusView.setGravity(Gravity.CENTER);
        // info adds each view to mStatusView as it is created, so these three calls must stay in
        // this order and run before mButtons is added, or the lines and buttons change places.
        mInfo1 = info(context, 16, TEXT_COLOR);
        mInfo2 = info(context, 13, TEXT_COLOR);
        mInfo3 = info(context, 12, TIPS_COLOR);
        mButtons = new LinearLayout(context);
        mButtons.setGravity(Gravity.CENTER);
        mButtons.setPadding(0, dp(12), 0, 0);
        mStatusView.addView(mButtons);
        addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView info(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(3), 0, dp(3));
        mStatusView.addView(view);
        return view;
    }

    public void setInterface(ILevel2Widget level2Interface) {
        mInterface = level2Interface;
        // This is called before returning so the host can apply its configured theme through
        // setTheme right away; level2Interface must not be null here.
        mInterface.updateWidgetColor(this);
    }

    /**
     * 各颜色为 Integer.MIN_VALUE（未配置）时不改
     *
     * @param titleBackgroundColor 提示区的底色
     * @param textColor            按钮的文字色
     */
    public void setTheme(int buyBackgroundColor, int sellBackgroundColor, int buyChangeColor, int sellChangeColor,
                         int titleBackgroundColor, int textColor) {
        // Integer.MIN_VALUE marks an unconfigured colour, so passing it leaves the current
        // background or button text colour as it is; the other four colours are not read here.
        if (titleBackgroundColor != Integer.MIN_VALUE) {
            mStatusView.setBackgroundColor(titleBackgroundColor);
        }
        if (textColor != Integer.MIN_VALUE) {
            mButtonTextColor = textColor;
        }
    }

    /**
     * 显示权限状态的提示和按钮
     *
     * @param message 权限服务的说明，空时用各状态的默认说明
     */
    public void changeLevel2WidgetShow(int status, String message) {
        // Showing the status always hides any landscape page left over from an earlier
        // showLevel2Data.
        mStatusView.setVisibility(View.VISIBLE);
        if (mLandscapeWidget != null) {
            mLandscapeWidget.setVisibility(View.GONE);
        }
        // The buttons are rebuilt on every call, so repeated calls never pile up old buttons or
        // stale listeners.
        mButtons.removeAllViews();
        String info2;
        String info3 = "Level-2 十档行情为收费行情";
        if (status == STATUS_NOT_LOGIN) {
            mInfo1.setText("您尚未登录");
            info2 = "登录后查看 Level-2 行情";
            addButton("登录", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.login();
                }
            });
        } else if (status == STATUS_LOGIN) {
            // While permission is being queried there is no button and no default second line;
            // mInfo2 is hidden below unless a message is given.
            mInfo1.setText("正在查询 Level-2 权限…");
            info2 = "";
        } else if (status == STATUS_EXPIRED) {
            mInfo1.setText("您的 Level-2 行情已到期");
            info2 = "续费后可继续查看";
            addButton("续费", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported through renew first; then the renewal page opens with
                    // the URL that QuoteUtils.getLevel2PageUrl gives for true. The order button
                    // below does the same with false.
                    mInterface.renew();
                    mInterface.enterBuyLevel2Page(getContext(), QuoteUtils.getLevel2PageUrl(true));
                }
            });
            addButton("我已续费", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.haveToRenew();
                }
            });
        } else {
            // Any status other than the first three lands here, not only STATUS_NOT_BOUGHT.
            mInfo1.setText("您尚未开通 Level-2 行情");
            info2 = "订购后可查看";
            addButton("订购", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.order();
                    mInterface.enterBuyLevel2Page(getContext(), QuoteUtils.getLevel2PageUrl(false));
                }
            });
            addButton("我已订购", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.haveToBuy();
                }
            });
        }
        // A non-empty message replaces the default second line. For example, STATUS_EXPIRED with
        // an empty message shows the renewal default. The line is hidden when both the message and
        // the default are empty.
        mInfo2.setText(TextUtils.isEmpty(message) ? info2 : message);
        mInfo2.setVisibility(TextUtils.isEmpty(mInfo2.getText()) ? View.GONE : View.VISIBLE);
        mInfo3.setText(info3);
        // The host colours the three lines after their text is set; this is skipped when no
        // interface is attached yet.
        if (mInterface != null) {
            mInterface.updateInfoColor(mInfo1, mInfo2, mInfo3);
        }
    }

    /** 有权限：横屏个股详情中换成 QiiLevel2LandscapeWidget，交给页面显示 */
    public void showLevel2Data(Stock stock) {
        // The status view is hidden in every orientation; outside a landscape stock-detail
        // activity, or with no interface, nothing is shown in its place.
        mStatusView.setVisibility(View.GONE);
        if (mInterface != null && mInterface.isStockDetailLandscapeActivity()) {
            // The landscape widget is added once, above the status view, and reused on later
            // calls.
            if (mLandscapeWidget == null) {
                mLandscapeWidget = new QiiLevel2LandscapeWidget(getContext());
                addView(mLandscapeWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            mLandscapeWidget.setVisibility(View.VISIBLE);
            // The host is handed the same instance each time, so it can keep feeding that one
            // chart.
            mInterface.landspaceCallback(mLandscapeWidget);
        }
    }

    private void addButton(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Each button takes the text colour current at creation; later setTheme calls do not
        // recolour buttons that already exist.
        button.setTextColor(mButtonTextColor);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BUTTON_COLOR);
        background.setCornerRadius(dp(4));
        // Each button gets its own GradientDrawable with a 4dp radius, so buttons never share a
        // shape.
        button.setBackgroundDrawable(background);
        button.setPadding(dp(16), dp(6), dp(16), dp(6));
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(8), 0, dp(8), 0);
        mButtons.addView(button, params);
    }

    /**
     * This converts dp to pixels by display density and truncates toward zero; for example, 12dp
     * at density 2.0 gives 24px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
