/*
 * Static helpers that classify securities by code type, convert between exchange codes and short
 * suffixes, map list column names to sort fields and field keys, and style market and business
 * badges on TextViews. Most checks split a code type such as XSHG.ESA into an upper-cased market
 * part and a category part, then test those parts against fixed lists. sMarketItem is a shared
 * mutable map that this class only reads. getMarketTypeArray and getMarketTypeItem depend on
 * sMarketItem, and through getMarketTypeItem so does price precision. They return empty, null or
 * default results until the map has entries.
 */
package com.wellebex.quotewidget.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellebex.keyboardgmu.R;
import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.Stock;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 行情基础：股票分类、显示代码、排序字段、K线周期和市场信息表。
 * 代码类型为 "市场.类别"：市场为交易所代码（XSHG、XSHE、XHKG-M、XNAS…），
 * 类别 ESA 为A股、MRI 为指数、FUND/ETF/LOF 为基金；XBHS/XBHK 为板块，CCFX 等为期货市场。
 */
public class QWQuoteBase {

    /**
     * 市场信息，键为市场代码（如 XSHG），由行情连接加载
     */
    public static HashMap<String, Market> sMarketItem = new HashMap<>();

    /**
     * Market and category parts are upper-cased before lookup, so these lists must hold upper-case
     * codes for contains to match.
     */
    private static final List<String> US_MARKETS = Arrays.asList("XNAS", "XNYS", "XASE");
    private static final List<String> FUTURE_MARKETS = Arrays.asList("CCFX", "XSGE", "XDCE", "XZCE", "CFFE");
    private static final List<String> CN_MARKETS = Arrays.asList("XSHG", "XSHE", "NEEQ");
    private static final List<String> FUND_KINDS = Arrays.asList("FUND", "ETF", "LOF");
    // 市场代码与简称：XSHG 与 SS 等
    private static final String[][] ABBREVIATIONS = {{"XSHG", "SS"}, {"XSHE", "SZ"}, {"XNAS", "O"},
            {"XNYS", "N"}, {"XASE", "A"}, {"XHKG", "HK"}, {"NEEQ", "NEEQ"}, {"CSI", "CSI"}};

    // 特殊标记的业务标签：融资融券、沪深港通
    public static final long SPECIAL_MARKER_MARGIN = 0x1;
    /**
     * The two markers are separate bits, so both can be set at once; for example, a marker of 3
     * shows both badges in setBusiFlag.
     */
    public static final long SPECIAL_MARKER_CONNECT = 0x2;

    /**
     * 排序字段，带开放接口字段名
     */
    public enum SORT {
        /**
         * NO carries a null field name, so getSortTypeEx never matches it and it serves only as
         * the fallback value.
         */
        NO(null),
        NEW_PRICE("last_px"),
        OPEN_PRICE("open_px"),
        PRE_CLOSE_PRICE("preclose_px"),
        MAX_PRICE("high_px"),
        MIN_PRICE("low_px"),
        AMPLITUDE("amplitude"),
        VOLUME_RATIO("vol_ratio"),
        CHANGE_HAND_RATIO("turnover_ratio"),
        PRICE_CHANGE_PERCENT("px_change_rate"),
        PRICE_CHANGE("px_change"),
        TOTAL_MONEY("business_balance"),
        TOTAL_VOLUME("business_amount"),
        PE("pe_rate"),
        PB_RATE("dyn_pb_rate"),
        TOTAL_MARKET_VALUE("market_value"),
        CIRCULATION_MARKET_VALUE("circulation_value"),
        FUTURES_AMOUNT("amount"),
        FUTURES_AMOUNT_DELTA("amount_delta"),
        PREV_SETTLEMENT("prev_settlement");

        /**
         * Field name in the snapshot map, the same key used with Realtime.getValue, so sorting and
         * display read the same data.
         */
        private final String fieldName;

