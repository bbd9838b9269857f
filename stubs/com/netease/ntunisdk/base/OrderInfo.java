package com.netease.ntunisdk.base;

/**
 * Stand-in (channel framework not here): one order of the game. Status: 1 paying, 2 paid,
 * 3 failed, 11 cancelled.
 */
public class OrderInfo {
    private String orderId = "";
    private String productId = "";
    private String productName = "";
    private String orderDesc = "";
    private String orderCurrency = "";
    private float productCurrentPrice;
    private float productExchangeRatio = 1;
    private int count = 1;
    private int orderStatus;
    private String orderErrReason = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public void setProductCurrentPrice(float price) {
        this.productCurrentPrice = price;
    }

    public float getProductExchangeRatio() {
        return productExchangeRatio;
    }

    public void setProductExchangeRatio(float ratio) {
        this.productExchangeRatio = ratio;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    @Override
    public String toString() {
        return "{orderId=" + orderId + ", productId=" + productId + ", status=" + orderStatus + ", errReason=" + orderErrReason + "}";
    }
}
