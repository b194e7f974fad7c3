/*
 * Serializable identity of one security: its code, its code type, its name, its previous close and
 * a bit-set special marker. getMarketType splits the market part out of the code type.
 * getProductType classifies the security by asking QWQuoteBase's tests in a fixed order.
 */
package com.wellebex.quotewidget.item;

import com.wellebex.quotewidget.utils.QWQuoteBase;

import java.io.Serializable;

/**
 * 股票：代码、代码类型（市场.类别，如 XSHG.ESA）、名称、昨收价和特殊标记。
 */
public class Stock implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ProductType {
        PRODUCT_STOCK, PRODUCT_INDEX, PRODUCT_FUND, PRODUCT_FUTURE, PRODUCT_BLOCK
    }

    private String stockCode;
    private String codeType;
    private String stockName;
    private float preClosePrice;
    /**
     * Bit flags that QWQuoteBase.setBusiFlag tests against SPECIAL_MARKER_MARGIN and
     * SPECIAL_MARKER_CONNECT.
     */
    private long specialMarker;

    public Stock() {
    }

    public Stock(String stockCode, String codeType) {
        this.stockCode = stockCode;
        this.codeType = codeType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public float getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(float preClosePrice) {
        this.preClosePrice = preClosePrice;
    }

    public long getSpecialMarker() {
        return specialMarker;
    }

    public void setSpecialMarker(long specialMarker) {
        this.specialMarker = specialMarker;
    }

    /**
     * 市场代码：代码类型第一个"."之前的部分，如 XSHG.ESA → XSHG
     */
    public String getMarketType() {
        // Without a dot, the whole code type (or null) is returned unchanged. Unlike QWQuoteBase's
        // internal market split, the case is kept here, so "xshg.esa" gives "xshg".
        if (codeType == null || codeType.indexOf('.') < 0) {
            return codeType;
        }
        return codeType.substring(0, codeType.indexOf('.'));
    }

    public ProductType getProductType() {
        // Order matters here: the index test runs before the block, fund and future tests, so a
        // code type that passes several tests takes the first. A code type that passes none is
        // treated as a plain stock.
        if (QWQuoteBase.isIndex(this)) {
            return ProductType.PRODUCT_INDEX;
        } else if (QWQuoteBase.isBlock(this)) {
            return ProductType.PRODUCT_BLOCK;
        } else if (QWQuoteBase.isFund(this)) {
            return ProductType.PRODUCT_FUND;
        } else if (QWQuoteBase.isFuture(this)) {
            return ProductType.PRODUCT_FUTURE;
        }
        return ProductType.PRODUCT_STOCK;
    }
}
