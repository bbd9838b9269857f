package com.netease.mpay.ps.antiaddiction;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int netease_mpay_ps_aas__bg_toast_left_time = 2131165345;
        public static final int netease_mpay_ps_aas__btn_red = 2131165346;
        public static final int netease_mpay_ps_aas__btn_red_state_normal = 2131165347;
        public static final int netease_mpay_ps_aas__btn_red_state_pressed = 2131165348;
        public static final int netease_mpay_ps_aas__btn_white = 2131165349;
        public static final int netease_mpay_ps_aas__btn_white_state_normal = 2131165350;
        public static final int netease_mpay_ps_aas__btn_white_state_pressed = 2131165351;

        private drawable() {
        }
    }

    public static final class string {
        public static final int netease_mpay_ps_aas__external_error = 2131427499;
        public static final int netease_mpay_ps_aas__force_quit_msg = 2131427500;
        public static final int netease_mpay_ps_aas__i_know = 2131427501;
        public static final int netease_mpay_ps_aas__internal_error = 2131427502;
        public static final int netease_mpay_ps_aas__net_err_default = 2131427503;
        public static final int netease_mpay_ps_aas__quit_game = 2131427504;
        public static final int netease_mpay_ps_aas__tip = 2131427505;

        private string() {
        }
    }

    public static final class id {
        public static final int fl_countdown_toast_layout = 2131231008;
        public static final int netease_mpay__alert_btn_divider = 2131231009;
        public static final int netease_mpay__alert_dialog_selector = 2131231010;
        public static final int netease_mpay__alert_message = 2131231011;
        public static final int netease_mpay__alert_negative = 2131231012;
        public static final int netease_mpay__alert_positive = 2131231013;
        public static final int netease_mpay__alert_title = 2131231014;
        public static final int tv_left_time_less_than_15_minutes = 2131231017;

        private id() {
        }
    }

    public static final class layout {
        public static final int netease_mpay_ps_aas__countdown_toast = 2131361856;
        public static final int netease_mpay_ps_aas__dialog = 2131361857;

        private layout() {
        }
    }

    public static final class style {
        public static final int NeteaseMpayAAS = 2131493234;
        public static final int NeteaseMpayAAS_Dialog = 2131493235;
        public static final int NeteaseMpayAAS_Window = 2131493236;

        private style() {
        }
    }

    public static final class dimen {
        public static final int netease_mpay_ps_aas__btn_01_height = 2131099786;
        public static final int netease_mpay_ps_aas__btn_01_width = 2131099787;
        public static final int netease_mpay_ps_aas__font_01 = 2131099788;
        public static final int netease_mpay_ps_aas__font_02 = 2131099789;
        public static final int netease_mpay_ps_aas__font_03 = 2131099790;
        public static final int netease_mpay_ps_aas__font_04 = 2131099791;
        public static final int netease_mpay_ps_aas__font_05 = 2131099792;
        public static final int netease_mpay_ps_aas__space_10 = 2131099793;
        public static final int netease_mpay_ps_aas__space_15 = 2131099794;
        public static final int netease_mpay_ps_aas__space_1_no_scale = 2131099795;
        public static final int netease_mpay_ps_aas__space_20 = 2131099796;
        public static final int netease_mpay_ps_aas__space_3 = 2131099797;
        public static final int netease_mpay_ps_aas__space_30 = 2131099798;
        public static final int netease_mpay_ps_aas__space_5 = 2131099799;
        public static final int netease_mpay_ps_aas__space_6 = 2131099800;
        public static final int netease_mpay_ps_aas__window_01_content_max_height = 2131099801;
        public static final int netease_mpay_ps_aas__window_01_content_min_height = 2131099802;
        public static final int netease_mpay_ps_aas__window_01_height = 2131099803;
        public static final int netease_mpay_ps_aas__window_01_width = 2131099804;
        public static final int netease_mpay_ps_aas__window_02_max_width_landscape = 2131099805;
        public static final int netease_mpay_ps_aas__window_02_max_width_portrait = 2131099806;

        private dimen() {
        }
    }

    public static final class color {
        public static final int netease_mpay_ps_aas__font_01 = 2131034209;
        public static final int netease_mpay_ps_aas__font_02 = 2131034210;
        public static final int netease_mpay_ps_aas__font_03 = 2131034211;
        public static final int netease_mpay_ps_aas__font_04 = 2131034212;
        public static final int netease_mpay_ps_aas__font_05 = 2131034213;
        public static final int netease_mpay_ps_aas__red_31 = 2131034214;
        public static final int netease_mpay_ps_aas__red_4f = 2131034215;
        public static final int netease_mpay_ps_aas__white = 2131034216;
        public static final int netease_mpay_ps_aas__white_fa = 2131034217;

        private color() {
        }
    }
}
