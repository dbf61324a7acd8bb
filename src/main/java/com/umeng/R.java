package com.umeng;

public final class R {

    private R() {}

    public static final class style {

        public static final int Theme_UMDefault = 2131755379;

        public static final int umeng_socialize_popup_dialog = 2131755535;

        private style() {}

    }

    public static final class string {

        public static final int app_name = 2131689507;

        public static final int umeng_socialize_sharetodouban = 2131689606;

        public static final int umeng_socialize_sharetolinkin = 2131689607;

        public static final int umeng_socialize_sharetorenren = 2131689608;

        public static final int umeng_socialize_sharetosina = 2131689609;

        public static final int umeng_socialize_sharetotencent = 2131689610;

        public static final int umeng_socialize_sharetotwitter = 2131689611;

        private string() {}

    }

    public static final class layout {

        public static final int socialize_share_menu_item = 2131427442;

        public static final int umeng_socialize_oauth_dialog = 2131427452;

        public static final int umeng_socialize_share = 2131427453;

        private layout() {}

    }

    public static final class id {

        public static final int progress_bar_parent = 2131230990;

        public static final int socialize_image_view = 2131231076;

        public static final int socialize_text_view = 2131231077;

        public static final int umeng_back = 2131231169;

        public static final int umeng_del = 2131231170;

        public static final int umeng_image_edge = 2131231171;

        public static final int umeng_share_btn = 2131231172;

        public static final int umeng_share_icon = 2131231173;

        public static final int umeng_socialize_follow = 2131231174;

        public static final int umeng_socialize_follow_check = 2131231175;

        public static final int umeng_socialize_share_bottom_area = 2131231176;

        public static final int umeng_socialize_share_edittext = 2131231177;

        public static final int umeng_socialize_share_titlebar = 2131231178;

        public static final int umeng_socialize_share_word_num = 2131231179;

        public static final int umeng_socialize_titlebar = 2131231180;

        public static final int umeng_title = 2131231181;

        public static final int umeng_web_title = 2131231182;

        public static final int webView = 2131231198;

        public static final int root = 2131231019;

        private id() {}

    }

    public static final class drawable {

        public static final int umeng_socialize_back_icon = 2131165422;

        public static final int umeng_socialize_btn_bg = 2131165423;

        public static final int umeng_socialize_delete = 2131165426;

        public static final int umeng_socialize_edit_bg = 2131165427;

        public static final int umeng_socialize_menu_default = 2131165429;

        public static final int umeng_socialize_more = 2131165430;

        public static final int umeng_socialize_share_music = 2131165431;

        public static final int umeng_socialize_share_video = 2131165432;

        public static final int umeng_socialize_share_web = 2131165433;

        public static final int umeng_socialize_copy = 2131165424;

        public static final int umeng_socialize_copyurl = 2131165425;

        private drawable() {}

    }

}
