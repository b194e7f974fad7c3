/*
 * Turns one Realtime snapshot into display numbers and strings, reading fields by their
 * open-interface names such as open_px, business_amount and offer_grp. Small helpers test presence
 * with has and show missing fields as "--". percent, decimal and bigNumber cover the plain fields,
 * while volume, the counts, the rise-leader group and the order book parse or combine fields. The
 * field getters read mRealtime, so setRealtime must be given a non-null snapshot before any of
 * them is called.
 */
package com.wellebex.quotewidget.viewmodel;

import com.wellebex.quotewidget.item.Realtime;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情快照的显示值。没有值的字段显示 "--"。
 */
public class RealtimeViewModel extends ViewModel {
    /**
     * Plain display string set and read by callers; nothing in this class derives it.
     */
    private String mStockCodeTypeComplexShow;

    /**
     * 五档中的一档
     */
    public static class PriceItem {
        public float price;
        public long volume;
    }

    public Realtime getRealtime() {
        return mRealtime;
    }

    /**
     * 股票取行情中的股票
     */
    @Override
    public void setRealtime(Realtime realtime) {
        // Unlike the base class, this always replaces the stock with the snapshot's own, and a
        // null realtime would throw on the next line.
        mRealtime = realtime;
        mStock = realtime.getStock();
    }

    public String getStockCodeTypeComplexShow() {
        return mStockCodeTypeComplexShow;
    }

    public void setStockCodeTypeComplexShow(String stockCodeTypeComplexShow) {
        mStockCodeTypeComplexShow = stockCodeTypeComplexShow;
    }

    private boolean has(String field) {
        // A field counts as present whenever getValue returns non-null, whatever its value.
        return mRealtime.getValue(field) != null;
    }

    private float getFloat(String field) {
        return (float) mRealtime.getDouble(field);
    }

    // 百分数字段（值为百分数，如 1.25 即 1.25%）
    private String percent(String field) {
        // The field is already in percent units, so 1.25 prints "1.25%" with no scaling.
        return has(field) ? String.format("%.2f%%", mRealtime.getDouble(field)) : "--";
    }

    private String decimal(String field) {
        return has(field) ? String.format("%.2f", mRealtime.getDouble(field)) : "--";
    }

    private String bigNumber(String field) {
        return has(field) ? QWFormatUtils.formatBigNumber(mRealtime.getDouble(field)) : "--";
    }

    public float getNewPrice() {
        return mRealtime.getNewPrice();
    }

    public float getPreClosePrice() {
        return mRealtime.getPreClosePrice();
    }

    public float getOpenPrice() {
        return getFloat("open_px");
    }

    public float getHighPrice() {
        return getFloat("high_px");
    }

    public float getLowPrice() {
        return getFloat("low_px");
    }

    public float getFuturesPrevSettlement() {
        return getFloat("prev_settlement");
    }

    public int getTradeStatus() {
        return mRealtime.getTradeStatus();
    }

    /**
     * 每手股数
     */
    public float getStocksPerHand() {
        return getFloat("shares_per_hand");
    }

    /**
     * Returns the same value as getStocksPerHand.
     */
    public float getPerHandAmount() {
        return getStocksPerHand();
    }

    /**
     * 涨跌额，按价格精度；没有最新价时为 "--"
     */
    public String getPriceChange() {
        // Presence is tested on last_px while the printed value is px_change; the number of
        // decimals comes from the stock's price precision, e.g. 2 gives "%.2f".
        if (!has("last_px")) {
            return "--";
        }
        return String.format("%." + QWFormatUtils.getPricePrecision(mStock) + "f", mRealtime.getDouble("px_change"));
    }

    public String getPriceChangePercent() {
        return mRealtime.getPriceChangePrecent();
    }

    public String getAmplitude() {
        return percent("amplitude");
    }

    public String getVolumeRatio() {
        return decimal("vol_ratio");
    }

    public String getChangedHandRatio() {
        return percent("turnover_ratio");
    }

    public String getTotalMoneyStr() {
        return bigNumber("business_balance");
    }

    /**
     * 成交量；期货以外按每手股数折成手
     */
    public String getTotalVolumeStr() {
        if (!has("business_amount")) {
            return "--";
        }
        // Example: 150000 shares at 100 per hand passes 1500 to the formatter. Futures, or a
        // missing or non-positive lot size, divide by 1 so the raw amount is used.
        float hand = QWQuoteBase.isFuture(mStock) || getStocksPerHand() <= 0 ? 1 : getStocksPerHand();
        return QWFormatUtils.formatStockVolume(mStock, mRealtime.getDouble("business_amount") / hand);
    }

