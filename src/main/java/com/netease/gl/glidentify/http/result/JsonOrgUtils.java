package com.netease.gl.glidentify.http.result;

import org.json.JSONObject;

import java.util.Map;

public class JsonOrgUtils {
    /**
     * Null for a null map or one that cannot be JSON.
     */
    public static JSONObject map2Json(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        try {
            return new JSONObject(map);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for null or text that is not a JSON object.
     */
    public static JSONObject createJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text holding an array or a bare value throws here, so it gives null, not an object.
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value as text (an object or array as its JSON), or null when absent or null.
     */
    public static String getString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for JSON null, so neither comes back as the
        // text "null".
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        // A number comes back as its text, e.g. 12 as "12".
        return jsonObject.optString(key);
    }
}
