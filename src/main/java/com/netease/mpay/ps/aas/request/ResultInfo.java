package com.netease.mpay.ps.aas.request;

import android.support.annotation.Nullable;

/**
 * 错误信息类
 * 无论是网络错误，还是业务服务器流程错误，统一封装放到这里返回
 */
public class ResultInfo {
    /** 错误码 */
    public int code;

    /** 错误提示消息 */
    @Nullable
    public String msg;

    /**
     * Carries Response.realNameType through to the listener. The exhaustion case in AasTask uses
     * 3.
     */
    public int realNameType;

    /**
     * @param code 错误码
     * @param msg 错误提示消息
     * @param realNameType 实名类型
     */
    public ResultInfo(int code, @Nullable String msg, int realNameType) {
        this.code = code;
        this.msg = msg;
        this.realNameType = realNameType;
    }
}
