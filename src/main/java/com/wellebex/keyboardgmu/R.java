package com.wellebex.keyboardgmu;

public final class R {
	public final static class anim {
		public static final int hlkb_slide_in_left = 2130772005;
		public static final int hlkb_slide_out_right = 2130772006;
	}

	public final static class color {
		public static final int hlkb_KEYBOARD_BUTTON = 2131099752;
		public static final int hlkb_action_sheet_item_color = 2131099753;
		public static final int hlkb_black = 2131099754;
		public static final int hlkb_gmu_business_icon = 2131099755;
		public static final int hlkb_gmu_business_icon_text = 2131099756;
		public static final int hlkb_gmu_market_icon_fu = 2131099757;
		public static final int hlkb_gmu_market_icon_hk = 2131099758;
		public static final int hlkb_gmu_market_icon_us = 2131099759;
		public static final int hlkb_gray = 2131099760;

		public static final int hlkb_main_bg = 2131099764;
		public static final int hlkb_red = 2131099765;
		public static final int hlkb_stock_code_color = 2131099766;
		public static final int hlkb_stock_name_color = 2131099767;
		public static final int hlkb_stock_price_color_dark = 2131099768;
		public static final int hlkb_white = 2131099769;
		public static final int hlkb_window_background = 2131099770;
	}

	public final static class dimen {
		public static final int font_size_8 = 2131165343;
		public static final int font_size_10 = 2131165325;
		public static final int font_size_11 = 2131165326;
		public static final int font_size_12 = 2131165327;
		public static final int font_size_13 = 2131165328;
		public static final int font_size_14 = 2131165329;
		public static final int font_size_15 = 2131165330;
		public static final int font_size_16 = 2131165331;
		public static final int font_size_17 = 2131165332;
		public static final int font_size_18 = 2131165333;
		public static final int font_size_19 = 2131165334;
		public static final int font_size_20 = 2131165335;
		public static final int font_size_22 = 2131165336;
		public static final int font_size_24 = 2131165337;
		public static final int font_size_28 = 2131165338;
		public static final int font_size_32 = 2131165339;
		public static final int font_size_36 = 2131165340;
		public static final int font_size_48 = 2131165342;
	}

	public final static class drawable {
		public static final int hlkb_action_sheet_corners_bg = 2131230874;
		public static final int hlkb_add_stock = 2131230875;
		public static final int hlkb_exist_stock = 2131230877;

		public static final int hlkb_gmu_business_icon = 2131230878;
		public static final int hlkb_gmu_market_icon_futrue = 2131230879;
		public static final int hlkb_gmu_market_icon_hk = 2131230880;
		public static final int hlkb_gmu_market_icon_us = 2131230881;
		public static final int hlkb_recommented_product = 2131230902;

		public static final int hlkb_select_tool_bg_selector = 2131230903;
	}

	public final static class id {
		public static final int hlkb_add_mystock_btn = 2131296598;
		// 行情信息
		public static final int hlkb_BusiIcon1 = 2131296593;
		public static final int hlkb_BusiIcon2 = 2131296594;
		public static final int hlkb_MarketIcon = 2131296595;
		public static final int hlkb_exist_mystock = 2131296645;
		public static final int hlkb_stock_code = 2131296682;
		public static final int hlkb_stock_name = 2131296683;

		public static final int didver = 2131296459;

		public static final int edit_infotip = 2131296468;
		public static final int cancel_btn = 2131296397;
		public static final int todo_btn = 2131297673;

		public static final int title = 2131297662;
		public static final int icon = 2131297121;

		public static final int hlkb_btn_camera = 2131296612;
		public static final int hlkb_btn_photos = 2131296613;

		public static final int hlkb_btn_share_cloud = 2131296614;
		public static final int hlkb_btn_share_weibo = 2131296615;
		public static final int hlkb_btn_share_weixin = 2131296616;
		public static final int hlkb_btn_share_weixin_friend = 2131296617;

		public static final int hlkb_bar_bid_offer_button = 2131296600;
		public static final int hlkb_bar_deal_detail_button = 2131296601;
		public static final int hlkb_bar_fund_net_worth_button = 2131296602;
		public static final int hlkb_bar_kline_period_minute_15_button = 2131296603;
		public static final int hlkb_bar_kline_period_minute_30_button = 2131296604;
		public static final int hlkb_bar_kline_period_minute_5_button = 2131296605;
		public static final int hlkb_bar_kline_period_minute_60_button = 2131296606;
		public static final int hlkb_bar_kline_period_month_button = 2131296607;
		public static final int hlkb_bar_level2_button = 2131296608;
		public static final int hlkb_bar_level_description = 2131296609;
		public static final int hlkb_bar_upgrade_strategy = 2131296610;
		public static final int hlkb_bar_user_grade_content = 2131296611;

		public static final int hlkb_hs_badge_views = 2131296648;
		public static final int hlkb_hl_fragment_content = 2131296647;
	}

	public final static class layout {
		public final static int hlkb_select_tool_item = 2131492950;
		public final static int hlkb_widget_keyboard_list_item = 2131492951;
		public final static int hlkb_qii_edit_empty_notic_dialog = 2131492948;
	}

	public final static class raw {
		public final static int config = 2131689472;
	}

	public final static class string {

		public static final int app_name = 2131755047;

		public static final int hlkb_app_name = 2131755083;
		public static final int hlkb_app_name_cn = 2131755084;

		public static final int hlkb_apk_download_url = 2131755082;
		public static final int hlkb_web_server_root = 2131755108;

	}
}
