/*
 * Plain data holder for one market's timezone, date, code and name, plus a list of per-category
 * entries. Each entry carries a price precision, a price unit, a trade date and its trading
 * sessions. Scalar fields stay null or 0 until their setters run. Both lists start empty and have
 * no setter, so callers add entries to the list the getter returns.
 */
package com.wellebex.quotewidget.item;

import java.util.ArrayList;

/**
 * 市场信息：时区、交易日、市场代码和名称，以及各证券类别的精度与交易时段
 */
public class Market {
    private String timezone;
    private int marketDate;
    private String marketCode;
    private String marketName;
    private ArrayList<TypeItem> typeItems = new ArrayList<>();

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(int marketDate) {
        this.marketDate = marketDate;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    /**
     * Returns the live list rather than a copy, so entries added by a caller become visible to
     * every other reader of this market.
     */
    public ArrayList<TypeItem> getTypeItems() {
        return typeItems;
    }

    /**
     * 证券类别，如 XSHG.ESA
     */
    public static class TypeItem {
        private String marketTypeName;
        private String marketTypeCode;
        /**
         * Number of decimal places for prices in this category; QWFormatUtils.getPricePrecision
         * reads it to format prices.
         */
        private int pricePrecision;
        private int priceUnit;
        private int tradeDate;
        private ArrayList<TradeTime> tradeTimes = new ArrayList<>();

        public String getMarketTypeName() {
            return marketTypeName;
        }

        public void setMarketTypeName(String marketTypeName) {
            this.marketTypeName = marketTypeName;
        }

        public String getMarketTypeCode() {
            return marketTypeCode;
        }

        public void setMarketTypeCode(String marketTypeCode) {
            this.marketTypeCode = marketTypeCode;
        }

        public int getPricePrecision() {
            return pricePrecision;
        }

        public void setPricePrecision(int pricePrecision) {
            this.pricePrecision = pricePrecision;
        }

        public int getPriceUnit() {
            return priceUnit;
        }

        public void setPriceUnit(int priceUnit) {
            this.priceUnit = priceUnit;
        }

        public int getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(int tradeDate) {
            this.tradeDate = tradeDate;
        }

        /**
         * Live list of sessions; it stays empty until a caller adds TradeTime entries to the
         * returned reference.
         */
        public ArrayList<TradeTime> getTradeTimes() {
            return tradeTimes;
        }
    }
}
