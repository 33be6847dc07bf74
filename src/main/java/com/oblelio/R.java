package com.oblelio;

public final class R {
    public static final class drawable {
        public static final int common_option_ic_tab_feed=0x7f0200de;
        public static final int common_option_ic_tab_more_apps=0x7f0200df;
        public static final int inappad_1=0x7f020130;
        public static final int inappad_10=0x7f020131;
        public static final int inappad_2=0x7f020132;
        public static final int inappad_3=0x7f020133;
        public static final int inappad_4=0x7f020134;
        public static final int inappad_5=0x7f020135;
        public static final int inappad_6=0x7f020136;
        public static final int inappad_7=0x7f020137;
        public static final int inappad_8=0x7f020138;
        public static final int inappad_9=0x7f020139;
        public static final int inappad_world_1=0x7f02013a;
        public static final int inappad_world_10=0x7f02013b;
        public static final int inappad_world_2=0x7f02013c;
        public static final int inappad_world_3=0x7f02013d;
        public static final int inappad_world_4=0x7f02013e;
        public static final int inappad_world_5=0x7f02013f;
        public static final int inappad_world_6=0x7f020140;
        public static final int inappad_world_7=0x7f020141;
        public static final int inappad_world_8=0x7f020142;
        public static final int inappad_world_9=0x7f020143;
        public static final int openxad_initialize=0x7f02014c;
    }
    public static final class id {
        public static final int cd_request_review_button_never_show_again=0x7f090044;
        public static final int cd_request_review_button_review_later=0x7f090043;
        public static final int cd_request_review_button_review_now=0x7f090042;
        public static final int cd_request_review_text_message=0x7f090041;
        public static final int menu_select_feed=0x7f09005a;
        public static final int menu_select_portal=0x7f09005b;
    }
    public static final class layout {
        public static final int common_dialog_request_review=0x7f030006;
    }
    public static final class menu {
    	public static final int common = 0x7f0e0000;
    }
    public static final class string {
        public static final int common_option_menu_feed=0x7f060000;
        public static final int common_option_menu_portal=0x7f060001;
        public static final int common_option_feed_title=0x7f060002;
        public static final int common_option_dialog_title=0x7f060003;
        public static final int common_option_dialog_body=0x7f060004;
        public static final int common_option_dialog_bt_ok=0x7f060005;
        public static final int common_option_dialog_bt_cancel=0x7f060006;
        public static final int common_review_title=0x7f060007;
        public static final int common_review_message1=0x7f060008;
        public static final int common_review_message2=0x7f060009;
        public static final int common_review_bt_review_now=0x7f06000a;
        public static final int common_review_bt_review_later=0x7f06000b;
        public static final int common_review_bt_never_show_again=0x7f06000c;
    }
}
