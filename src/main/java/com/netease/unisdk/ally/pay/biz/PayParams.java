/*
 * Holds the values that describe one payment request: account and role, product and price,
 * callback URL, app and SDK identifiers, device id and an extra JSON object. All fields are public
 * and mutable, with no validation and no defaults beyond Java's, so unset strings stay null and
 * productCount stays 0. The price is carried as a string rather than a number.
 */
package com.netease.unisdk.ally.pay.biz;

import org.json.JSONObject;

public class PayParams {
    /**
     * 额外携带的ext
     */
    public JSONObject extra;

    /**
     * 当前账号id
     */
    public String uid;

    /**
     * 渠道账号的唯一标识
     */
    public String token;

    /**
     * 当前角色ID
     */
    public String roleId;

    /**
     * 应用服ID
     */
    public String serverId;

    /**
     * 角色名称
     */
    public String roleName;

    /**
     * 商品ID
     */
    public String productId;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * 商品数量
     */
    public int productCount;

    /**
     * 商品全额
     */
    public String orderPrice;

    /**
     * 货币符号
     */
    public String orderCurreny;

    /**
     * 游戏的支付回调地址
     */
    public String notifyUrl;

    /**
     * 支付sdk版本信息
     */
    public String sdkVersion;

    /**
     * 接入的sdk的容器类型及版本信息
     */
    public String appChannel;

    /**
     * 应用key
     */
    public String appKey;

    /**
     * 应用id
     */
    public String appId;

    /**
     * 额外携带参数
     */
    public String reserved;

    /**
     * 支付平台分配的订单id
     */
    public String orderId;

    /**
     * 平台host
     */
    public String host;

    /**
     * 设备Id
     */
    public String deviceid;
}
