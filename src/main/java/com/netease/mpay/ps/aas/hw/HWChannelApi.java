/*
 * Channel hook that reports a player's remaining play time and anti-addiction flag through
 * GetPlayerDurationCallback; StubFactory picks HuaweiStub when it is given one.
 */
package com.netease.mpay.ps.aas.hw;

import com.netease.mpay.ps.antiaddiction.Marker;

public interface HWChannelApi extends Marker {
    /**
     * 获取该游戏用户在华为渠道剩余游戏时长和防沉迷标识
     *
     * @param getPlayerDurationCallBack  结果回调，详细含义见结果回调类
     */
    void getPlayerDuration(String loginTicket, int pid, String uid, String gameSn, int uin, GetPlayerDurationCallback getPlayerDurationCallBack);

}
