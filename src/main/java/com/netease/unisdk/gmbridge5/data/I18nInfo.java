package com.netease.unisdk.gmbridge5.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The texts of one language for the GM views (keys "close", "loading", "gm"), handed to the page
 * as an Intent extra.
 */
public class I18nInfo implements Serializable {
    public final String language;
    /**
     * HashMap is Serializable, so the whole object can travel as an Intent extra.
     */
    public final HashMap<String, String> texts = new HashMap<String, String>();

    public I18nInfo(String language) {
        this.language = language;
    }

    /**
     * The fallback is used only for an absent key; an empty text is returned as it is.
     */
    public String get(String key, String fallback) {
        String text = texts.get(key);
        return text == null ? fallback : text;
    }
}
