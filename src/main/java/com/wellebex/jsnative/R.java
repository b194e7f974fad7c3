package com.wellebex.jsnative;

public final class R {
    public static final class anim {
        public static final int hljsn_slide_in_bottom = 0x7f01001b;
        public static final int hljsn_slide_in_left = 0x7f01001c;
        public static final int hljsn_slide_in_right = 0x7f01001d;
        public static final int hljsn_slide_in_top = 0x7f01001e;
        public static final int hljsn_slide_out_bottom = 0x7f01001f;
        public static final int hljsn_slide_out_left = 0x7f010020;
        public static final int hljsn_slide_out_null = 0x7f010021;
        public static final int hljsn_slide_out_right = 0x7f010022;
        public static final int hljsn_slide_out_top = 0x7f010023;
        public static final int hljsn_tip = 0x7f010024;
    }
    public static final class bool {
        public static final int weex_is_right_to_left = 0x7f050005;
    }
    public static final class color {
        public static final int bg = 0x7f060022;
        public static final int controller_bg = 0x7f060038;
        public static final int controller_tv_color = 0x7f060039;
    }
    public static final class drawable {
        public static final int dot_focused = 0x7f080071;
        public static final int dot_normal = 0x7f080072;
        public static final int hljsn_loading = 0x7f080094;
        public static final int test_logo = 0x7f0801e6;
        public static final int weex_error = 0x7f0801ea;
        public static final int wheels = 0x7f0801eb;
        public static final int xui_exit = 0x7f0801ec;
    }
    public static final class dimen {
        public static final int wheeltextsize = 0x7f070149;
    }
    public static final class id {
        public static final int container = 0x7f0900ad;
        public static final int dot1 = 0x7f0900cf;
        public static final int dot2 = 0x7f0900d0;
        public static final int dot3 = 0x7f0900d1;
        public static final int dots = 0x7f0900d2;
        public static final int hlwg_mp_loading_view = 0x7f09035a;
        public static final int iv_center_play = 0x7f090382;
        public static final int iv_fullscreen = 0x7f090383;
        public static final int iv_logo = 0x7f090384;
        public static final int iv_play = 0x7f090385;
        public static final int ll_bottom = 0x7f0903c4;
        public static final int sb_progress = 0x7f0904b4;
        public static final int tv_title = 0x7f090597;
        public static final int tv_total = 0x7f090598;
        public static final int tv_watched = 0x7f090599;
    }
    public static final class layout {
        public static final int activity_wxpage = 0x7f0c0022;
        public static final int hswg_mp_loading_view = 0x7f0c00e7;
        public static final int view_controller = 0x7f0c0110;
    }
    public static final class mipmap {
        public static final int bf = 0x7f0e0000;
        public static final int hp = 0x7f0e0001;
        public static final int k_play = 0x7f0e0004;
        public static final int k_stop = 0x7f0e0005;
    }
    public static final class style {
        public static final int ThemeDialog = 0x7f11018a;
    }
}
