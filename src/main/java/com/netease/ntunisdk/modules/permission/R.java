package com.netease.ntunisdk.modules.permission;

public final class R {

    private R() {
    }

    public static final class layout {
        public static final int netease_permissionkit_sdk__dialog_ui;
        public static final int netease_permissionkit_sdk__toast_layout;

        static {
            netease_permissionkit_sdk__dialog_ui = 0x7f0a0047;
            netease_permissionkit_sdk__toast_layout = 0x7f0a0048;
        }

        private layout() {
        }
    }

    public static final class id {
        public static final int netease_permissionkit_sdk__content;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_negative;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_positive;
        public static final int netease_permissionkit_sdk__dialog_ui_button_bg;
        public static final int netease_permissionkit_sdk__divide_line;
        public static final int netease_permissionkit_sdk__toast_content;

        public static final int dialog_ui_btn_2 = 0x7f08014f;
        public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 0x7f080154;
        public static final int netease_permissionkit_sdk__dialog_ui_cb = 0x7f080155;
        public static final int netease_permissionkit_sdk__dialog_ui_cb_tv = 0x7f080156;
        public static final int netease_permissionkit_sdk__dialog_ui_rl = 0x7f080157;
        public static final int netease_permissionkit_sdk__dialog_ui_rootview = 0x7f080158;
        public static final int permission_02_selector = 0x7f08015b;
        public static final int permission_btn_01_pressed = 0x7f08015c;
        public static final int permission_btn_02_normal = 0x7f08015d;
        public static final int permission_btn_02_pressed = 0x7f08015e;

        static {
            netease_permissionkit_sdk__content = 0x7f080150;
            netease_permissionkit_sdk__dialog_ui_btn_negative = 0x7f080151;
            netease_permissionkit_sdk__dialog_ui_btn_positive = 0x7f080152;
            netease_permissionkit_sdk__dialog_ui_button_bg = 0x7f080153;
            netease_permissionkit_sdk__divide_line = 0x7f080159;
            netease_permissionkit_sdk__toast_content = 0x7f08015a;
        }

        private id() {
        }
    }

    public static final class string {
        public static final int netease_permissionkit_sdk__cancel;
        public static final int netease_permissionkit_sdk__continue;
        public static final int netease_permissionkit_sdk__goto_settings;
        public static final int netease_permissionkit_sdk__goto_settings_tip;
        public static final int netease_permissionkit_sdk__refuse_tip;

        static {
            netease_permissionkit_sdk__cancel = 0x7f0b00c2;
            netease_permissionkit_sdk__continue = 0x7f0b00c3;
            netease_permissionkit_sdk__goto_settings = 0x7f0b00c4;
            netease_permissionkit_sdk__goto_settings_tip = 0x7f0b00c5;
            netease_permissionkit_sdk__refuse_tip = 0x7f0b00c6;
        }

        private string() {
        }
    }

    public static final class drawable {
        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 0x7f0700dc;
        public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 0x7f0700dd;
        public static final int netease_permissionkit_sdk__permission_btn_01_normal = 0x7f0700de;
        public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 0x7f0700df;
        public static final int netease_permissionkit_sdk__permission_btn_02_normal = 0x7f0700e0;
        public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 0x7f0700e1;
        public static final int netease_permissionkit_sdk__permission_popup_bg;
        public static final int netease_permissionkit_sdk__permission_line = 0x7f0700e2;
        public static final int netease_permissionkit_sdk__toast_background = 0x7f0700e3;

        static {
            netease_permissionkit_sdk__permission_popup_bg = 0x7f0700e4;
        }

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int netease_permissionkit_sdk__height_15 = 0x7f0600ac;
        public static final int netease_permissionkit_sdk__height_35 = 0x7f0600ad;
        public static final int netease_permissionkit_sdk__margin_15 = 0x7f0600ae;
        public static final int netease_permissionkit_sdk__margin_20 = 0x7f0600af;
        public static final int netease_permissionkit_sdk__margin_minus_2 = 0x7f0600b0;
        public static final int netease_permissionkit_sdk__margin_minus_7 = 0x7f0600b1;
        public static final int netease_permissionkit_sdk__padding_5 = 0x7f0600b2;
        public static final int netease_permissionkit_sdk__text_12 = 0x7f0600b3;
        public static final int netease_permissionkit_sdk__text_15 = 0x7f0600b4;
        public static final int netease_permissionkit_sdk__width_1 = 0x7f0600b5;
        public static final int netease_permissionkit_sdk__width_280 = 0x7f0600b6;

        private dimen() {
        }
    }

    public static final class color {
        public static final int netease_permissionkit_sdk__pe_1 = 0x7f050073;
        public static final int netease_permissionkit_sdk__pe_2 = 0x7f050074;
        public static final int netease_permissionkit_sdk__pe_3 = 0x7f050075;
        public static final int netease_permissionkit_sdk__pe_5 = 0x7f050076;

        private color() {
        }
    }
}
