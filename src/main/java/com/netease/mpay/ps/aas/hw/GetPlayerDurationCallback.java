package com.netease.mpay.ps.aas.hw;

/**
 * 获取游戏用户在华为渠道剩余游戏时长及防沉迷标识的结果回调
 */

public interface GetPlayerDurationCallback {
    /** 当前用户需要进行防沉迷 */
    int REAL_NAME_TYPE_JUNENILE = 1;
    /** 当前用户无需进行防沉迷 */
    int REAL_NAME_TYPE_ADULT = 0;
    /** 当前用户尚未设置实名信息 */
    int REAL_NAME_NOT_SET = 2;

    /** 渠道时长未知 */
    int DURATION_CHANNEL_UNKNOWN = -2;
    /** 当前用户无需防沉迷 */
    int DURATION_NO_NEED_AAS = -1;

    /** 未知错误 */
    int ERROR_UNKNOWN = 0;
    /** API错误 */
    int ERROR_API = 1;
    /** 用户错误 */
    int ERROR_USER = 2;

    /**
     * Called once per lookup with one of the ERROR_ codes. HuaweiStub treats only ERROR_USER as
     * fatal; any other code still sends the request, with an unknown duration.
     */
    void onFailure(int code);

    /**
     * realNameType:当前用户的实名类型
     * REAL_NAME_TYPE_JUNENILE 当前用户需要进行防沉迷
     * REAL_NAME_TYPE_ADULT 当前用户无需进行防沉迷
     *
     * avaliableTime:当前用户在华为渠道剩余游戏时长，单位：分钟
     */
    void onSuccess(int realNameType, int avaliableTime);
}
