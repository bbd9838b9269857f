/*
 * Origins of identify requests; getValue returns each constant's text, which is identical to the
 * constant's own name.
 */
package com.netease.gl.glidentify.constant;

/**
 * Where an identify request comes from.
 */
public enum Source {
    UNI_SDK("UNI_SDK"), UNI_SDK_LINK("UNI_SDK_LINK"), OPD_LINK("OPD_LINK"), GOD("GOD");

    private final String value;

    Source(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
