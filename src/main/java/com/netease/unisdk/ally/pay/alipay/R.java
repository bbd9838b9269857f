package com.netease.unisdk.ally.pay.alipay;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0b002a;

        private string() {
        }
    }
}
