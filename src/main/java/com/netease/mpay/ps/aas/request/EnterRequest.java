/*
 * Posts the ENTER event to /client_enter with exactly the base ApiRequest body; the buildBody
 * override adds nothing.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;

import org.json.JSONObject;

public class EnterRequest extends ApiRequest {
    public EnterRequest(String baseUrl, String appId, String apiKey, PlayEvent sessionInfo) {
        super(baseUrl, "/client_enter", appId, apiKey, sessionInfo);
    }

    @Override
    protected JSONObject buildBody(Context context) {
        return super.buildBody(context);
    }
}
