/*
 * Timing report request sent to /client_timing. It adds the session's online time and a fixed
 * timing_reason of 1 to the parent body.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;

import com.netease.mpay.ps.antiaddiction.PlayEvent;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.ps.aas.util.Logger;

public class TimingRequest extends ApiRequest {
	public TimingRequest(String host, String appId, String sdkConf, PlayEvent lastEvent) {
		super(host, "/client_timing", appId, sdkConf, lastEvent);
	}

	@Override
	protected JSONObject buildBody(Context context) {
		try {
			JSONObject params = super.buildBody(context);
			params.put("online_time", sessionInfo.onlineTime);
			params.put("timing_reason", 1);
			return params;
		} catch (JSONException | NullPointerException e) {
			Logger.logException(e);
		}
		return new JSONObject();
	}
}
