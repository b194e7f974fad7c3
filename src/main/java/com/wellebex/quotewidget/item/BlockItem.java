/*
 * A stock that is a sector and also carries the number of rising, falling and unchanged members,
 * stored as strings as given.
 */
package com.wellebex.quotewidget.item;

/**
 * 板块：在股票之外带有成分股的上涨、下跌、平盘家数
 */
public class BlockItem extends Stock {
    /**
     * A fixed version number, so the serialized form stays readable while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String riseCount;
    private String fallCount;
    private String flatCount;

    public BlockItem() {
    }

    /**
     * The code and code type are passed to Stock; the three counts stay null until set.
     */
    public BlockItem(String stockCode, String codeType) {
        super(stockCode, codeType);
    }

    public String getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(String riseCount) {
        this.riseCount = riseCount;
    }

    public String getFallCount() {
        return fallCount;
    }

    public void setFallCount(String fallCount) {
        this.fallCount = fallCount;
    }

    public String getFlatCount() {
        return flatCount;
    }

    public void setFlatCount(String flatCount) {
        this.flatCount = flatCount;
    }
}