        SORT(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * 行情列表的列：配置中的列名、RankViewData 的字段键、中文名、排序字段
     */
    private static final Object[][] COLUMNS = {
            {"COL_STOCK_CODE", 0x1001, "代码", SORT.NO},
            {"COL_STOCK_NAME", 0x1002, "名称", SORT.NO},
            {"COL_NEW_PRICE", 0x1003, "最新价", SORT.NEW_PRICE},
            {"COL_OPEN_PRICE", 0x1004, "今开", SORT.OPEN_PRICE},
            {"COL_PRE_CLOSE_PRICE", 0x1005, "昨收", SORT.PRE_CLOSE_PRICE},
            {"COL_MAX_PRICE", 0x1007, "最高", SORT.MAX_PRICE},
            {"COL_MIN_PRICE", 0x1008, "最低", SORT.MIN_PRICE},
            {"COL_AMPLITUDE", 0x1009, "振幅", SORT.AMPLITUDE},
            {"COL_VOLUME_RATIO", 0x1012, "量比", SORT.VOLUME_RATIO},
            {"COL_CHANGE_HAND_RATIO", 0x1013, "换手率", SORT.CHANGE_HAND_RATIO},
            {"COL_PRICE_CHANGE_PERCENT", 0x1014, "涨跌幅", SORT.PRICE_CHANGE_PERCENT},
            {"COL_PRICE_CHANGE", 0x1015, "涨跌", SORT.PRICE_CHANGE},
            {"COL_TOTAL_MONEY", 0x1016, "成交额", SORT.TOTAL_MONEY},
            {"COL_TOTAL_VOLUME", 0x1017, "成交量", SORT.TOTAL_VOLUME},
            {"COL_PE", 0x1020, "市盈率", SORT.PE},
            {"COL_BLOCK_NAME", 0x1025, "板块名称", SORT.NO},
            {"COL_RISE_LEADING_STOCK_NAME", 0x1027, "领涨股", SORT.NO},
            {"COL_RISE_LEADING_STOCK_PERCENT", 0x1029, "领涨股涨幅", SORT.NO},
            {"COL_TOTAL_MARKET_VALUE", 0x1030, "总市值", SORT.TOTAL_MARKET_VALUE},
            {"COL_IOPV", 0x1040, "IOPV", SORT.NO},
            {"COL_PREMIUM_RATE", 0x1041, "溢价率", SORT.NO},
            {"COL_FUTURES_AMOUNT", 0x1060, "持仓量", SORT.FUTURES_AMOUNT},
            {"COL_FUTURES_AMOUNT_DELTA", 0x1061, "日增仓", SORT.FUTURES_AMOUNT_DELTA},
            {"COL_PB_RATE", 0x1062, "市净率", SORT.PB_RATE},
            {"COL_CIRCULATION_MARKET_VALUE", 0x1063, "流通市值", SORT.CIRCULATION_MARKET_VALUE},
            {"COL_PREV_SETTLEMENT", 0x1064, "昨结算", SORT.PREV_SETTLEMENT},
            {"COL_SELL_PRICE", 0x1074, "卖一价", SORT.NO},
            {"COL_SELL_VOLUME", 0x1075, "卖一量", SORT.NO},
    };

    /**
     * K线周期
     */
    public static class KLinePeroid {
        /**
         * Periods are consecutive ints starting at 1. getKlinePeroid passes tab types through
         * unchanged, so tab types must use these same numbers.
         */
        public static final int PEROID_1MIN = 1;
        public static final int PEROID_5MIN = 2;
        public static final int PEROID_15MIN = 3;
        public static final int PEROID_30MIN = 4;
        public static final int PEROID_60MIN = 5;
        public static final int PEROID_DAY = 6;
        public static final int PEROID_WEEK = 7;
        public static final int PEROID_MONTH = 8;
        public static final int PEROID_LEVEL2 = 9;
    }

    /**
     * Result of getStockCategory, where OTHER covers null stocks and any market not in the
     * futures, HK, US or mainland lists.
     */
    public enum StockCategory {
        CN_STOCK, HK_STOCK, US_STOCK, FUTURES, OTHER
    }

    // 代码类型的市场部分
    private static String marketOf(String codeType) {
        // Null gives an empty string so callers can use contains and startsWith without a null
        // check. For example, "xshg.esa" gives "XSHG", and "CSI" without a dot gives "CSI".
        if (codeType == null) {
            return "";
        }
        int dot = codeType.indexOf('.');
        return (dot < 0 ? codeType : codeType.substring(0, dot)).toUpperCase();
    }

    // 代码类型的类别部分
    private static String kindOf(Stock stock) {
        // Takes the text between the first and second dots, upper-cased. For example,
        // "XSHG.ESA.SMSE" gives "ESA", "XSHG.etf" gives "ETF", and a code type without a dot gives
        // "". The stock must be non-null, which is why each caller checks for null first.
        String codeType = stock.getCodeType();
        if (codeType == null || codeType.indexOf('.') < 0) {
            return "";
        }
        String kind = codeType.substring(codeType.indexOf('.') + 1).toUpperCase();
        return kind.indexOf('.') < 0 ? kind : kind.substring(0, kind.indexOf('.'));
    }

    public static boolean isUsStock(Stock stock) {
        return stock != null && US_MARKETS.contains(marketOf(stock.getCodeType()));
    }

    public static boolean isIndex(Stock stock) {
        if (stock == null) {
            return false;
        }
        String market = marketOf(stock.getCodeType());
        // An index is either category MRI in any market, or any security in the CSI or XHKG-I
        // markets whatever its category.
        return "MRI".equals(kindOf(stock)) || "CSI".equals(market) || "XHKG-I".equals(market);
    }

    public static boolean isBlock(Stock stock) {
        if (stock == null) {
            return false;
        }
        String market = marketOf(stock.getCodeType());
        // Uses a prefix match, so any market code that merely begins with XBHS or XBHK also counts
        // as a block.
        return market.startsWith("XBHS") || market.startsWith("XBHK");
    }

    public static boolean isFuture(Stock stock) {
        return stock != null && FUTURE_MARKETS.contains(marketOf(stock.getCodeType()));
    }

    public static boolean isFund(Stock stock) {
        return stock != null && FUND_KINDS.contains(kindOf(stock));
    }

    /**
     * 港股市场（含港股指数）
     */
    public static boolean isHk(Stock stock) {
        // The XHKG prefix covers variants such as XHKG-M and XHKG-I, so HK indexes count here as
        // well.
        return stock != null && marketOf(stock.getCodeType()).startsWith("XHKG");
    }

    /**
     * 港股（不含指数）
     */
    public static boolean isHKStock(Stock stock) {
        // Excludes anything isIndex accepts, including an MRI category under an HK market and the
        // whole XHKG-I market.
        return isHk(stock) && !isIndex(stock);
    }

    public static StockCategory getStockCategory(Stock stock) {
        // The tests run in order: futures first, then HK, US and the mainland list. A null stock
        // reaches OTHER because each test returns false for null.
        if (isFuture(stock)) {
            return StockCategory.FUTURES;
        } else if (isHk(stock)) {
            return StockCategory.HK_STOCK;
        } else if (isUsStock(stock)) {
            return StockCategory.US_STOCK;
        } else if (stock != null && CN_MARKETS.contains(marketOf(stock.getCodeType()))) {
            return StockCategory.CN_STOCK;
        }
        return StockCategory.OTHER;
    }

    /**
     * 显示代码：代码加市场简称，如 600000.SS、00700.HK；没有简称的市场只显示代码。
     * 快照 JSON 也以它为键（见 QuoteUtils.generateRealtimeFromDB）。
     */
    public static String getDisplayCode(Stock stock) {
        // The stock must be non-null. For example, code 600000 with XSHG.ESA gives "600000.SS",
        // XHKG-M.ESA gives an "HK" suffix, and a market with no short name, such as XBHS, gives
        // the code alone.
        String abbreviation = getAbbreviationMarketType(stock.getCodeType());
        if (TextUtils.isEmpty(abbreviation)) {
            return stock.getStockCode();
        }
        return stock.getStockCode() + "." + abbreviation;
    }

    /**
     * 市场简称：XSHG → SS，XSHE → SZ，XHKG* → HK，XNAS → O，XNYS → N，XASE → A；其他为空
     */
    public static String getAbbreviationMarketType(String codeType) {
        String market = marketOf(codeType);
        for (String[] item : ABBREVIATIONS) {
            // The XHKG row also matches any market beginning with "XHKG-", so XHKG-M and XHKG-I
            // both give HK. The loop returns the first row that matches.
            if (market.equals(item[0]) || (item[0].equals("XHKG") && market.startsWith("XHKG-"))) {
                return item[1];
            }
        }
        return "";
    }

    /**
     * 把市场简称换成行情服务的市场代码（SS → XSHG 等），其他原样返回
     */
    public static String getServiceSurpportMarketType(String codeType) {
        // Compares the input with each short name, ignoring case, and returns the first match. For
        // example, "sz" gives XSHE and "NEEQ" maps to itself. A full market code such as XSHG
        // equals no short name, so it comes back unchanged.
        for (String[] item : ABBREVIATIONS) {
            if (item[1].equalsIgnoreCase(codeType)) {
                return item[0];
            }
        }
        return codeType;
    }

    /**
     * 已加载市场信息的市场代码
     */
    public static String[] getMarketTypeArray() {
        // Returns a new array of the current keys, in HashMap iteration order, which is not
        // sorted.
        return sMarketItem.keySet().toArray(new String[0]);
    }

    /**
     * 代码类型在市场信息中的证券类别：先找相同的类别代码，再找前缀相同的，否则取该市场的第一个；
     * 市场信息未加载时为 null
     */
    public static Market.TypeItem getMarketTypeItem(String codeType) {
        // Looks up the map by the upper-cased market part, so the map keys must be stored in upper
        // case to be found.
        Market market = sMarketItem.get(marketOf(codeType));
        if (market == null || market.getTypeItems().isEmpty()) {
            return null;
        }
        // Each category code is compared with the whole code type, upper-cased, so category codes
        // are expected in the market.kind form. For example, code type XSHG.ESA.SMSE has no exact
        // match, but item XSHG.ESA is a prefix of it.
        String type = codeType.toUpperCase();
        Market.TypeItem prefixItem = null;
        for (Market.TypeItem item : market.getTypeItems()) {
            String itemCode = item.getMarketTypeCode() == null ? "" : item.getMarketTypeCode().toUpperCase();
            if (itemCode.equals(type)) {
                return item;
            } else if (prefixItem == null && (type.startsWith(itemCode) || itemCode.startsWith(type))) {
                prefixItem = item;
            }
        }
        // When nothing matches exactly or by prefix, the market's first category is used. For
        // example, XSHG.XYZ gets the first entry when no item code starts with it or is a prefix
        // of it.
        return prefixItem != null ? prefixItem : market.getTypeItems().get(0);
    }

    /**
     * 美股市场此刻处于夏令时为 1，否则为 0
     */
    public static int getMarketTypeSummerTimeFlag(String codeType) {
        // Decided from the device clock and the New York time zone rather than the market's own
        // timezone field. Markets outside the US list always give 0.
        if (US_MARKETS.contains(marketOf(codeType))
                && TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date())) {
            return 1;
        }
        return 0;
    }

