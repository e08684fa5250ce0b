package com.brinevik.android.widget.keyboard;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int keyboard_bottom_in=2130771996;
        public static final int keyboard_bottom_out=2130771997;
        public static final int keyboard_sign_bottom_in=2130771998;
        public static final int keyboard_sign_bottom_out=2130771999;
        public static final int keyboard_sign_top_in=2130772000;
        public static final int keyboard_sign_top_out=2130772001;
    }
    public static final class attr {
        /**  是否清空文本框内容 
         */
        public static final int isCleanInput=2130903218;
        /**  是否启用加密 
         */
        public static final int isEncrypt=2130903220;
        /**  是否启用高亮显示 
         */
        public static final int isKeyHighlight=2130903221;
        /**  是否启用随机布局 
         */
        public static final int isKeyRandom=2130903222;
        /**  是否启用模态显示 
         */
        public static final int isModal=2130903224;
        /**  是否启用放大显示 
         */
        public static final int isShowEnlargeView=2130903225;
        /**  键盘按键提示显示 
         */
        public static final int keyPressTip=2130903230;
        /**  键盘类型 
         */
        public static final int keyboardType=2130903231;
        /**  最大输入长度 
         */
        public static final int maxInputLen=2130903308;
    }
    public static final class color {
        public static final int keyboard_enlarge_text_color=2131034201;
        public static final int keyboard_key_text_color=2131034202;
        public static final int keyboard_opera_text_color=2131034203;
        public static final int keyboard_operator_key_background_color=2131034204;
        public static final int keyboard_panel_background_color=2131034205;
        public static final int keyboard_title_btn_color=2131034206;
        public static final int keyboard_title_text_color=2131034207;
        public static final int keyboard_value_key_background_color=2131034208;
    }
    public static final class dimen {
        public static final int keyboard_char_button_margin_hor=2131102353;
        public static final int keyboard_char_button_margin_ver=2131102354;
        public static final int keyboard_char_button_shape_corners_radius=2131102355;
        public static final int keyboard_char_key_text_size=2131102356;
        public static final int keyboard_dial_key_text_size=2131102357;
        public static final int keyboard_dial_tip_text_size=2131102358;
        public static final int keyboard_enlarge_text_size=2131102359;
        public static final int keyboard_num_button_margin_hor=2131102360;
        public static final int keyboard_num_button_margin_ver=2131102361;
        public static final int keyboard_num_button_shape_corners_radius=2131102362;
        public static final int keyboard_num_change_abc_text_size=2131102363;
        public static final int keyboard_num_key_text_size=2131102364;
        public static final int keyboard_opera_text_size=2131102365;
        public static final int keyboard_panel_content_height=2131102366;
        public static final int keyboard_panel_title_height=2131102367;
        public static final int keyboard_sym_key_text_size=2131102368;
    }
    public static final class drawable {
        public static final int key_qwerty_enlarge=2131165459;
        public static final int keyboard_abc_delete_key_background_layer=2131165460;
        public static final int keyboard_caps_lock_key_background_layer=2131165461;
        public static final int keyboard_caps_lock_key_icon_normal=2131165462;
        public static final int keyboard_caps_lock_key_icon_pressed=2131165463;
        public static final int keyboard_char_key_background_normal=2131165464;
        public static final int keyboard_char_key_background_pressed=2131165465;
        public static final int keyboard_char_key_background_selector=2131165466;
        public static final int keyboard_char_operator_key_background_normal=2131165467;
        public static final int keyboard_delete_key_icon_normal=2131165468;
        public static final int keyboard_delete_key_icon_pressed=2131165469;
        public static final int keyboard_num_delete_key_background_layer=2131165470;
        public static final int keyboard_num_key_background_normal=2131165471;
        public static final int keyboard_num_key_background_pressed=2131165472;
        public static final int keyboard_num_key_background_selector=2131165473;
        public static final int keyboard_num_operator_key_background_normal=2131165474;
    }
    public static final class id {
        public static final int btnHeadCancel=2131230783;
        public static final int character=2131230833;
        public static final int flayout_keyboard_content=2131230924;
        public static final int flayout_keyboard_title=2131230925;
        public static final int highlight=2131230943;
        public static final int idcard=2131230948;
        public static final int llayout_keyboard_panel=2131231207;
        public static final int money=2131231270;
        public static final int none=2131231325;
        public static final int number=2131231327;
        public static final int preview=2131231346;
        public static final int sound=2131231544;
        public static final int tel=2131231577;
        public static final int tvHeadTitle=2131231618;
        public static final int vibrate=2131231799;
    }
    public static final class layout {
        public static final int keyboard_abc=2131361950;
        public static final int keyboard_default_head=2131361951;
        public static final int keyboard_dial=2131361952;
        public static final int keyboard_number=2131361953;
        public static final int keyboard_panel=2131361954;
        public static final int keyboard_sign=2131361955;
    }
    public static final class string {
        /**  ! 
         */
        public static final int char_33=2131623983;
        /**  " 
         */
        public static final int char_34=2131623984;
        /**  # 
         */
        public static final int char_35=2131623985;
        /**  $ 
         */
        public static final int char_36=2131623986;
        /**  % 
         */
        public static final int char_37=2131623987;
        /**  & 
         */
        public static final int char_38=2131623988;
        /**  ' 
         */
        public static final int char_39=2131623989;
        /**  ( 
         */
        public static final int char_40=2131623990;
        /**  ) 
         */
        public static final int char_41=2131623991;
        /**  * 
         */
        public static final int char_42=2131623992;
        /**  + 
         */
        public static final int char_43=2131623993;
        /**  , 
         */
        public static final int char_44=2131623994;
        /**  - 
         */
        public static final int char_45=2131623995;
        /**  . 
         */
        public static final int char_46=2131623996;
        /**  / 
         */
        public static final int char_47=2131623997;
        /**  : 
         */
        public static final int char_58=2131623998;
        /**  ; 
         */
        public static final int char_59=2131623999;
        /**  < 
         */
        public static final int char_60=2131624000;
        /**  = 
         */
        public static final int char_61=2131624001;
        /**  > 
         */
        public static final int char_62=2131624002;
        /**  ? 
         */
        public static final int char_63=2131624003;
        /**  @ 
         */
        public static final int char_64=2131624004;
        /**  ¥ 
         */
        public static final int char_165=2131623982;
        /**  £ 
         */
        public static final int char_163=2131623981;
        /**  [ 
         */
        public static final int char_91=2131624006;
        /**  \ 
         */
        public static final int char_92=2131624007;
        /**  ] 
         */
        public static final int char_93=2131624008;
        /**  ^ 
         */
        public static final int char_94=2131624009;
        /**  { 
         */
        public static final int char_123=2131623977;
        /**  _ 
         */
        public static final int char_95=2131624010;
        /**  ` 
         */
        public static final int char_96=2131624011;
        /**  | 
         */
        public static final int char_124=2131623978;
        /**  } 
         */
        public static final int char_125=2131623979;
        /**  ~ 
         */
        public static final int char_126=2131623980;
        /**  € 
         */
        public static final int char_8364=2131624005;
        public static final int dpi=2131624032;
        /**  完成按钮文字 
         */
        public static final int keyboard_title_done=2131624083;
        public static final int keyboard_title_name=2131624084;
        /**  空格按钮文字 
         */
        public static final int space_name=2131624248;
    }
    public static final class style {
        public static final int DialBoardNumBtn=2131689638;
        public static final int DialBoardNumTxt=2131689639;
        public static final int KeyboardKey=2131689646;
        public static final int KeyboardKey_DialItem=2131689647;
        public static final int KeyboardKey_OperatorKey=2131689648;
        public static final int KeyboardKey_OperatorKey_Char=2131689649;
        public static final int KeyboardKey_OperatorKey_Num=2131689650;
        public static final int KeyboardKey_ValueKey=2131689651;
        public static final int KeyboardKey_ValueKey_CharKey=2131689652;
        public static final int KeyboardKey_ValueKey_NumKey=2131689653;
        public static final int KeyboardKey_ValueKey_SymKey=2131689654;
        public static final int KeyboardTheme=2131689655;
        public static final int keyboard_show_anim=2131689846;
    }
    public static final class styleable {
        /** Attributes that can be used with a SafeEditText.
           @see #SafeEditText_isCleanInput
           @see #SafeEditText_isEncrypt
           @see #SafeEditText_isKeyHighlight
           @see #SafeEditText_isKeyRandom
           @see #SafeEditText_isModal
           @see #SafeEditText_isShowEnlargeView
           @see #SafeEditText_keyPressTip
           @see #SafeEditText_keyboardType
           @see #SafeEditText_maxInputLen
         */
        public static final int[] SafeEditText={
            2130903218, 2130903220, 2130903221, 2130903222,
            2130903224, 2130903225, 2130903230, 2130903231,
            2130903308
        };
        /** 是否清空文本框内容 */
        public static final int SafeEditText_isCleanInput=0;
        /** 是否启用加密 */
        public static final int SafeEditText_isEncrypt=1;
        /** 是否启用高亮显示 */
        public static final int SafeEditText_isKeyHighlight=2;
        /** 是否启用随机布局 */
        public static final int SafeEditText_isKeyRandom=3;
        /** 是否启用模态显示 */
        public static final int SafeEditText_isModal=4;
        /** 是否启用放大显示 */
        public static final int SafeEditText_isShowEnlargeView=5;
        /** 键盘按键提示显示 */
        public static final int SafeEditText_keyPressTip=6;
        /** 键盘类型 */
        public static final int SafeEditText_keyboardType=7;
        /** 最大输入长度 */
        public static final int SafeEditText_maxInputLen=8;
    }
}
