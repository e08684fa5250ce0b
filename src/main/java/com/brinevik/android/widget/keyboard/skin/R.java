package com.brinevik.android.widget.keyboard.skin;

public final class R {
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
}
