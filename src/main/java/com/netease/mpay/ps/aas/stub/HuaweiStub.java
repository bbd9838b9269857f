/*
 * Builds requests for the Huawei channel and queries the channel's remaining play time before each
 * ENTER or TIMING request. createRequest calls fetchDuration, which blocks on a CallbackWaiter
 * until HWChannelApi answers, then wraps the answer as a SuccessDuration or ErrorDuration. Only an
 * ERROR_USER failure stops the request; other failures still send it, with duration -2. Events
 * already marked uploaded are skipped, except QUIT.
 */
package com.netease.mpay.ps.aas.stub;

import android.support.annotation.NonNull;

import com.netease.mpay.ps.antiaddiction.EventType;
import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.hw.GetPlayerDurationCallback;
import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.mpay.ps.aas.request.ApiResult;
import com.netease.mpay.ps.aas.request.BaseRequest;
import com.netease.mpay.ps.aas.request.EnterHuaweiRequest;
import com.netease.mpay.ps.aas.request.QuitRequest;
import com.netease.mpay.ps.aas.request.TimingHuaweiRequest;
import com.netease.mpay.ps.aas.util.CallbackWaiter;
import com.netease.mpay.ps.aas.util.Logger;

public class HuaweiStub implements ApiStub {
    private HWChannelApi hwApi;

    HuaweiStub(HWChannelApi api) {
        hwApi = api;
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    /**
     * Blocks the calling thread, which is the AasTask thread when called through createRequest,
     * until a callback sets a result or the waiter's 5 * 60 * 1000 timeout passes. If the waiter
     * yields no result, it becomes ERROR_UNKNOWN, which isError treats as non-fatal.
     */
    @NonNull
    private DurationResult fetchDuration(PlayEvent sessionInfo) {
        Logger.log("call duration api");
        final CallbackWaiter<DurationResult> waiter = new CallbackWaiter<>();
        waiter.setTimeout(5 * 60 * 1000);
        // Arguments follow the order of getPlayerDuration: clientLoginSn as the login ticket, aid
        // as pid, sdkUid as uid, roleId as gameSn and hostId as uin.
        hwApi.getPlayerDuration(sessionInfo.clientLoginSn, sessionInfo.aid, sessionInfo.sdkUid, sessionInfo.roleId, sessionInfo.hostId, new GetPlayerDurationCallback() {
            @Override
            public void onFailure(int code) {
                Logger.log("callback duration failed, " + code);
                waiter.setResult(new ErrorDuration(code));
            }

            @Override
            public void onSuccess(int realNameType, int availableMinutes) {
                Logger.log(String.format("callback duration success, %d, %d", realNameType, availableMinutes));
                waiter.setResult(new SuccessDuration(realNameType, availableMinutes));
            }
        });
        waiter.waitForResult();
        DurationResult durationResult = waiter.getResult();
        if (durationResult == null) {
            durationResult = new ErrorDuration(GetPlayerDurationCallback.ERROR_UNKNOWN);
        }
        Logger.logValues("get duration api result", durationResult);
        return durationResult;
    }

    @Override
    public BaseRequest<ApiResult> createRequest(String host, String id, String key, PlayEvent sessionInfo) {
        // An event already marked uploaded produces no request, so AasTask finishes without a
        // server call; QUIT is exempt and always gets a QuitRequest.
        if (sessionInfo.uploaded && EventType.QUIT != sessionInfo.type) {
            return null;
        }
        switch (sessionInfo.type) {
            case ENTER:
                DurationResult enterResult = fetchDuration(sessionInfo);
                // Only ERROR_USER counts as an error here; ERROR_API, ERROR_UNKNOWN and a missing
                // result still send the request, with duration -2.
                if (enterResult.isError()) {
                    return null;
                } else {
                    return new EnterHuaweiRequest(host, id, key, sessionInfo, enterResult.getDuration());
                }
            case TIMING:
                DurationResult timingResult = fetchDuration(sessionInfo);
                if (timingResult.isError()) {
                    return null;
                } else {
                    return new TimingHuaweiRequest(host, id, key, sessionInfo, timingResult.getDuration());
                }
            case QUIT:
                return new QuitRequest(host, id, key, sessionInfo);
            default:
                return null;
        }
    }

    /**
     * Outcome of one duration query; getDuration supplies the value placed in the request's
     * duration field.
     */
    private static abstract class DurationResult {
        abstract boolean isError();

        abstract long getDuration();
    }

    private static class SuccessDuration extends DurationResult {
        long duration;

        /**
         * The callback reports minutes. A positive value is converted to seconds, so 90 becomes
         * 5400. Zero and the negative markers -1 and -2 pass through unchanged.
         */
        SuccessDuration(int realNameType, int availableMinutes) {
            if (availableMinutes > 0) {
                duration = availableMinutes * 60;
            } else {
                duration = availableMinutes;
            }
        }

        @Override
        boolean isError() {
            return false;
        }

        @Override
        public long getDuration() {
            return duration;
        }
    }

    /**
     * isError is true only for ERROR_USER. getDuration returns DURATION_CHANNEL_UNKNOWN (-2)
     * whatever the code, so a failed query still yields a usable request body.
     */
    private static class ErrorDuration extends DurationResult {
        int code;

        ErrorDuration(int code) {
            this.code = code;
        }

        @Override
        boolean isError() {
            return GetPlayerDurationCallback.ERROR_USER == code;
        }

        @Override
        long getDuration() {
            return GetPlayerDurationCallback.DURATION_CHANNEL_UNKNOWN;
        }
    }
}
