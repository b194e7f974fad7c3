/*
 * Stores one quote snapshot as a map from field name to value, except for five identity fields
 * that are routed to a Stock object. getValue and setValue switch on the same five names, so a
 * value written through one path is read back through the same path. The typed readers call
 * getValue and then a lenient numeric conversion, so missing or non-numeric values read as 0. A
 * Stock passed to the constructor is kept by reference, so identity writes change that same
 * object.
 */
package com.wellebex.quotewidget.item;

import java.util.HashMap;

/**
 * 行情快照。按开放接口字段名保存各字段的值（见 StaticConstantAndMethodUtils.filedNameToValueHashMap），
 * 股票身份（prod_code、hq_type_code、prod_name、preclose_px、special_marker）保存在 getStock() 中。
 * 价格类为数值；bid_grp/offer_grp 为 "价格,数量,笔数,价格,数量,笔数,..."；
 * rise_first_grp/fall_first_grp 为 "代码,代码类型,名称,涨跌幅"。
 */
public class Realtime {
    private Stock mStock;
    private HashMap<String, Object> mValues = new HashMap<>();

    /**
     * Starts with an empty Stock, so identity fields can be set and read without a null check.
     */
    public Realtime() {
        this(new Stock());
    }

    public Realtime(Stock stock) {
        mStock = stock;
    }

    public Stock getStock() {
        return mStock;
    }

    public Object getValue(String field) {
        switch (field) {
            case "prod_code":
                return mStock.getStockCode();
            case "hq_type_code":
                return mStock.getCodeType();
            case "prod_name":
                return mStock.getStockName();
            case "preclose_px":
                return mStock.getPreClosePrice();
            case "special_marker":
                return mStock.getSpecialMarker();
            default:
                return mValues.get(field);
        }
    }

    /**
     * Identity fields are converted on write: text fields store toString of the value, while
     * preclose_px and special_marker go through getDouble, so null or unparsable input stores 0.
     * For example, "12.5" for preclose_px stores 12.5f. Every other field keeps the raw object.
     */
    public void setValue(String field, Object value) {
        switch (field) {
            case "prod_code":
                mStock.setStockCode(value == null ? null : value.toString());
                break;
            case "hq_type_code":
                mStock.setCodeType(value == null ? null : value.toString());
                break;
            case "prod_name":
                mStock.setStockName(value == null ? null : value.toString());
                break;
            case "preclose_px":
                mStock.setPreClosePrice((float) getDouble(value));
                break;
            case "special_marker":
                mStock.setSpecialMarker((long) getDouble(value));
                break;
            default:
                mValues.put(field, value);
                break;
        }
    }

    /**
     * 数值字段；未设置或不是数字时为 0
     */
    public double getDouble(String field) {
        return getDouble(getValue(field));
    }

    public String getString(String field) {
        Object value = getValue(field);
        return value == null ? null : value.toString();
    }

    /**
     * Numbers convert directly, and any other non-null value is parsed from its string form. For
     * example, "3.14" gives 3.14, "abc" gives 0 and null gives 0.
     */
    private static double getDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getCode() {
        return mStock.getStockCode();
    }

    public String getCodeType() {
        return mStock.getCodeType();
    }

    public String getName() {
        return mStock.getStockName();
    }

    public float getNewPrice() {
        return (float) getDouble("last_px");
    }

    public float getPreClosePrice() {
        return mStock.getPreClosePrice();
    }

    /**
     * 涨跌幅，如 "1.25%"；无最新价时为 "--"
     */
    public String getPriceChangePrecent() {
        // Tests last_px rather than px_change_rate, so a present price with a missing rate still
        // prints "0.00%".
        if (getValue("last_px") == null) {
            return "--";
        }
        return String.format("%.2f%%", getDouble("px_change_rate"));
    }

    public long getSpecialMarker() {
        return mStock.getSpecialMarker();
    }

    /**
     * 交易状态，5 为已收盘（不再需要刷新）
     */
    public int getTradeStatus() {
        return (int) getDouble("trade_status");
    }

    /**
     * 期货持仓量；沪深港通资金余额也在此字段
     */
    public double getFuturesAmount() {
        return getDouble("amount");
    }
}