    public String getPE() {
        return decimal("pe_rate");
    }

    public String getPBRate() {
        return decimal("dyn_pb_rate");
    }

    public String getTotalMarketValue() {
        return bigNumber("market_value");
    }

    public String getCirculationMarketValue() {
        return bigNumber("circulation_value");
    }

    public String getRiseCount() {
        return has("rise_count") ? String.valueOf((long) mRealtime.getDouble("rise_count")) : "--";
    }

    public String getFallCount() {
        return has("fall_count") ? String.valueOf((long) mRealtime.getDouble("fall_count")) : "--";
    }

    /**
     * 平盘家数：成分股数减去上涨和下跌家数
     */
    public String getFlatCount() {
        if (!has("member_count") || !has("rise_count") || !has("fall_count")) {
            return "--";
        }
        // Example: 50 members, 20 rising and 25 falling give 5; all three fields must be present.
        return String.valueOf((long) (mRealtime.getDouble("member_count") - mRealtime.getDouble("rise_count")
                - mRealtime.getDouble("fall_count")));
    }

    // 领涨股 "代码,代码类型,名称,涨跌幅" 的第 index 项
    private String getRiseLeading(int index) {
        String group = mRealtime.getString("rise_first_grp");
        // Comma-separated group; an absent group gives no parts, so every index returns null and
        // the public getters show "--".
        String[] parts = group == null ? new String[0] : group.split(",");
        return index < parts.length ? parts[index] : null;
    }

    public String getRiseLeadingStockName() {
        String name = getRiseLeading(2);
        return name == null ? "--" : name;
    }

    public String getRiseLeadingStockCode() {
        String code = getRiseLeading(0);
        return code == null ? "--" : code;
    }

    public String getRiseLeadingDisplayCode() {
        String code = getRiseLeading(0);
        // Builds a Stock from the code and code-type parts so the display code follows the same
        // rules as other stocks; a missing type part passes null.
        return code == null ? "--" : QWQuoteBase.getDisplayCode(new Stock(code, getRiseLeading(1)));
    }

    /**
     * 领涨股涨跌幅，如 "3.25%"
     */
    public String getRiseLeadingStockPriceChangePercent() {
        String rate = getRiseLeading(3);
        if (rate == null) {
            return "--";
        }
        try {
            // Parsed before formatting so that only numeric text is shown, e.g. "3.254" becomes
            // "3.25%".
            return String.format("%.2f%%", Double.parseDouble(rate));
        } catch (NumberFormatException e) {
            return "--";
        }
    }

    public String getIOPV() {
        return has("iopv") ? QWFormatUtils.formatPrice(mStock, mRealtime.getDouble("iopv")) : "--";
    }

    /**
     * 溢价率：(最新价 - IOPV) / IOPV
     */
    public String getPremiumRate() {
        double iopv = mRealtime.getDouble("iopv");
        // Checks iopv > 0 so that zero, negative or NaN values never become the divisor; last_px
        // must also be present.
        if (!(iopv > 0) || !has("last_px")) {
            return "--";
        }
        // Example: last price 1.05 and IOPV 1.00 pass 0.05 to formatPercent.
        return QWFormatUtils.formatPercent((getNewPrice() - iopv) / iopv);
    }

    public String getFuturesAmount() {
        return bigNumber("amount");
    }

    public String getFuturesAmountDelta() {
        return bigNumber("amount_delta");
    }

    /**
     * 卖盘（卖一在前），来自 offer_grp
     */
    public List<PriceItem> getSellPriceList() {
        List<PriceItem> list = new ArrayList<>();
        String group = mRealtime.getString("offer_grp");
        // A null group and an empty group both yield an empty list.
        String[] parts = group == null || group.isEmpty() ? new String[0] : group.split(",");
        // Entries come in threes; each step reads the first two as price and volume and skips the
        // third. The i + 1 bound still counts a trailing pair without its third part, so
        // "10.5,200,3,10.6,300" gives two items.
        for (int i = 0; i + 1 < parts.length; i += 3) {
            PriceItem item = new PriceItem();
            // Non-numeric price or volume text throws NumberFormatException to the caller.
            item.price = Float.parseFloat(parts[i]);
            item.volume = Long.parseLong(parts[i + 1]);
            list.add(item);
        }
        return list;
    }
}
