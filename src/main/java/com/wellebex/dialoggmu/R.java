package com.wellebex.dialoggmu;

public final class R {
    public static final class drawable {
        public static final int close_dialog = 2131230824;
    }

    public static final class id {
        public static final int close_dialog = 2131296414;
        public static final int dialog_title = 2131296458;
        public static final int linear_bom = 2131297199;
        public static final int linear_line_horizontal = 2131297205;
        public static final int pic_img_dialog = 2131297282;
        public static final int rela_bom = 2131297414;
        public static final int rela_common = 2131297415;
        public static final int rela_dialog = 2131297428;
        public static final int scroll = 2131297463;
        public static final int text_dialog = 2131297625;
    }

    public static final class layout {
        public static final int hlgb_common_dialog_layout = 2131492920;
    }

    public static final class style {
        public static final int dialog_style = 2131821080;
    }
}
