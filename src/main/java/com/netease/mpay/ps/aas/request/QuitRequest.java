/*
 * Posts the QUIT event to /client_quit like QuitDetailedRequest but without online_time;
 * HuaweiStub builds it for QUIT. A JSONException or a null sessionInfo leaves an empty JSON body.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitRequest extends ApiRequest {
    public QuitRequest(String baseUrl, String appId, String apiKey, PlayEvent sessionInfo) {
        super(baseUrl, "/client_quit", appId, apiKey, sessionInfo);
    }

    @Override
    protected JSONObject buildBody(Context context) {
        JSONObject jsonHmac;
        try {
            jsonHmac = super.buildBody(context);
            jsonHmac.put("quit_reason", sessionInfo.quitReason);
        } catch (JSONException | NullPointerException e) {
            Logger.logException(e);
            jsonHmac = new JSONObject();
        }
        return jsonHmac;
    }
}
