/*
 * Builds two grids of TextViews in code: an always-shown upper grid with cols columns and a
 * collapsible lower grid with five, plus an arrow strip. Each cell shows a spanned label-and-value
 * string made by content. content looks up the value by Chinese label in value and the value's
 * color in valueColor. FIELDS maps labels to open-interface names, both for getFieldValue and for
 * price fields that have no case of their own. The color setters only store colors;
 * initTextValueAndColor, also run by setRealtimeViewModel, applies them, and the click toggle
 * flips the lower grid and reports onShow or onHide.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;

/**
 * 个股行情字段面板：上半部分每行 cols 项（"名称 值"），下半部分每行 5 项（名称在上、值在下），
 * 点击面板展开或收起下半部分（setIsOpenOnclick），并回调 IdownInfoBlockChange。
 * 字段以中文名称给出，见 getFieldValue；价格类的值按与昨收比较着涨跌色。
 */
public class QWStockRealtimeWidget extends LinearLayout {
    /**
     * Column count of the lower grid; grid also uses it to choose centered, smaller text, so an
     * upper grid with five columns gets the same styling.
     */
    private static final int DOWN_COLUMNS = 5;
    private static final int ROW_HEIGHT_DP = 44;

    public interface IdownInfoBlockChange {
        void onShow();

        void onHide();
    }

    // 字段名称与开放接口字段名（没有对应字段的为 null）
    private static final String[][] FIELDS = {
            {"开盘", "open_px"}, {"最高", "high_px"}, {"最低", "low_px"}, {"昨收", "preclose_px"},
            {"换手率", "turnover_ratio"}, {"成交额", "business_balance"}, {"成交量", "business_amount"},
            {"量比", "vol_ratio"}, {"内盘", "business_amount_in"}, {"外盘", "business_amount_out"},
            {"市盈率", "pe_rate"}, {"市净率", "dyn_pb_rate"}, {"总市值", "market_value"},
            {"流通市值", "circulation_value"}, {"52周最高", "w52_high_px"}, {"52周最低", "w52_low_px"},
            {"振幅", "amplitude"}, {"涨停", "up_px"}, {"跌停", "down_px"}, {"持仓量", "amount"},
            {"日增仓", "amount_delta"}, {"昨结", "prev_settlement"}, {"均价", "avg_px"}, {"净值", "iopv"},
            {"溢价率", null}, {"涨家数", "rise_count"}, {"跌家数", "fall_count"}, {"平家数", null},
            {"总家数", "member_count"}, {"每手", "shares_per_hand"},
    };

    /**
     * Label arrays, index-aligned with mUpCells and mDownCells.
     */
    private final String[] mUpInfo;
    private final String[] mDownInfo;
    private final LinearLayout mUpLayout;
    private final LinearLayout mDownLayout;
    private final LinearLayout mRelatedBlockBtnLayout;
    private final TextView mArrow;
    /**
     * Holds only real text cells, in row-major order, so cell i shows label i.
     */
    private final TextView[] mUpCells;
    private final TextView[] mDownCells;
    private IdownInfoBlockChange mDownInfoChange;
    private RealtimeViewModel mRealtimeViewModel;
    /**
     * Default name and value colors until the setters replace them.
     */
    private int mNameColor = 0xFF999999;
    private int mValueColor = 0xFF333333;

