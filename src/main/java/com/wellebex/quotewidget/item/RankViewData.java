/*
 * Turns one realtime quote model into display cells for a ranking list. getRankFieldValue takes a
 * column key and returns a RankResult holding the text, a color and the key itself. Prices are
 * formatted through QWFormatUtils against the model's stock. Open, high and low are colored by
 * comparing them with the previous close, which for futures is replaced by the previous
 * settlement. Some keys read fields of a leading stock, so one row can describe two securities.
 * For the name and leading-code keys, Integer.MIN_VALUE in a color argument falls back to an
 * attribute id instead of a configured color.
 */
package com.wellebex.quotewidget.item;

import android.graphics.Color;
import android.text.TextUtils;

import com.wellebex.quotewidget.utils.QWColorUtils;
import com.wellebex.quotewidget.utils.QWFormatUtils;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.viewmodel.RealtimeViewModel;
import com.wellebex.template.R;

import java.text.DecimalFormat;

/**
 * 行情列表里每一行用到的数据，只解析RealtimeViewModel中的数据
 * 一行数据可能包含两个股票，例如涨幅榜的一行中包括了涨幅、领涨股等，所以取值时要做判空处理
 */
public class RankViewData {
    /**
     * May be null, in which case getRankFieldValue returns a placeholder.
     */
    private RealtimeViewModel mProxyViewModel;

    public RealtimeViewModel getRealTimeViewModel() {
        return mProxyViewModel;
    }

    public void setRealTimeViewModel(RealtimeViewModel realTimeViewModel) {
        this.mProxyViewModel = realTimeViewModel;
    }

