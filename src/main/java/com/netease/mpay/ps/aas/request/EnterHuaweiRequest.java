/*
 * Posts the ENTER event to /client_enter_huawei with the base event fields plus duration, which is
 * the remaining channel play time in seconds or a negative marker, as HuaweiStub produces it. If
 * building the body throws, the request falls back to an empty JSON object.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterHuaweiRequest extends ApiRequest {
    private long duration;

    public EnterHuaweiRequest(String baseUrl, String appId, String apiKey, PlayEvent sessionInfo, long duration) {
        super(baseUrl, "/client_enter_huawei", appId, apiKey, sessionInfo);
        this.duration = duration;
    }

    @Override
    protected JSONObject buildBody(Context context) {
        JSONObject jsonHmac;
        try {
            jsonHmac = super.buildBody(context);
            jsonHmac.put("duration", duration);
        } catch (JSONException | NullPointerException e) {
            Logger.logException(e);
            jsonHmac = new JSONObject();
        }
        return jsonHmac;
    }
}
