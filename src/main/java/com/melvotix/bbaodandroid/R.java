package com.melvotix.bbaodandroid;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int down_in = 2130771986;
        public static final int down_out = 2130771987;
        public static final int stay = 2130771988;
    }

    public static final class attr {
        private attr() {}

        public static final int action = 2130903041;
        public static final int exampleColor = 2130903174;
        public static final int exampleDimension = 2130903175;
        public static final int exampleDrawable = 2130903176;
        public static final int exampleString = 2130903177;
        public static final int img = 2130903220;
        public static final int menuImage = 2130903303;
        public static final int sc_border_width = 2130903358;
        public static final int sc_checked_text_color = 2130903359;
        public static final int sc_corner_radius = 2130903360;
        public static final int sc_tint_color = 2130903361;
        public static final int text = 2130903418;
        public static final int title = 2130903441;
        public static final int type = 2130903461;
    }

    public static final class color {
        private color() {}

        public static final int app_logo_adaptive_background = 2131034153;
        public static final int app_logo_adaptive_round_background = 2131034154;
        public static final int background = 2131034155;
        public static final int backgroundline = 2131034160;
        public static final int colorAccent = 2131034170;
        public static final int colorGreyText = 2131034171;
        public static final int colorNavigationBarColor = 2131034172;
        public static final int colorPrimary = 2131034173;
        public static final int colorPrimaryDark = 2131034174;
        public static final int colorPurpleLauncher = 2131034175;
        public static final int colorPurpleTint = 2131034176;
        public static final int colorTitleStatusBar = 2131034177;
        public static final int white = 2131034238;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
    }

    public static final class drawable {
        private drawable() {}

        public static final int buildings = 2131165298;
        public static final int buildings_ = 2131165299;
        public static final int buildings_bak = 2131165300;
        public static final int edit_cursor_color = 2131165318;
        public static final int home_tejia_tag_style = 2131165319;
        public static final int ic_dashboard_black_24dp = 2131165320;
        public static final int ic_home_black_24dp = 2131165321;
        public static final int ic_launcher_background = 2131165323;
        public static final int ic_launcher_foreground = 2131165324;
        public static final int ic_notifications_black_24dp = 2131165325;
        public static final int me_avtar_style = 2131165327;
        public static final int radius_10_border_1_dark_style = 2131165343;
        public static final int radius_10_border_1_style = 2131165344;
        public static final int search_box_style = 2131165345;
        public static final int sky = 2131165349;
        public static final int slide_box_style = 2131165350;
        public static final int splash_background = 2131165351;
        public static final int sun = 2131165352;
        public static final int yw_1222_baichuan = 2131165356;
    }

    public static final class id {
        private id() {}

        public static final int aitaobao_item_list = 2131230747;
        public static final int aitaobao_item_list_container = 2131230748;
        public static final int alipay = 2131230769;
        public static final int avtar = 2131230774;
        public static final int back = 2131230775;
        public static final int bbaod_list_view = 2131230777;
        public static final int bbaod_recycler_view = 2131230778;
        public static final int bottom_line = 2131230782;
        public static final int bottom_navigation = 2131230783;
        public static final int btn_neg = 2131230784;
        public static final int btn_pos = 2131230785;
        public static final int button21 = 2131230786;
        public static final int button22 = 2131230787;
        public static final int cancel = 2131230789;
        public static final int cell = 2131230791;
        public static final int confirm = 2131230809;
        public static final int container = 2131230810;
        public static final int content = 2131230811;
        public static final int contentView = 2131230813;
        public static final int content_list = 2131230814;
        public static final int control_bar = 2131230815;
        public static final int edit = 2131230827;
        public static final int forwoard = 2131230841;
        public static final int home = 2131230843;
        public static final int home_header_content = 2131230845;
        public static final int home_slide_image = 2131230846;
        public static final int home_tejia_imageView = 2131230847;
        public static final int home_tejia_price = 2131230848;
        public static final int home_tejia_right_content = 2131230849;
        public static final int home_tejia_tag = 2131230850;
        public static final int home_tejia_title = 2131230851;
        public static final int img_line = 2131230856;
        public static final int inputSearchEditText = 2131230859;
        public static final int interest = 2131230860;
        public static final int invitees = 2131230861;
        public static final int lLayout_bg = 2131230864;
        public static final int lLayout_content = 2131230865;
        public static final int label = 2131230866;
        public static final int label2 = 2131230867;
        public static final int logout = 2131230874;
        public static final int malls_grid = 2131230875;
        public static final int meScrollView = 2131230877;
        public static final int menuImage = 2131230879;
        public static final int menuInfo = 2131230880;
        public static final int menuTitle = 2131230881;
        public static final int money = 2131230886;
        public static final int myInfoBlock = 2131230888;
        public static final int name = 2131230889;
        public static final int navigation_home = 2131230891;
        public static final int navigation_mall = 2131230892;
        public static final int navigation_me = 2131230893;
        public static final int navigation_taobao = 2131230894;
        public static final int nick = 2131230896;
        public static final int paste = 2131230913;
        public static final int price_filter = 2131230915;
        public static final int price_filter_confirm = 2131230916;
        public static final int price_filter_control_pannel = 2131230917;
        public static final int price_filter_higher = 2131230918;
        public static final int price_filter_left_line = 2131230919;
        public static final int price_filter_lower = 2131230920;
        public static final int price_filter_reset = 2131230921;
        public static final int price_text_editor = 2131230922;
        public static final int privacyPolicies = 2131230923;
        public static final int progress_bar = 2131230924;
        public static final int pull_to_refresh = 2131230927;
        public static final int refresh = 2131230929;
        public static final int regStatus = 2131230930;
        public static final int sLayout_content = 2131230935;
        public static final int search_box = 2131230948;
        public static final int search_box_parent_layout = 2131230949;
        public static final int search_control_panel = 2131230952;
        public static final int search_control_panel_bottom_line = 2131230953;
        public static final int search_control_panel_default = 2131230954;
        public static final int search_control_panel_price_filter = 2131230955;
        public static final int search_control_panel_rebate = 2131230956;
        public static final int search_control_panel_sale = 2131230957;
        public static final int segmented = 2131230964;
        public static final int shareActivity = 2131230966;
        public static final int shareActivityModule = 2131230967;
        public static final int shortcut__shadow = 2131230969;
        public static final int shortcut_image = 2131230970;
        public static final int shortcut_parent_layout = 2131230971;
        public static final int shortcut_text = 2131230972;
        public static final int slide_view_pager = 2131230976;
        public static final int slide_view_pager_container = 2131230977;
        public static final int slide_view_pager_indicator = 2131230978;
        public static final int status = 2131230992;
        public static final int status_desc = 2131230994;
        public static final int sub_title = 2131230995;
        public static final int sun = 2131230998;
        public static final int tag = 2131231001;
        public static final int tag2 = 2131231002;
        public static final int tag3 = 2131231003;
        public static final int taobaoNick = 2131231005;
        public static final int taobaoOrderNum = 2131231006;
        public static final int taobaoOrderNumber = 2131231007;
        public static final int taobaoRebateTip = 2131231008;
        public static final int taobao_web_view = 2131231009;
        public static final int tejia_list_view_container = 2131231010;
        public static final int tejia_view_pager = 2131231011;
        public static final int tejia_view_pager_indicator = 2131231012;
        public static final int tejia_view_pager_indicator_shadow = 2131231013;
        public static final int time = 2131231021;
        public static final int title = 2131231022;
        public static final int title_bar = 2131231024;
        public static final int top = 2131231027;
        public static final int topLine = 2131231028;
        public static final int top_image_view = 2131231030;
        public static final int txt_cancel = 2131231037;
        public static final int txt_msg = 2131231038;
        public static final int txt_title = 2131231039;
        public static final int userDetailInfo = 2131231043;
        public static final int userInterest = 2131231044;
        public static final int userLoginTag = 2131231045;
        public static final int userMallsRebate = 2131231046;
        public static final int userOrderTrack = 2131231047;
        public static final int userOverage = 2131231048;
        public static final int userRank = 2131231049;
        public static final int userReward = 2131231050;
        public static final int userTaobaoRebate = 2131231051;
        public static final int userTotalRebate = 2131231052;
        public static final int userTutorial = 2131231053;
        public static final int userTutorialModule = 2131231054;
        public static final int viewpager = 2131231056;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_bbaod_web_view = 2131361819;
        public static final int activity_instruction = 2131361820;
        public static final int activity_main = 2131361821;
        public static final int activity_me_reward = 2131361822;
        public static final int common_instruction_item_view = 2131361830;
        public static final int common_list_view_foot = 2131361831;
        public static final int home = 2131361846;
        public static final int home_search_box = 2131361847;
        public static final int home_short_cut = 2131361848;
        public static final int home_short_cuts = 2131361849;
        public static final int home_slide = 2131361850;
        public static final int home_tejia_item = 2131361851;
        public static final int lib_bbaod_list_fragment = 2131361852;
        public static final int lib_bbaod_list_fragment_no_fresh = 2131361853;
        public static final int lib_bbaod_recycler_fragment = 2131361854;
        public static final int malls = 2131361855;
        public static final int me = 2131361856;
        public static final int me_cashed = 2131361857;
        public static final int me_invited = 2131361858;
        public static final int me_malls_order_item = 2131361859;
        public static final int me_menu = 2131361860;
        public static final int me_redpacket = 2131361861;
        public static final int me_reward = 2131361862;
        public static final int me_reward_segmented_control = 2131361863;
        public static final int me_taobao_rebate_item = 2131361864;
        public static final int me_withdraw = 2131361865;
        public static final int me_withdraw_fragment_action = 2131361866;
        public static final int me_withdraw_fragment_introduce = 2131361867;
        public static final int taobao = 2131361891;
        public static final int taobao_aitaobao_item = 2131361892;
        public static final int taobao_search_control = 2131361893;
        public static final int test_web_view = 2131361894;
        public static final int view_actionsheet = 2131361895;
        public static final int view_alertdialog = 2131361896;
    }

    public static final class menu {
        private menu() {}

        public static final int navigation = 2131427328;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int app_logo = 2131492864;
        public static final int app_logo_adaptive = 2131492865;
        public static final int app_logo_adaptive_foreground = 2131492866;
        public static final int app_logo_adaptive_round = 2131492867;
        public static final int app_logo_adaptive_round_foreground = 2131492868;
        public static final int app_logo_round = 2131492869;
        public static final int app_logo_share = 2131492870;
        public static final int avatar = 2131492871;
        public static final int back = 2131492872;
        public static final int back_green = 2131492873;
        public static final int cash = 2131492874;
        public static final int clear = 2131492875;
        public static final int custom_care = 2131492876;
        public static final int default_img = 2131492877;
        public static final int favorite = 2131492878;
        public static final int filter = 2131492879;
        public static final int forward = 2131492880;
        public static final int helper = 2131492881;
        public static final int home = 2131492882;
        public static final int home_filled = 2131492883;
        public static final int home_page = 2131492884;
        public static final int ic_launcher = 2131492885;
        public static final int ic_launcher_round = 2131492886;
        public static final int info = 2131492887;
        public static final int info_order = 2131492888;
        public static final int invitee = 2131492889;
        public static final int invitee_avatar = 2131492890;
        public static final int left = 2131492891;
        public static final int mall = 2131492892;
        public static final int mall_filled = 2131492893;
        public static final int mall_rebate = 2131492894;
        public static final int me = 2131492895;
        public static final int me_filled = 2131492896;
        public static final int order = 2131492897;
        public static final int red_packet = 2131492898;
        public static final int refresh = 2131492899;
        public static final int reward = 2131492900;
        public static final int reward_person = 2131492901;
        public static final int right = 2131492902;
        public static final int scroll_to_top = 2131492903;
        public static final int search = 2131492904;
        public static final int share = 2131492905;
        public static final int share_activity = 2131492906;
        public static final int short_cut_invitee = 2131492907;
        public static final int short_cut_order = 2131492908;
        public static final int short_cut_share = 2131492909;
        public static final int short_cut_track = 2131492910;
        public static final int taobao = 2131492911;
        public static final int taobao_filled = 2131492912;
        public static final int taobao_rebate = 2131492913;
        public static final int to_top = 2131492914;
        public static final int tutorial = 2131492915;
        public static final int withdraw = 2131492916;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131624024;
        public static final int hello_blank_fragment = 2131624074;
        public static final int title_activity_launch = 2131624093;
        public static final int title_dashboard = 2131624094;
        public static final int title_home = 2131624095;
        public static final int title_me = 2131624096;
        public static final int title_notifications = 2131624097;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2131689482;
    }

    public static final class styleable {
        private styleable() {}

        public static final int InstructionItemView_exampleColor = 0;
        public static final int InstructionItemView_exampleDimension = 1;
        public static final int InstructionItemView_exampleDrawable = 2;
        public static final int InstructionItemView_exampleString = 3;
        public static final int RadioButton_sc_border_width = 0;
        public static final int RadioButton_sc_checked_text_color = 1;
        public static final int RadioButton_sc_corner_radius = 2;
        public static final int RadioButton_sc_tint_color = 3;
        public static final int RefreshView_type = 0;
        public static final int meMenu_menuImage = 0;
        public static final int meMenu_title = 1;
        public static final int shortCut_action = 0;
        public static final int shortCut_img = 1;
        public static final int shortCut_text = 2;
        public static final int[] InstructionItemView = {2130903174, 2130903175, 2130903176, 2130903177};
        public static final int[] RadioButton = {2130903358, 2130903359, 2130903360, 2130903361};
        public static final int[] RefreshView = {2130903461};
        public static final int[] meMenu = {2130903303, 2130903441};
        public static final int[] shortCut = {2130903041, 2130903220, 2130903418};
    }
}