    /**
     * The color slot receives an ARGB value, a drawable resource id (key 0x1001) or an attribute
     * id (the MIN_VALUE fallbacks), so the caller must know per key how to apply it. An unknown
     * key returns a result with nothing set on it.
     */
    public RankResult getRankFieldValue(int modelKey, int stockNameColor, int transRatioColor, int upDownColor) {
        RankResult rankResult = new RankResult();
        // With no model the result is black "--" with key 0, whatever key was asked for.
        if (mProxyViewModel == null) {
            rankResult.setColor(Color.BLACK);
            rankResult.setValue("--");
            rankResult.setKey(0);
            return rankResult;
        }

        float price = mProxyViewModel.getNewPrice();
        float prevClosePrice = mProxyViewModel.getPreClosePrice();
        // This substitution also drives the open, high and low colors, the 0x1005 value, and the
        // "+" sign in 0x1014 and 0x1015.
        if (QWQuoteBase.isFuture(mProxyViewModel.getStock())) {//期货以昨结算价计算涨跌
            prevClosePrice = mProxyViewModel.getFuturesPrevSettlement();
        }
        int tradeStatus = mProxyViewModel.getTradeStatus();
        // Computed once from the price change and shared by the latest price, change, change
        // percent and sell-one price.
        int riseColor = QWColorUtils.getColor(mProxyViewModel.getPriceChange());
        switch (modelKey) {
            case 0x1001://代码
                // A drawable resource id is stored in the color slot here.
                rankResult.setColor(R.drawable.buy_info_bg);
                rankResult.setValue(getShowCode());
                rankResult.setKey(0x1001);
                break;
            case 0x1002://名称
                // Integer.MIN_VALUE means no name color was configured, so the attribute id is
                // used.
                if (stockNameColor == Integer.MIN_VALUE) {
                    rankResult.setColor(com.wellebex.megmu.R.attr.actionLayout);
                } else {
                    rankResult.setColor(stockNameColor);
                }
                rankResult.setValue(getStockName());
                rankResult.setKey(0x1002);
                break;
            case 0x1003://最新价
                rankResult.setColor(riseColor);
                rankResult.setValue(getPrice(price, tradeStatus, mProxyViewModel.getStock()));
                rankResult.setKey(0x1003);
                break;
            case 0x1004://今开
                float todayOpenPrice = mProxyViewModel.getOpenPrice();
                rankResult.setColor(QWColorUtils.getColor(todayOpenPrice, prevClosePrice));
                rankResult.setValue(getPrice(todayOpenPrice, tradeStatus, mProxyViewModel.getStock()));
                rankResult.setKey(0x1004);
                break;
            case 0x1005://昨收
                rankResult.setColor(Color.BLACK);
                // Formatted directly rather than through getPrice, so there is no null-stock
                // check.
                rankResult.setValue(QWFormatUtils.formatPrice(mProxyViewModel.getStock(), prevClosePrice));
                rankResult.setKey(0x1005);
                break;
            case 0x1007://最高
                float todayMaxPrice = mProxyViewModel.getHighPrice();
                rankResult.setColor(QWColorUtils.getColor(todayMaxPrice, prevClosePrice));
                rankResult.setValue(getPrice(todayMaxPrice, tradeStatus, mProxyViewModel.getStock()));
                rankResult.setKey(0x1007);
                break;
            case 0x1008://最低
                float todayMinPrice = mProxyViewModel.getLowPrice();
                rankResult.setColor(QWColorUtils.getColor(todayMinPrice, prevClosePrice));
                rankResult.setValue(getPrice(todayMinPrice, tradeStatus, mProxyViewModel.getStock()));
                rankResult.setKey(0x1008);
                break;
            case 0x1009://振幅
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getAmplitude());
                rankResult.setKey(0x1009);
                break;
            case 0x1012://量比
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getVolumeRatio());
                rankResult.setKey(0x1012);
                break;
            case 0x1013://换手率
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getChangedHandRatio());
                rankResult.setKey(0x1013);
                break;
            case 0x1014://涨跌幅
                rankResult.setColor(riseColor);
                // The "+" is added only when the price is strictly above the previous close: 10.50
                // against 10.00 gets it, while an equal or lower price keeps the string as given.
                String newValuePercent = price > prevClosePrice ? "+" + mProxyViewModel.getPriceChangePercent() : mProxyViewModel.getPriceChangePercent();
                rankResult.setValue(newValuePercent);
                rankResult.setKey(0x1014);
                break;
            case 0x1015://涨跌
                rankResult.setColor(riseColor);
                String newValue = price > prevClosePrice ? "+" + mProxyViewModel.getPriceChange() : mProxyViewModel.getPriceChange();
                rankResult.setValue(newValue);
                rankResult.setKey(0x1015);
                break;
            case 0x1016://成交金额
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getTotalMoneyStr());
                rankResult.setKey(0x1016);
                break;
            case 0x1017://成交量
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getTotalVolumeStr());
                rankResult.setKey(0x1017);
                break;
            case 0x1018://换手率
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getChangedHandRatio());
                rankResult.setKey(0x1018);
                break;
            case 0x1020://市盈率
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getPE());
                rankResult.setKey(0x1020);
                break;
            case 0x1025://名称
                // Same text as 0x1002, but colored with upDownColor.
                if (upDownColor == Integer.MIN_VALUE) {
                    rankResult.setColor(com.wellebex.megmu.R.attr.actionLayout);
                } else {
                    rankResult.setColor(upDownColor);
                }
                rankResult.setValue(getStockName());
                rankResult.setKey(0x1025);
                break;
            case 0x1026://涨跌幅（不带正号）
                rankResult.setColor(riseColor);
                rankResult.setValue(mProxyViewModel.getPriceChangePercent());
                rankResult.setKey(0x1026);
                break;
            case 0x1027://领涨股名称
                if (stockNameColor == Integer.MIN_VALUE) {
                    rankResult.setColor(com.wellebex.megmu.R.attr.actionLayout);
                } else {
                    rankResult.setColor(stockNameColor);
                }
                rankResult.setValue(mProxyViewModel.getRiseLeadingStockName());
                rankResult.setKey(0x1027);
                break;
            case 0x1028://领涨股代码
                rankResult.setValue(mProxyViewModel.getRiseLeadingStockCode());
                if (transRatioColor == Integer.MIN_VALUE) {
                    rankResult.setColor(com.wellebex.megmu.R.attr.actionLayout);
                } else {
                    rankResult.setColor(transRatioColor);
                }
                rankResult.setKey(0x1028);
                break;
            case 0x1029://领涨股涨幅
                // The number is read from the text before the first "%". "3.25%" gives 3.25, so
                // the cell turns red and shows "+3.25%". "-1.20%" turns green with its text
                // unchanged. Empty text, text without "%", or unparseable text counts as 0 and
                // uses transRatioColor as passed, with no MIN_VALUE fallback.
                String riseLeadingPricePercent = mProxyViewModel.getRiseLeadingStockPriceChangePercent();
                rankResult.setValue(riseLeadingPricePercent);
                double riseLeadingPercent = 0;
                if (!TextUtils.isEmpty(riseLeadingPricePercent) && riseLeadingPricePercent.contains("%")) {
                    String value = riseLeadingPricePercent.substring(0, riseLeadingPricePercent.indexOf("%"));
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            riseLeadingPercent = Double.parseDouble(value);
                        } catch (Exception e) {
                            riseLeadingPercent = 0;
                            e.printStackTrace();
                        }
                    }
                }

                if (riseLeadingPercent > 0) {
                    rankResult.setColor(QWColorUtils.COLOR_RED);
                    rankResult.setValue("+" + riseLeadingPricePercent);
                } else if (riseLeadingPercent == 0) {
                    rankResult.setColor(transRatioColor);
                } else {
                    rankResult.setColor(QWColorUtils.COLOR_GREEN);
                }
                rankResult.setKey(0x1029);
                break;
            case 0x1030://总市值
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getTotalMarketValue());
                rankResult.setKey(0x1030);
                break;
            case 0x1031://领涨股显示代码
                rankResult.setValue(mProxyViewModel.getRiseLeadingDisplayCode());
                if (transRatioColor == Integer.MIN_VALUE) {
                    rankResult.setColor(com.wellebex.megmu.R.attr.actionLayout);
                } else {
                    rankResult.setColor(transRatioColor);
                }
                rankResult.setKey(0x1031);
                break;
            case 0x1040://IOPV
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getIOPV());
                rankResult.setKey(0x1040);
                break;
            case 0x1041://溢价率
                // Parsed like 0x1029, but no "+" is ever prefixed. Each branch assigns
                // premiumRateDouble, since it has no initial value.
                String premiumRate = mProxyViewModel.getPremiumRate();
                rankResult.setValue(mProxyViewModel.getPremiumRate());
                double premiumRateDouble;
                if (!TextUtils.isEmpty(premiumRate) && premiumRate.contains("%")) {
                    String premiumRateValue = premiumRate.substring(0, premiumRate.indexOf("%"));
                    if (!TextUtils.isEmpty(premiumRateValue)) {
                        try {
                            premiumRateDouble = Double.parseDouble(premiumRateValue);
                        } catch (Exception e) {
                            premiumRateDouble = 0;
                            e.printStackTrace();
                        }
                    } else {
                        premiumRateDouble = 0;
                    }
                } else {
                    premiumRateDouble = 0;
                }
                if (premiumRateDouble > 0) {
                    rankResult.setColor(QWColorUtils.COLOR_RED);
                } else if (premiumRateDouble == 0) {
                    rankResult.setColor(transRatioColor);
                } else {
                    rankResult.setColor(QWColorUtils.COLOR_GREEN);
                }
                rankResult.setKey(0x1041);
                break;
            case 0x1060://期货
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getFuturesAmount());
                rankResult.setKey(0x1060);
                break;
            case 0x1061://期货
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getFuturesAmountDelta());
                rankResult.setKey(0x1061);
                break;
            case 0x1062://市净率
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getPBRate());
                rankResult.setKey(0x1062);
                break;
            case 0x1063://流通市值
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(mProxyViewModel.getCirculationMarketValue());
                rankResult.setKey(0x1063);
                break;
            case 0x1064://期货昨结算
                rankResult.setColor(Color.BLACK);
                // DecimalFormat("#") drops decimals with half-even rounding: 3456.5 becomes "3456"
                // and 3457.5 becomes "3458".
                rankResult.setValue(new DecimalFormat("#").format(mProxyViewModel.getFuturesPrevSettlement()));
                rankResult.setKey(0x1064);
                break;
            case 0x1074://卖一价
                // Reads the first sell level, so the sell list must have at least one entry. A
                // price that formats to "--" is drawn black instead of in riseColor.
                rankResult.setValue(QWFormatUtils.formatPrice(mProxyViewModel.getStock(), mProxyViewModel.getSellPriceList().get(0).price) + "");
                if (QWFormatUtils.formatPrice(mProxyViewModel.getStock(), mProxyViewModel.getSellPriceList().get(0).price).equals("--")) {
                    rankResult.setColor(Color.BLACK);
                } else {
                    rankResult.setColor(riseColor);
                }
                rankResult.setKey(0x1074);
                break;
            case 0x1075://卖一量，期货不按手换算
                // Stock volumes are converted to hands; for example 12300 shares at 100 per hand
                // passes 123 to formatBigNumber. Futures keep the raw volume.
                float stocksPerHand = 1;
                if (!QWQuoteBase.isFuture(mProxyViewModel.getStock())) {
                    stocksPerHand = mProxyViewModel.getStocksPerHand();
                }
                rankResult.setColor(Color.BLACK);
                rankResult.setValue(QWFormatUtils.formatBigNumber(mProxyViewModel.getSellPriceList().get(0).volume / stocksPerHand) + "");
                rankResult.setKey(0x1075);
                break;
            default:

                break;
        }
        return rankResult;
    }

    protected String getPrice(float price, int tradeStatse, Stock stock) {
        // Returns "--" without a stock; tradeStatse does not affect the result.
        if (null != stock) {
            return QWFormatUtils.formatPrice(stock, price);
        } else {
            return "--";
        }
    }

    /**
     * 股票名称
     */
    private String getStockName() {
        // A non-null model must also have a non-null stock here.
        if (mProxyViewModel == null) {
            return "--";
        }
        return mProxyViewModel.getStock().getStockName();
    }

    /**
     * 股票代码
     */
    public String getShowCode() {
        String showCode;
        if (mProxyViewModel == null) {
            showCode = "--";
        } else {
            showCode = mProxyViewModel.getStockCodeTypeComplexShow();
            // Falls back to the plain stock code when the combined display code is empty or null.
            if (TextUtils.isEmpty(showCode)) {
                showCode = mProxyViewModel.getStock().getStockCode();
            }
        }
        return showCode;
    }
}
