package com.wellebex.jsnquotation;

public final class R {
    public static final class color {
        public static final int hljsq_app_navi_bar_font_color = 2131099749;
        public static final int hljsq_qii_quote_bar_label = 2131099750;
        public static final int hljsq_white_c = 2131099751;
    }
    public static final class drawable {
        public static final int hljsq_qii_tabitem_background_checked = 2131230869;
        public static final int hljsq_selector_top_tabbar_btn_background = 2131230870;
        public static final int hljsq_trendblackarrowdown = 2131230871;
        public static final int hljsq_trendwhitearrowdown = 2131230872;
        public static final int hljsq_trendwhitearrowup = 2131230873;

    }
    public static final class id {
        public static final int hlsdg_qii_bar_5daytrend_button = 2131297042;
        public static final int hlsdg_qii_bar_fund_net_worth_button = 2131297045;
        public static final int hlsdg_qii_bar_kline_period_day_button = 2131297046;
        public static final int hlsdg_qii_bar_kline_period_minute_15_button = 2131297047;
        public static final int hlsdg_qii_bar_kline_period_minute_30_button = 2131297048;
        public static final int hlsdg_qii_bar_kline_period_minute_5_button = 2131297049;
        public static final int hlsdg_qii_bar_kline_period_minute_60_button = 2131297050;
        public static final int hlsdg_qii_bar_kline_period_minutes_button = 2131297051;
        public static final int hlsdg_qii_bar_kline_period_month_button = 2131297052;
        public static final int hlsdg_qii_bar_kline_period_week_button = 2131297053;
        public static final int hlsdg_qii_bar_level2_button = 2131297054;
        public static final int hlsdg_qii_bar_trend_button = 2131297056;

        public static final int text = 2131297588;
    }
    public static final class layout {
        public static final int hljsq_quote_stock_kline_totalminutes_item = 2131492944;

    }
    public static final class string {

        public static final int app_name = 2131755047;
        public static final int hljsq_qii_5daytrend = 2131755069;
        public static final int hljsq_qii_kline_period_week = 2131755080;
        public static final int hljsq_qii_trend = 2131755081;
        public static final int hljsq_qii_fund_net_worth = 2131755071;
        public static final int hljsq_qii_kline_period_day = 2131755072;
        public static final int hljsq_qii_kline_period_minutes = 2131755078;
        public static final int hljsq_qii_kline_period_month = 2131755079;
        public static final int hljsq_qii_kline_period_minute_1 = 2131755073;
        public static final int hljsq_qii_kline_period_minute_15 = 2131755074;
        public static final int hljsq_qii_kline_period_minute_30 = 2131755075;
        public static final int hljsq_qii_kline_period_minute_5 = 2131755076;
        public static final int hljsq_qii_kline_period_minute_60 = 2131755077;
        public static final int hljsq_qii_fund_flow = 2131755070;


    }
    public static final class style {
        public static final int hljsq_qii_quote_bar_nomal_value = 2131821087;

    }
}
