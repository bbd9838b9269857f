/*
 * Process-wide payment state; clear resets the order id, the query flag and the leave time.
 */
package com.netease.unisdk.ally.pay.biz;

public class AllyPayStaticVars {
    public static String orderId;
    public static boolean needQueryOrder;
    public static long leavePayActTime;

    public static void clear() {
        orderId = null;
        needQueryOrder = false;
        leavePayActTime = 0;
    }
}
