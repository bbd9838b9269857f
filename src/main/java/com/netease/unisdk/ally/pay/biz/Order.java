/*
 * Result of creating an order: code 1 means success, and otherwise msg gives the reason.
 */
package com.netease.unisdk.ally.pay.biz;

public class Order {
    public int code = 0;
    public String msg;
    public String uid;
    public String appOrderId;
    public String orderId;
    public String orderInfo;
}
