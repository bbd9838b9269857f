/*
 * Base request for the anti-addiction endpoints: it posts a JSON body describing the play event
 * and parses the JSON reply into an ApiResult. Subclasses choose the path in their constructors
 * and add fields by overriding buildBody. getBody is final, so the signed body and the sent body
 * both come from buildBody.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiRequest extends BaseRequest<ApiResult> {
    protected PlayEvent sessionInfo;

    public ApiRequest(String baseUrl, String path, String appId, String apiKey, PlayEvent sessionInfo) {
        // Method 1 is POST, which makes BaseRequest include the body in the signature.
        super(1, baseUrl, path, appId, apiKey);
        this.sessionInfo = sessionInfo;
    }

    @Override
    public ApiResult parseBody(Context context, byte[] response) {
        ApiResult result;
        try {
            // The reply must be a JSON object; any other JSON value makes the cast throw
            // ClassCastException, and a null byte array throws NullPointerException, which is
            // caught below.
            JSONObject responseAsJsonObject = (JSONObject) (new JSONTokener(new String(response))).nextValue();

            result = new ApiResult();
            result.serverNow = getInt(responseAsJsonObject, "server_now");
            result.code = getInt(responseAsJsonObject, "code");
            result.subcode = getInt(responseAsJsonObject, "subcode");
            // parseRealNameType reduces rm to a single real-name type; a null or empty value gives
            // 3.
            result.parseRealNameType(getString(responseAsJsonObject, "rm"));
            result.roleEnterSn = getString(responseAsJsonObject, "role_enter_sn");
            result.onlineTimeLeft = getInt(responseAsJsonObject, "online_time_left");
            result.msgTip = getString(responseAsJsonObject, "msg_tip");
            result.msg = getString(responseAsJsonObject, "msg");
            result.nextTimingTime = getInt(responseAsJsonObject, "next_timing_time");

            return result;
        } catch (JSONException | NullPointerException e) {
            Logger.logException(e);
            throw new ClassCastException();
        }
    }

    @Override
    public final String getBody(Context context) {
        return buildBody(context).toString();
    }

    /**
     * Returns a new object on each call. getBody runs once for the header and once for the body, so
     * the same event must serialise the same way both times.
     */
    protected JSONObject buildBody(Context context) {
        JSONObject jsonHmac = new JSONObject();
        try {
            jsonHmac.put("platform", "ad");
            jsonHmac.put("udid", sessionInfo.udid);
            jsonHmac.put("aid", sessionInfo.aid);
            jsonHmac.put("sdkuid", sessionInfo.sdkUid);
            jsonHmac.put("login_channel", sessionInfo.loginChannel);
            jsonHmac.put("hostid", sessionInfo.hostId);
            // A null or empty roleId is sent as "0", so the roleid field is never blank.
            String roleId = TextUtils.isEmpty(sessionInfo.roleId) ? "0" : sessionInfo.roleId;
            jsonHmac.put("roleid", roleId);
            jsonHmac.put("client_login_sn", sessionInfo.clientLoginSn);
            jsonHmac.put("role_enter_sn", sessionInfo.roleEnterSn);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonHmac;
    }
}
