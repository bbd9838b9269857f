/*
 * Parsed reply fields; getNextTimingDelay subtracts serverNow from nextTimingTime, so 1060 and
 * 1000 give 60.
 */
package com.netease.mpay.ps.aas.request;

public class ApiResult extends Response {
    public String roleEnterSn;
    public long serverNow;
    public long nextTimingTime;
    public long onlineTimeLeft;
    public String msgTip;

    public long getNextTimingDelay() {
        return nextTimingTime - serverNow;
    }
}