    private final View.OnClickListener mToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A hidden lower grid is shown and a visible one is hidden.
            boolean show = mDownLayout.getVisibility() != View.VISIBLE;
            showDownInfo(show);
            if (mDownInfoChange != null) {
                if (show) {
                    mDownInfoChange.onShow();
                } else {
                    mDownInfoChange.onHide();
                }
            }
        }
    };

    /**
     * @param upInfo       上半部分的字段名称
     * @param downInfo     下半部分（可展开）的字段名称
     * @param cols         上半部分每行几项
     * @param relatedBlock 显示展开/收起按钮
     * @param isFold       下半部分起初收起
     */
    public QWStockRealtimeWidget(Context context, String[] upInfo, String[] downInfo, int cols, boolean relatedBlock,
                                 Boolean isFold) {
        super(context);
        setOrientation(VERTICAL);
        mUpInfo = upInfo;
        mDownInfo = downInfo;
        // Rows are built from the label count: 7 labels with cols 3 give 3 rows, the last holding
        // one cell and two fillers.
        mUpLayout = grid(upInfo.length, cols);
        mDownLayout = grid(downInfo.length, DOWN_COLUMNS);
        mUpCells = cells(mUpLayout);
        mDownCells = cells(mDownLayout);
        addView(mUpLayout);
        addView(mDownLayout);
        mRelatedBlockBtnLayout = new LinearLayout(context);
        mRelatedBlockBtnLayout.setGravity(Gravity.CENTER);
        mArrow = new TextView(context);
        mArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mArrow.setTextColor(mNameColor);
        mRelatedBlockBtnLayout.addView(mArrow);
        addView(mRelatedBlockBtnLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRelatedBlockBtnLayout.setVisibility(relatedBlock ? View.VISIBLE : View.GONE);
        // A null or false isFold starts expanded; only true starts folded.
        showDownInfo(isFold == null || !isFold);
        // No view model is set yet, so the cells fill with "--".
        initTextValueAndColor();
    }

    private LinearLayout grid(int count, int columns) {
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts every columns cells, so row is always set before the first cell is
            // added to it.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(columns == DOWN_COLUMNS ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, columns == DOWN_COLUMNS ? 11 : 13);
            // Left padding is a sixth of the row height, e.g. 44 dp at density 2 gives an 88 px
            // row and 14 px of padding.
            cell.setPadding(height / 6, 0, 0, 0);
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // 最后一行不满时补空位，各项等宽
        for (int i = count; row != null && i % columns != 0; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return grid;
    }

    /**
     * Counts all children first, then keeps only TextViews and trims the array to that count, so
     * its length equals the label count. Example: 7 labels with cols 3 give 9 children and 7
     * cells.
     */
    private static TextView[] cells(LinearLayout grid) {
        int count = 0;
        for (int r = 0; r < grid.getChildCount(); r++) {
            count += ((LinearLayout) grid.getChildAt(r)).getChildCount();
        }
        TextView[] cells = new TextView[count];
        int n = 0;
        for (int r = 0; r < grid.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Fillers are plain View instances, not TextViews, so this test leaves them out.
                if (row.getChildAt(c) instanceof TextView) {
                    cells[n++] = (TextView) row.getChildAt(c);
                }
            }
        }
        TextView[] filled = new TextView[n];
        System.arraycopy(cells, 0, filled, 0, n);
        return filled;
    }

    private void showDownInfo(boolean show) {
        mDownLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow points up when expanded and down when folded.
        mArrow.setText(show ? "▲" : "▼");
    }

    public View getStockRelatedBlockBtnLayout() {
        return mRelatedBlockBtnLayout;
    }

    public void setDownInfoOnChange(IdownInfoBlockChange downInfoChange) {
        mDownInfoChange = downInfoChange;
    }

    /** 字段名称的颜色；Integer.MIN_VALUE（未配置）不改 */
    public void setStockFieldNameColor(int color) {
        if (color != Integer.MIN_VALUE) {
            // Only stored; takes effect on the next initTextValueAndColor or setRealtimeViewModel.
            mNameColor = color;
        }
    }

    /** 非价格字段的值的颜色；Integer.MIN_VALUE（未配置）不改 */
    public void setStockFieldValueColor(int color) {
        if (color != Integer.MIN_VALUE) {
            mValueColor = color;
        }
    }

    /** 按当前颜色显示各字段，没有行情时值为 "--" */
    public void initTextValueAndColor() {
        // The arrow follows the name color.
        mArrow.setTextColor(mNameColor);
        for (int i = 0; i < mUpCells.length; i++) {
            // Upper cells put label and value on one line; lower cells put them on two.
            mUpCells[i].setText(content(mUpInfo[i], " ", mRealtimeViewModel, mNameColor, mValueColor));
        }
        for (int i = 0; i < mDownCells.length; i++) {
            mDownCells[i].setText(content(mDownInfo[i], "\n", mRealtimeViewModel, mNameColor, mValueColor));
        }
    }

    /** 点击面板展开或收起下半部分 */
    public void setIsOpenOnclick(boolean isOpenOnclick) {
        // Passing false removes the listener from all three parts, so the panel stops toggling.
        View.OnClickListener listener = isOpenOnclick ? mToggle : null;
        mUpLayout.setOnClickListener(listener);
        mDownLayout.setOnClickListener(listener);
        mRelatedBlockBtnLayout.setOnClickListener(listener);
    }

    public void setRealtimeViewModel(RealtimeViewModel realtimeViewModel) {
        mRealtimeViewModel = realtimeViewModel;
        initTextValueAndColor();
    }

    /**
     * 配置中的字段名（开放接口字段名，如 open_px，大小写不限）对应的字段名称（如 开盘）；
     * 不认识的原样返回（可直接写字段名称）
     */
    public static String getFieldValue(String cfgField) {
        for (String[] field : FIELDS) {
            // Entries with a null name (溢价率, 平家数) are skipped and can only be configured by their
            // label; for example "OPEN_PX" returns 开盘.
            if (field[1] != null && field[1].equalsIgnoreCase(cfgField)) {
                return field[0];
            }
        }
        return cfgField;
    }

    /** "名称 值"，价格类的值着涨跌色 */
    public static CharSequence getContent(String label, RealtimeViewModel viewModel) {
        // A value color of 0 leaves non-price values in the TextView's own color, while the label
        // uses the shared text color.
        return content(label, " ", viewModel, QWColorUtils.CHAR_COLOR, 0);
    }

    private static CharSequence content(String label, String separator, RealtimeViewModel viewModel, int nameColor,
                                        int valueColor) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The label span is exclusive at both ends, so appended text does not take on the name
        // color.
        text.append(label, new ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append(separator);
        String value = viewModel == null ? "--" : value(label, viewModel);
        // With no view model, the value is "--" in the plain value color.
        int color = viewModel == null ? valueColor : valueColor(label, viewModel, valueColor);
        // 0 means no span, so the value keeps the TextView's default color.
        if (color != 0) {
            text.append(value, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.append(value);
        }
        return text;
    }

    /** 价格类按与昨收比较着色，涨停、跌停为涨、跌色，其余为 color */
    private static int valueColor(String label, RealtimeViewModel viewModel, int color) {
        // The previous close is read once and shared by all the price cases.
        float preClose = viewModel.getPreClosePrice();
        switch (label) {
            case "开盘":
                return priceColor(viewModel.getOpenPrice(), preClose, color);
            case "最高":
                return priceColor(viewModel.getHighPrice(), preClose, color);
            case "最低":
                return priceColor(viewModel.getLowPrice(), preClose, color);
            case "均价":
                return priceColor((float) viewModel.getRealtime().getDouble("avg_px"), preClose, color);
            case "涨停":
                return QWColorUtils.COLOR_RED;
            case "跌停":
                return QWColorUtils.COLOR_GREEN;
            default:
                return color;
        }
    }

    private static int priceColor(float price, float preClose, int color) {
        // A price that is not positive or equals the previous close keeps the plain color; e.g. an
        // open of 10.20 against 10.00 takes getColor's result.
        return price > 0 && price != preClose ? QWColorUtils.getColor(price, preClose) : color;
    }

    private static String value(String label, RealtimeViewModel viewModel) {
        Realtime realtime = viewModel.getRealtime();
        Stock stock = viewModel.getStock();
        switch (label) {
            case "开盘":
                return QWFormatUtils.formatPrice(stock, viewModel.getOpenPrice());
            case "最高":
                return QWFormatUtils.formatPrice(stock, viewModel.getHighPrice());
            case "最低":
                return QWFormatUtils.formatPrice(stock, viewModel.getLowPrice());
            case "昨收":
                return QWFormatUtils.formatPrice(stock, viewModel.getPreClosePrice());
            case "换手率":
                return viewModel.getChangedHandRatio();
            case "成交额":
                return viewModel.getTotalMoneyStr();
            case "成交量":
                return viewModel.getTotalVolumeStr();
            case "量比":
                return viewModel.getVolumeRatio();
            case "内盘":
                return volume(viewModel, "business_amount_in");
            case "外盘":
                return volume(viewModel, "business_amount_out");
            case "市盈率":
                return viewModel.getPE();
            case "市净率":
                return viewModel.getPBRate();
            case "总市值":
                return viewModel.getTotalMarketValue();
            case "流通市值":
                return viewModel.getCirculationMarketValue();
            case "振幅":
                return viewModel.getAmplitude();
            case "持仓量":
                return viewModel.getFuturesAmount();
            case "日增仓":
                return viewModel.getFuturesAmountDelta();
            case "昨结":
                return QWFormatUtils.formatPrice(stock, viewModel.getFuturesPrevSettlement());
            case "净值":
                return viewModel.getIOPV();
            case "溢价率":
                return viewModel.getPremiumRate();
            case "涨家数":
                return viewModel.getRiseCount();
            case "跌家数":
                return viewModel.getFallCount();
            case "平家数":
                return viewModel.getFlatCount();
            case "总家数":
                // Read straight from the snapshot as a whole count, e.g. 50.0 gives "50".
                return realtime.getValue("member_count") == null ? "--" : String.valueOf((long) realtime.getDouble("member_count"));
            case "每手":
                // Truncated to a whole number with a 股 suffix, e.g. 100.0 gives "100股"; 0 or less
                // shows "--".
                return viewModel.getStocksPerHand() > 0 ? (long) viewModel.getStocksPerHand() + "股" : "--";
            default:
                String field = null;
                // Scans all of FIELDS and keeps the last match. Labels are unique, so this yields
                // the label's field, or null for unknown labels and labels mapped to null.
                for (String[] item : FIELDS) {
                    field = item[0].equals(label) ? item[1] : field;
                }
                // 52周最高/最低、涨停、跌停、均价：价格字段
                return field == null ? "--" : QWFormatUtils.formatPrice(stock, realtime.getDouble(field));
        }
    }

    /** 内外盘：期货以外按每手股数折成手，同成交量 */
    private static String volume(RealtimeViewModel viewModel, String field) {
        Realtime realtime = viewModel.getRealtime();
        // A missing field shows "--" before any division.
        if (realtime.getValue(field) == null) {
            return "--";
        }
        // Same lot conversion as getTotalVolumeStr: 30000 at 100 per hand gives 300.
        float hand = QWQuoteBase.isFuture(viewModel.getStock()) || viewModel.getStocksPerHand() <= 0 ? 1 : viewModel.getStocksPerHand();
        return QWFormatUtils.formatStockVolume(viewModel.getStock(), realtime.getDouble(field) / hand);
    }
}