    /**
     * 解析 "代码.代码类型"（如 600000.XSHG.ESA），代码类型可以含"."；空串为 null
     */
    public static Stock parseStock(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Splits at the first dot only, so "600000.XSHG.ESA" gives code 600000 and code type
        // XSHG.ESA. Input without a dot gives a null code type.
        int dot = str.indexOf('.');
        if (dot < 0) {
            return new Stock(str, null);
        }
        return new Stock(str.substring(0, dot), str.substring(dot + 1));
    }

    /**
     * 标签页类型即数据中心的K线周期
     */
    public static int getKlinePeroid(Stock stock, int type) {
        return type;
    }

    /**
     * Case-insensitive linear search over COLUMNS by column name. A null or unknown name gives
     * null, which each caller turns into its own default.
     */
    private static Object[] getColumn(String name) {
        if (name != null) {
            for (Object[] column : COLUMNS) {
                if (name.equalsIgnoreCase((String) column[0])) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * 列名（如 COL_PRICE_CHANGE_PERCENT）对应的排序字段，不能排序时为 NO
     */
    public static SORT getSortType(String name) {
        Object[] column = getColumn(name);
        // Column index 3 holds the SORT. For example, COL_STOCK_NAME is listed but gives NO, the
        // same as an unknown name.
        return column == null ? SORT.NO : (SORT) column[3];
    }

    /**
     * 开放接口字段名（如 px_change_rate）对应的排序字段
     */
    public static SORT getSortTypeEx(String fieldName) {
        for (SORT sort : SORT.values()) {
            // Exact, case-sensitive match on the field name; the first constant in declaration
            // order wins.
            if (sort.getFieldName() != null && sort.getFieldName().equals(fieldName)) {
                return sort;
            }
        }
        return SORT.NO;
    }

    /**
     * True only for listed columns whose sort is not NO; for example, COL_IOPV gives false.
     */
    public static boolean isSupportSort(String name) {
        return getSortType(name) != SORT.NO;
    }

    /**
     * 列名对应的字段键（RankViewData、RankHeader.key），未知或 null 为 0
     */
    public static int sortNametoSortIntvalue(String name) {
        Object[] column = getColumn(name);
        // Unboxes column index 1; for example, COL_PRICE_CHANGE_PERCENT gives 0x1014.
        return column == null ? 0 : (Integer) column[1];
    }

    /**
     * 列名对应的中文名，未知时为列名本身
     */
    public static String sortNametoChineseName(String name) {
        Object[] column = getColumn(name);
        // Because the name itself is returned when there is no match, an unknown column still
        // shows a header text; a null name stays null.
        return column == null ? name : (String) column[2];
    }

    /**
     * "bold"、"italic"、"bold_italic" 对应的字体，其他为常规
     */
    public static Typeface getTypefaceByString(String weight) {
        // Matching ignores case. A null weight or any other text gives the normal style on the
        // default typeface.
        int style = Typeface.NORMAL;
        if ("bold".equalsIgnoreCase(weight)) {
            style = Typeface.BOLD;
        } else if ("italic".equalsIgnoreCase(weight)) {
            style = Typeface.ITALIC;
        } else if ("bold_italic".equalsIgnoreCase(weight)) {
            style = Typeface.BOLD_ITALIC;
        }
        return Typeface.create(Typeface.DEFAULT, style);
    }

    /**
     * 市场标签：港股"港"、美股"美"、期货"期"，其他隐藏
     */
    public static void setMarketFlag(Resources res, TextView marketTv, Stock stock) {
        // HK is tested before US and futures, so a stock that matches several tests gets only the
        // first badge. In the hidden branch the text and colors are not reset, only the
        // visibility.
        int color;
        if (isHk(stock)) {
            marketTv.setText("港");
            color = R.color.hlkb_gmu_market_icon_hk;
        } else if (isUsStock(stock)) {
            marketTv.setText("美");
            color = R.color.hlkb_gmu_market_icon_us;
        } else if (isFuture(stock)) {
            marketTv.setText("期");
            color = R.color.hlkb_gmu_market_icon_fu;
        } else {
            marketTv.setVisibility(View.GONE);
            return;
        }
        marketTv.setTextColor(res.getColor(R.color.hlkb_gmu_business_icon_text));
        marketTv.setBackgroundColor(res.getColor(color));
        marketTv.setVisibility(View.VISIBLE);
    }

    /**
     * 业务标签：特殊标记含融资融券时显示"融"，含沪深港通时显示"通"，依次放入两个标签；
     * 未用的标签在 keepSpace 时不可见但占位，否则隐藏
     */
    public static void setBusiFlag(Resources res, TextView busi1Tv, TextView busi2Tv, Stock stock, boolean keepSpace) {
        // The stock must be non-null. Badges fill from the first view: a stock with only the
        // connect bit shows "通" in busi1Tv, and one with both bits shows "融" then "通". The text of
        // unused views is not cleared.
        TextView[] views = {busi1Tv, busi2Tv};
        int used = 0;
        long marker = stock.getSpecialMarker();
        if ((marker & SPECIAL_MARKER_MARGIN) != 0) {
            views[used++].setText("融");
        }
        if ((marker & SPECIAL_MARKER_CONNECT) != 0) {
            views[used++].setText("通");
        }
        // Views whose index is below used get the badge colors and become visible. The rest become
        // INVISIBLE, keeping their layout space, or GONE.
        for (int i = 0; i < views.length; i++) {
            if (i < used) {
                views[i].setTextColor(res.getColor(R.color.hlkb_gmu_business_icon_text));
                views[i].setBackgroundColor(res.getColor(R.color.hlkb_gmu_business_icon));
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
            }
        }
    }
}
