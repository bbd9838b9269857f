package com.netease.unisdk.ally.pay;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0b002a;

        //ally
        public static final int ally_b_apk_size = 0x7f0b008e;
        public static final int ally_b_back = 0x7f0b008f;
        public static final int ally_b_cashier_desk = 0x7f0b0090;
        public static final int ally_b_choose_browser = 0x7f0b0091;
        public static final int ally_b_choose_pay = 0x7f0b0092;
        public static final int ally_b_close = 0x7f0b0093;
        public static final int ally_b_confirm = 0x7f0b0094;
        public static final int ally_b_continue = 0x7f0b0095;
        public static final int ally_b_e = 0x7f0b0096;
        public static final int ally_b_ignore = 0x7f0b0097;
        public static final int ally_b_install_failed = 0x7f0b0098;
        public static final int ally_b_new_version = 0x7f0b0099;
        public static final int ally_b_not_install_qq = 0x7f0b009a;
        public static final int ally_b_not_install_weixin = 0x7f0b009b;
        public static final int ally_b_order_price = 0x7f0b009c;
        public static final int ally_b_product_name = 0x7f0b009d;
        public static final int ally_b_qq = 0x7f0b009e;
        public static final int ally_b_tip_text = 0x7f0b009f;
        public static final int ally_b_union = 0x7f0b00a0;
        public static final int ally_b_update = 0x7f0b00a1;
        public static final int ally_b_user_name = 0x7f0b00a2;
        public static final int ally_b_weixin = 0x7f0b00a3;
        public static final int ally_p_tip = 0x7f0b00a4;
        public static final int ally_b_ali = 0x7f0b008d;

        private string() {
        }
    }

    public static final class layout {
        //ally
        public static final int ally_pay_act = 0x7f0a003c;
        public static final int ally_pay_act_landscape = 0x7f0a003d;
        public static final int ally_pay_confirm_dialog = 0x7f0a003e;
        public static final int ally_pay_method_item_view = 0x7f0a003f;

        private layout() {
        }
    }

    public static final class id {
        //ally
        public static final int ally_b_back = 0x7f080104;
        public static final int ally_b_icon = 0x7f080108;

        public static final int ally_b_ali_iv = 0x7f080101;
        public static final int ally_b_ali_rl = 0x7f080102;
        public static final int ally_b_ali_status = 0x7f080103;
        public static final int ally_b_e_iv = 0x7f080105;
        public static final int ally_b_e_rl = 0x7f080106;
        public static final int ally_b_e_status = 0x7f080107;
        public static final int ally_b_qq_iv = 0x7f080109;
        public static final int ally_b_qq_rl = 0x7f08010a;
        public static final int ally_b_qq_status = 0x7f08010b;
        public static final int ally_b_u_iv = 0x7f08010c;
        public static final int ally_b_u_rl = 0x7f08010d;
        public static final int ally_b_u_status = 0x7f08010e;
        public static final int ally_b_wx_iv = 0x7f08010f;
        public static final int ally_b_wx_rl = 0x7f080110;
        public static final int ally_b_wx_status = 0x7f080111;
        public static final int bottom_layout = 0x7f080113;
        public static final int back_btn = 0x7f080112;
        public static final int confirm_pay_btn = 0x7f080114;
        public static final int content_l = 0x7f080115;
        public static final int continue_btn = 0x7f080116;
        public static final int main_v = 0x7f080117;
        public static final int method_icon = 0x7f080118;
        public static final int method_name = 0x7f080119;
        public static final int method_status = 0x7f08011a;
        public static final int pay_methods_view_container = 0x7f08011b;
        public static final int price_tv = 0x7f08011c;
        public static final int product_name_tv = 0x7f08011d;
        public static final int tip_tv = 0x7f08011e;
        public static final int user_name_tv = 0x7f08011f;

        private id() {
        }
    }

    public static final class drawable {
        //ally
        public static final int ally_confirm_dialog_bg = 0x7f070093;
        public static final int ally_pay_btn_bg = 0x7f070094;
        public static final int ally_pay_btn_bg_selector = 0x7f070095;
        public static final int ally_pay_btn_pressed_bg = 0x7f070096;
        public static final int ally_pay_item_bg = 0x7f070097;
        public static final int ally_pay_item_pressed_bg = 0x7f070098;
        public static final int ally_b_ali = 0x7f070099;
        public static final int ally_b_back = 0x7f07009a;
        public static final int ally_b_default = 0x7f07009b;
        public static final int ally_b_e = 0x7f07009c;
        public static final int ally_b_pressed = 0x7f07009d;
        public static final int ally_b_qq = 0x7f07009e;
        public static final int ally_b_union = 0x7f07009f;
        public static final int ally_b_weixin = 0x7f0700a0;

        private drawable() {
        }
    }

    public static final class dimen {
        //ally
        public static final int ally_confirm_dialog_height = 0x7f060085;
        public static final int ally_confirm_dialog_width = 0x7f060086;
        public static final int ally_text_size_l = 0x7f060087;
        public static final int ally_text_size_m = 0x7f060088;
        public static final int ally_text_size_s = 0x7f060089;

        private dimen() {
        }
    }

    public static final class style {
        //ally
        public static final int ally_pay_dialog = 0x7f0c0171;

        private style() {
        }
    }
}
