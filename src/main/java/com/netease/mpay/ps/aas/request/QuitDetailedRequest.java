/*
 * Posts the QUIT event to /client_quit with the base fields plus quit_reason and online_time;
 * DefaultStub builds it for QUIT. A JSONException, or a null sessionInfo, makes buildBody send an
 * empty object instead.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitDetailedRequest extends ApiRequest {
    public QuitDetailedRequest(String baseUrl, String appId, String apiKey, PlayEvent sessionInfo) {
        super(baseUrl, "/client_quit", appId, apiKey, sessionInfo);
    }

    @Override
    protected JSONObject buildBody(Context context) {
        JSONObject jsonHmac;
        try {
            jsonHmac = super.buildBody(context);
            jsonHmac.put("quit_reason", sessionInfo.quitReason);
            jsonHmac.put("online_time", sessionInfo.onlineTime);
        } catch (JSONException | NullPointerException e) {
            Logger.logException(e);
            jsonHmac = new JSONObject();
        }
        return jsonHmac;
    }
}
