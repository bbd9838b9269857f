/*
 * Reads the language's asset into memory and decodes it as UTF-8 JSON. Every key is copied into a
 * new I18nInfo that replaces the shared one. getI18nInfo returns null until a load succeeds.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;

import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Language data for the GM views: assets/gmbridge5/i18n_LANGUAGE.json, one JSON object of texts.
 */
public class I18nManager {
    private static final String TAG = "gm_i18n";
    /**
     * volatile, so a page built on another thread sees the latest load.
     */
    private static volatile I18nInfo sInfo;

    public static void loadData(Context context, String language) {
        try (InputStream in = context.getAssets().open("gmbridge5/i18n_" + language + ".json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            I18nInfo info = new I18nInfo(language);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-string values are stored in their string form.
                info.texts.put(key, json.optString(key));
            }
            sInfo = info;
        } catch (Exception e) {
            // A missing or bad file keeps the previously loaded language.
            NgLog.e(TAG, "no language data for " + language + ": " + e.getMessage());
        }
    }

    public static I18nInfo getI18nInfo() {
        return sInfo;
    }
}
