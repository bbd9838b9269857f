package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import java.util.HashMap;
import java.util.Map;

/**
 * Who is being identified and for what; ext carries extra flags ("istest": 1 for the test server).
 */
public class IdentifyData {
    public String token;
    public String appKey;
    public String account;
    public BusinessType businessType;
    public Source source;
    public String channel;
    public long timestamp;
    public Map<String, Object> ext;

    /**
     * Copies every field of data; null leaves this as it is.
     */
    public void from(IdentifyData data) {
        // Null is a no-op, not a reset.
        if (data == null) {
            return;
        }
        token = data.token;
        appKey = data.appKey;
        account = data.account;
        businessType = data.businessType;
        source = data.source;
        channel = data.channel;
        timestamp = data.timestamp;
        // ext gets its own map, so later puts on either side do not reach the other. The values
        // inside it are still shared.
        ext = data.ext == null ? null : new HashMap<String, Object>(data.ext);
    }
}
