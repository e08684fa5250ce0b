package com.jeremyfeinstein.slidingmenu.lib;

public final class R {
    public static final class attr {
        public static final int aspect = 2130903085;
        /**  图案背景默认状态
         */
        public static final int background_normal_circle = 2130903096;
        /**  图案背景正确状态
         */
        public static final int background_right_circle = 2130903097;
        /**  图案背景出错状态
         */
        public static final int background_wrong_circle = 2130903098;
        /**  连接线透明度
         */
        public static final int line_alpha = 2130903288;
        /**  连接线宽度
         */
        public static final int line_width = 2130903289;
        /**  连接线默认状态的颜色
         */
        public static final int normal_line_color = 2130903336;
        /**  连接线出错误状态的颜色
         */
        public static final int wrong_line_color = 2130903522;
        /**  中间选择的选择框的高度
         */
        public static final int maskHight = 2130903306;
        /**  未选中item的字体颜色
         */
        public static final int normalTextColor = 2130903334;
        /**  未选中item的字体大小
         */
        public static final int normalTextSize = 2130903335;
        /**  选中项的字体颜色
         */
        public static final int selecredTextColor = 2130903406;
        /**  选中项的字体大小
         */
        public static final int selecredTextSize = 2130903407;
        /**  每项的高度
         */
        public static final int unitHight = 2130903497;
        public static final int activeColor = 2130903073;
        public static final int activeType = 2130903074;
        public static final int autoTimeSpan = 2130903088;
        public static final int autoflow = 2130903089;
        public static final int behindOffset = 2130903102;
        public static final int behindScrollScale = 2130903103;
        public static final int behindWidth = 2130903104;
        public static final int centered = 2130903125;
        public static final int fadeDegree = 2130903199;
        public static final int fadeEnabled = 2130903200;
        public static final int fadeOut = 2130903201;
        public static final int height = 2130903206;
        public static final int inactiveColor = 2130903214;
        public static final int inactiveType = 2130903215;
        public static final int isEnable = 2130903219;
        public static final int itemNumber = 2130903226;
        public static final int lineColor = 2130903287;
        public static final int mode = 2130903319;
        public static final int noEmpty = 2130903333;
        public static final int radius = 2130903386;
        public static final int selectorDrawable = 2130903414;
        public static final int selectorEnabled = 2130903415;
        public static final int shadowDrawable = 2130903417;
        public static final int shadowWidth = 2130903426;
        public static final int sidebuffer = 2130903433;
        public static final int snap = 2130903435;
        public static final int spacing = 2130903436;
        public static final int svLineColor = 2130903454;
        public static final int svLineWidth = 2130903455;
        public static final int touchModeAbove = 2130903492;
        public static final int touchModeBehind = 2130903493;
        public static final int viewAbove = 2130903498;
        public static final int viewBehind = 2130903499;
        public static final int width = 2130903511;
    }
    public static final class styleable {
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SignView_svLineColor = 0;
        public static final int SignView_svLineWidth = 1;
        public static final int LockPatternView_aspect = 0;
        public static final int LockPatternView_background_normal_circle = 1;
        public static final int LockPatternView_background_right_circle = 2;
        public static final int LockPatternView_background_wrong_circle = 3;
        public static final int LockPatternView_line_alpha = 4;
        public static final int LockPatternView_line_width = 5;
        public static final int LockPatternView_normal_line_color = 6;
        public static final int LockPatternView_wrong_line_color = 7;
        public static final int NumberPicker_isEnable = 0;
        public static final int NumberPicker_itemNumber = 1;
        public static final int NumberPicker_lineColor = 2;
        public static final int NumberPicker_maskHight = 3;
        public static final int NumberPicker_noEmpty = 4;
        public static final int NumberPicker_normalTextColor = 5;
        public static final int NumberPicker_normalTextSize = 6;
        public static final int NumberPicker_selecredTextColor = 7;
        public static final int NumberPicker_selecredTextSize = 8;
        public static final int NumberPicker_unitHight = 9;
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 1;
        public static final int CircleFlowIndicator_centered = 2;
        public static final int CircleFlowIndicator_fadeOut = 3;
        public static final int CircleFlowIndicator_inactiveColor = 4;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_radius = 6;
        public static final int CircleFlowIndicator_snap = 7;
        public static final int CircleFlowIndicator_spacing = 8;
        public static final int RectFlowIndicator_activeColor = 0;
        public static final int RectFlowIndicator_activeType = 1;
        public static final int RectFlowIndicator_centered = 2;
        public static final int RectFlowIndicator_fadeOut = 3;
        public static final int RectFlowIndicator_height = 4;
        public static final int RectFlowIndicator_inactiveColor = 5;
        public static final int RectFlowIndicator_inactiveType = 6;
        public static final int RectFlowIndicator_snap = 7;
        public static final int RectFlowIndicator_spacing = 8;
        public static final int RectFlowIndicator_width = 9;
        public static final int ViewFlow_autoTimeSpan = 0;
        public static final int ViewFlow_autoflow = 1;
        public static final int ViewFlow_sidebuffer = 2;
        public static final int[] CircleFlowIndicator = {2130903073, 2130903074, 2130903125, 2130903201, 2130903214, 2130903215,
                2130903386, 2130903435, 2130903436};
        public static final int[] LockPatternView = {2130903085, 2130903096, 2130903097, 2130903098, 2130903288, 2130903289,
                2130903336, 2130903522};
        public static final int[] NumberPicker = {2130903219, 2130903226, 2130903287, 2130903306, 2130903333, 2130903334, 2130903335,
                2130903406, 2130903407, 2130903497};
        public static final int[] RectFlowIndicator = {2130903073, 2130903074, 2130903125, 2130903201, 2130903206, 2130903214,
                2130903215, 2130903435, 2130903436, 2130903511};
        public static final int[] SignView = {2130903454, 2130903455};
        public static final int[] SlidingMenu = {2130903102, 2130903103, 2130903104, 2130903199, 2130903200, 2130903319, 2130903414,
                2130903415, 2130903417, 2130903426, 2130903492, 2130903493, 2130903498, 2130903499};
        public static final int[] ViewFlow = {2130903088, 2130903089, 2130903433};
    }
    public static final class drawable {
        public static final int calendar_left_arrow = 2131165299;
        public static final int calendar_right_arrow = 2131165300;
        public static final int canlendar_showdate_bg = 2131165302;
        public static final int loading = 2131165485;
        public static final int loading_0000 = 2131165486;
        public static final int loading_0001 = 2131165487;
        public static final int loading_0002 = 2131165488;
        public static final int loading_0003 = 2131165489;
        public static final int loading_0004 = 2131165490;
        public static final int loading_0005 = 2131165491;
        public static final int loading_0006 = 2131165492;
        public static final int loading_0007 = 2131165493;
        public static final int loading_0008 = 2131165494;
        public static final int loading_0009 = 2131165495;
        public static final int loading_0010 = 2131165496;
        public static final int loading_0011 = 2131165497;
        public static final int loading_0012 = 2131165498;
        public static final int loading_0013 = 2131165499;
        public static final int loading_0014 = 2131165500;
        public static final int loading_0015 = 2131165501;
        public static final int loading_0016 = 2131165502;
        public static final int loading_0017 = 2131165503;
        public static final int loading_0018 = 2131165504;
        public static final int loading_0019 = 2131165505;
        public static final int loading_0020 = 2131165506;
        public static final int loading_0021 = 2131165507;
        public static final int loading_0022 = 2131165508;
        public static final int loading_0023 = 2131165509;
        public static final int loading_0024 = 2131165510;
        public static final int loading_0025 = 2131165511;
        public static final int loading_0026 = 2131165512;
        public static final int loading_0027 = 2131165513;
        public static final int loading_0028 = 2131165514;
        public static final int loading_0029 = 2131165515;
        public static final int loading_0030 = 2131165516;
        public static final int loading_0031 = 2131165517;
        public static final int loading_0032 = 2131165518;
        public static final int loading_0033 = 2131165519;
        public static final int loading_0034 = 2131165520;
        public static final int loading_0035 = 2131165521;
        public static final int loading_0036 = 2131165522;
        public static final int loading_0037 = 2131165523;
        public static final int loading_0038 = 2131165524;
        public static final int loading_0039 = 2131165525;
        public static final int loading_0040 = 2131165526;
        public static final int loading_0041 = 2131165527;
        public static final int loading_0042 = 2131165528;
        public static final int loading_0043 = 2131165529;
        public static final int loading_0044 = 2131165530;
        public static final int loading_0045 = 2131165531;
        public static final int loading_0046 = 2131165532;
        public static final int loading_0047 = 2131165533;
        public static final int loading_gif = 2131165534;
        public static final int loading_gif_new = 2131165535;
        public static final int lockpattern_direction_error = 2131165540;
        public static final int lockpattern_direction_normal = 2131165541;
        public static final int lockpattern_point_error = 2131165542;
        public static final int lockpattern_point_normal = 2131165543;
        public static final int lockpattern_point_selected = 2131165544;
        public static final int login_gesture_no_checked = 2131165555;
        public static final int login_gesture_normal = 2131165556;
        public static final int login_gesture_wrong = 2131165557;
        public static final int shape_corner = 2131165719;
        public static final int shape_viewflow_indicator = 2131165761;
        public static final int topbar_left_icon = 2131165870;
        public static final int topbar_left_icon_black = 2131165871;
        public static final int topbar_left_icon_white = 2131165872;
        public static final int topbar_right_icon = 2131165873;
        public static final int wheel_picker_title_bg = 2131165898;
    }
    public static final class color {
        public static final int Calendar_DayBgColor = 2131034112;
        public static final int Calendar_WeekBgColor = 2131034113;
        public static final int Calendar_WeekFontColor = 2131034114;
        public static final int bg_gesture = 2131034148;
        public static final int black = 2131034153;
        public static final int blue = 2131034154;
        public static final int brown = 2131034161;
        public static final int color_333333 = 2131034166;
        public static final int commonReminder = 2131034170;
        public static final int currentmonth_biankuang = 2131034172;
        public static final int currentmonth_textcolor = 2131034173;
        public static final int cyan = 2131034174;
        public static final int dark_blue = 2131034175;
        public static final int dark_gray = 2131034176;
        public static final int dark_green = 2131034177;
        public static final int dark_orange = 2131034178;
        public static final int dark_pink = 2131034179;
        public static final int default_normal_line_color = 2131034180;
        public static final int default_wrong_line_color = 2131034181;
        public static final int gold = 2131034189;
        public static final int gray = 2131034190;
        public static final int green = 2131034191;
        public static final int half_transparent = 2131034192;
        public static final int isHoliday_BgColor = 2131034199;
        public static final int isToday_BgColor = 2131034200;
        public static final int light_blue = 2131034209;
        public static final int light_cyan = 2131034210;
        public static final int light_gray = 2131034211;
        public static final int light_green = 2131034212;
        public static final int light_pink = 2131034213;
        public static final int light_yellow = 2131034214;
        public static final int moneyin = 2131034237;
        public static final int moneyout = 2131034238;
        public static final int moneyout2 = 2131034239;
        public static final int olive = 2131034245;
        public static final int orange = 2131034246;
        public static final int othermonth_biankuang = 2131034247;
        public static final int othermonth_textcolor = 2131034248;
        public static final int pink = 2131034251;
        public static final int purple = 2131034261;
        public static final int red = 2131034264;
        public static final int snow = 2131034285;
        public static final int specialReminder = 2131034286;
        public static final int transparent = 2131034311;
        public static final int white = 2131034318;
        public static final int yellow = 2131034320;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099720;
        public static final int activity_horizontal_short_margin = 2131099721;
        public static final int activity_vertical_margin = 2131099722;
        public static final int activity_vertical_short_margin = 2131099723;
        public static final int list_padding = 2131102369;
        public static final int text_size_13 = 2131102454;
        public static final int text_size_15 = 2131102456;
    }
    public static final class anim {
        public static final int comment_dialog_in = 2130771978;
        public static final int comment_dialog_out = 2130771979;
        public static final int dialog_bottom_in = 2130771980;
        public static final int dialog_bottom_out = 2130771981;
        public static final int dialog_enter = 2130771982;
        public static final int dialog_enter_2 = 2130771983;
        public static final int dialog_exit = 2130771984;
        public static final int dialog_exit_2 = 2130771985;
        public static final int dialog_right_in = 2130771986;
        public static final int dialog_right_out = 2130771987;
        public static final int in_from_right = 2130771992;
        public static final int interpolator_cycle = 2130771995;
        public static final int out_from_left = 2130772002;
        public static final int shake_x = 2130772013;
        public static final int slide_in_left = 2130772017;
        public static final int slide_in_right = 2130772018;
        public static final int slide_out_left = 2130772020;
        public static final int slide_out_right = 2130772021;
        public static final int slide_stay = 2130772024;
    }
    public static final class id {
        public static final int Top_Date = 2131230720;
        public static final int btnCommentPointNegative = 2131230781;
        public static final int btnCommentPointPositive = 2131230782;
        public static final int btnPickerCancel = 2131230789;
        public static final int btnPickerOK = 2131230790;
        public static final int btn_next_month = 2131230806;
        public static final int btn_next_year = 2131230807;
        public static final int btn_pre_month = 2131230808;
        public static final int btn_pre_year = 2131230809;
        public static final int calendarLayout = 2131230817;
        public static final int dialog_btn_cancel = 2131230878;
        public static final int dialog_btn_confirm = 2131230879;
        public static final int download_dialog_pbar = 2131230889;
        public static final int download_dialog_txt_title = 2131230890;
        public static final int flayout_datepicker_content = 2131230921;
        public static final int flayout_datepicker_title = 2131230922;
        public static final int fragments_contain = 2131230929;
        public static final int fragments_contains = 2131230930;
        public static final int fullscreen = 2131230933;
        public static final int indication = 2131230966;
        public static final int left = 2131231124;
        public static final int llayout_keyboard_panel = 2131231207;
        public static final int margin = 2131231250;
        public static final int none = 2131231325;
        public static final int promptTV = 2131231350;
        public static final int relativeLayout1 = 2131231440;
        public static final int right = 2131231446;
        public static final int selected_view = 2131231523;
        public static final int slidingmenumain = 2131231543;
        public static final int tvCommentPointContent = 2131231608;
        public static final int tvCommentPointTitle = 2131231609;
        public static final int viewCommentPointLine = 2131231802;
        public static final int wlvHour = 2131231846;
        public static final int wlvMinute = 2131231847;
        public static final int wlvSecond = 2131231848;
    }
    public static final class string {
        /**  hijacking tip string 
         */
        public static final int HijackingTip = 2131623936;
        public static final int app_name = 2131623971;
        /**  字体名称 
         */
        public static final int font_oem1 = 2131624038;
        /**  字体名称 
         */
        public static final int font_oem2 = 2131624039;
        /**  字体名称 
         */
        public static final int font_oem3 = 2131624040;
        public static final int info_main_about = 2131624062;
        public static final int info_main_copied = 2131624063;
        public static final int info_nfc_disabled = 2131624064;
        public static final int info_nfc_error = 2131624065;
        public static final int info_nfc_nocard = 2131624066;
        public static final int info_nfc_notsupport = 2131624067;
        public static final int info_nfc_unknown = 2131624068;
        public static final int internet_disconnect = 2131624075;
        public static final int location_permission_cannot_use = 2131624086;
        public static final int lockscreen_access_pattern_cell_added = 2131624089;
        public static final int lockscreen_access_pattern_cleared = 2131624090;
        public static final int lockscreen_access_pattern_detected = 2131624091;
        public static final int lockscreen_access_pattern_start = 2131624092;
        public static final int no_internet_connect = 2131624180;
        public static final int not_install_app = 2131624185;
        /**  北京市政交通卡 
         */
        public static final int spec_app_beijing = 2131624249;
        /**  长安通 
         */
        public static final int spec_app_changantong = 2131624250;
        /**  贷记卡 
         */
        public static final int spec_app_credit = 2131624251;
        /**  借记卡 
         */
        public static final int spec_app_debit = 2131624252;
        /**  八达通 
         */
        public static final int spec_app_octopus_hk = 2131624253;
        /**  准贷记卡 
         */
        public static final int spec_app_qcredit = 2131624254;
        /**  Quick Pass 
         */
        public static final int spec_app_quickpass = 2131624255;
        /**  上海公共交通卡 
         */
        public static final int spec_app_shanghai = 2131624256;
        /**  深圳通 
         */
        public static final int spec_app_shenzhentong = 2131624257;
        /**  未知 
         */
        public static final int spec_app_unknown = 2131624258;
        /**  武汉通 
         */
        public static final int spec_app_wuhantong = 2131624259;
        /**  CNY 
         */
        public static final int spec_cur_cny = 2131624260;
        /**  HKD 
         */
        public static final int spec_cur_hkd = 2131624261;
        /**  未知 
         */
        public static final int spec_cur_unknown = 2131624262;
        /**  USD 
         */
        public static final int spec_cur_usd = 2131624263;
        /**  操作访问证书 
         */
        public static final int spec_prop_access = 2131624264;
        /**  余额 
         */
        public static final int spec_prop_balance = 2131624265;
        /**  交易次数 
         */
        public static final int spec_prop_count = 2131624266;
        /**  货币类型 
         */
        public static final int spec_prop_currency = 2131624267;
        /**  日期 
         */
        public static final int spec_prop_date = 2131624268;
        /**  单笔限额 
         */
        public static final int spec_prop_dlimit = 2131624269;
        /**  电子现金 
         */
        public static final int spec_prop_ecash = 2131624270;
        /**  例外名单 
         */
        public static final int spec_prop_exception = 2131624271;
        /**  卡号 
         */
        public static final int spec_prop_id = 2131624272;
        /**  参数文件 
         */
        public static final int spec_prop_param = 2131624273;
        /**  序号 
         */
        public static final int spec_prop_serial = 2131624274;
        /**  累计限额 
         */
        public static final int spec_prop_tlimit = 2131624275;
        /**  交易日志 
         */
        public static final int spec_prop_translog = 2131624276;
        /**  版本号 
         */
        public static final int spec_prop_version = 2131624277;
    }
    public static final class layout {
        public static final int calendar_main = 2131361851;
        public static final int datepicker_panel = 2131361863;
        public static final int datepicker_time = 2131361864;
        public static final int datepicker_title = 2131361865;
        public static final int dialog_comment_point = 2131361868;
        public static final int download_dialog = 2131361871;
        public static final int load_view = 2131361970;
        public static final int slidingmenumain = 2131362029;
    }
    public static final class xml {
        public static final int nfc_tech_filter = 2131820545;
    }
    public static final class style {
        public static final int MyDialog = 2131689657;
        public static final int TranslucentNoFrameDialogStyle = 2131689768;
        public static final int TransparentNoFrameDialogStyle = 2131689769;
        public static final int bottom_show_dialog_anim_style = 2131689842;
        public static final int check_pwd_dialog = 2131689843;
        public static final int dialogWindowAnim = 2131689844;
        /**  我的页面分割线style 
         */
        public static final int mine_divide_line_style = 2131689864;
    }
}
