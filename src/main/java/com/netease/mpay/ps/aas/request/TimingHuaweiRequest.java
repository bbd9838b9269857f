/*
 * Posts a TIMING event to /client_timing_huawei with the base fields plus online_time fixed at 0,
 * timing_reason fixed at 1, and duration. Duration is the channel's remaining time in seconds or a
 * negative marker from HuaweiStub. On any build error the body is an empty object.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingHuaweiRequest extends ApiRequest {
    private long duration;

    public TimingHuaweiRequest(String baseUrl, String appId, String apiKey, PlayEvent sessionInfo, long duration) {
        super(baseUrl, "/client_timing_huawei", appId, apiKey, sessionInfo);
        this.duration = duration;
    }

    @Override
    protected JSONObject buildBody(Context context) {
        JSONObject jsonHmac;
        try {
            jsonHmac = super.buildBody(context);
            jsonHmac.put("online_time", 0);
            jsonHmac.put("duration", duration);
            jsonHmac.put("timing_reason", 1);
        } catch (JSONException | NullPointerException e) {
            Logger.logException(e);
            jsonHmac = new JSONObject();
        }
        return jsonHmac;
    }
}
