package me.dorvarel.fimageselectorlibrary;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int mypopwindow_anim_style = 2131689875;

        public style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623971;

        public string() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903233, 2130903390, 2130903437, 2130903445};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;

        public styleable() {
        }
    }

    public static final class anim {
        public static final int popuphide_anim;
        public static final int popupshow_anim;

        public anim() {
        }

        static {
            popuphide_anim = 2130772010;
            popupshow_anim = 2130772011;
        }
    }

    public static final class attr {
        public static final int layoutManager = 2130903233;
        public static final int reverseLayout = 2130903390;
        public static final int spanCount = 2130903437;
        public static final int stackFromEnd = 2130903445;

        public attr() {
        }
    }

    public static final class color {
        public static final int register_titlebar_color = 2131034265;
        public static final int register_titletext_color = 2131034266;

        public color() {
        }
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131102350;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131102351;
        public static final int item_touch_helper_swipe_escape_velocity = 2131102352;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int back_btn = 2131165273;
        public static final int back_btn_selector = 2131165274;
        public static final int back_btna = 2131165275;
        public static final int selector_btn_submit = 2131165701;
        public static final int selector_check_selected = 2131165702;
        public static final int shape_ben_submit_n = 2131165714;
        public static final int shape_ben_submit_p = 2131165715;
        public static final int sign_in_ntick = 2131165771;
        public static final int sign_in_tick = 2131165772;
        public static final int takephoto = 2131165863;

        public drawable() {
        }
    }

    public static final class id {
        public static final int btn_back;
        public static final int btn_select;
        public static final int btn_submit;
        public static final int item_touch_helper_previous_elevation = 2131230998;
        public static final int iv_check_selected;
        public static final int iv_photo;
        public static final int iv_point;
        public static final int iv_select;
        public static final int ll_select;
        public static final int rl_bottom;
        public static final int rl_bottombar;
        public static final int rl_titlebar;
        public static final int rv_folder;
        public static final int rv_photo;
        public static final int tv_date;
        public static final int tv_icon;
        public static final int tv_num;
        public static final int tv_photofloder;
        public static final int tv_preview;
        public static final int tv_title;
        public static final int v_shadow;
        public static final int vp_photo;

        public id() {
        }

        static {
            btn_back = 2131230799;
            btn_select = 2131230811;
            btn_submit = 2131230813;
            iv_check_selected = 2131231058;
            iv_photo = 2131231083;
            iv_point = 2131231088;
            iv_select = 2131231097;
            ll_select = 2131231185;
            rl_bottom = 2131231450;
            rl_bottombar = 2131231451;
            rl_titlebar = 2131231462;
            rv_folder = 2131231494;
            rv_photo = 2131231497;
            tv_date = 2131231697;
            tv_icon = 2131231720;
            tv_num = 2131231739;
            tv_photofloder = 2131231741;
            tv_preview = 2131231743;
            tv_title = 2131231773;
            v_shadow = 2131231798;
            vp_photo = 2131231828;
        }
    }

    public static final class layout {
        public static final int activity_photo_pager;
        public static final int activity_photo_select;
        public static final int item_folder_layout;
        public static final int item_photo_detal;
        public static final int item_select_photo;
        public static final int item_take_photo = 2131361946;
        public static final int popup_date_layout;
        public static final int popup_folder_layout;

        public layout() {
        }

        static {
            activity_photo_pager = 2131361828;
            activity_photo_select = 2131361829;
            item_folder_layout = 2131361931;
            item_photo_detal = 2131361936;
            item_select_photo = 2131361942;
            popup_date_layout = 2131362006;
            popup_folder_layout = 2131362008;
        }
    }
}
