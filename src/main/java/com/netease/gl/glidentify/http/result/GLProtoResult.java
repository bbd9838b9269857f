package com.netease.gl.glidentify.http.result;

import org.json.JSONObject;

/**
 * The server's status envelope {"code": 200, "msg": ...}; anything else, no answer included, is a
 * failure.
 */
public class GLProtoResult {
    public final int code;
    public final String msg;

    public GLProtoResult(JSONObject jsonObject) {
        // A missing or non-numeric code reads as -1, which is a failure. msg is "" when absent.
        code = jsonObject == null ? -1 : jsonObject.optInt("code", -1);
        msg = jsonObject == null ? "no answer" : jsonObject.optString("msg");
    }

    /**
     * Only 200 counts, so 201 is a failure too.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
