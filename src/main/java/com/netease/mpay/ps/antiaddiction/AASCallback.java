package com.netease.mpay.ps.antiaddiction;

/**
 * AasManager posts every method of this interface to the main looper.
 */
public interface AASCallback {

    /**
     * 剩余防沉迷时长的回调
     * @param needAAS             是否需要防沉迷
     * @param rnStatus            实名认证的状态码
     * @param leftSeconds 剩余秒数
     */
    void onAASLeftTime(boolean needAAS, int rnStatus, long leftSeconds);


    /**
     * 防沉迷时长耗尽时的回调
     */
    void onReachAASTimeout();

    /**
     * 登出时机的回调
     * @param needRealNameVerify 是否因需要实名认证而登出
     */
    void onLogout(boolean needRealNameVerify);
}
