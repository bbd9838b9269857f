/*
 * Identify business kinds; getValue returns each constant's text, which matches its name.
 */
package com.netease.gl.glidentify.constant;

public enum BusinessType {
    LOGIN("LOGIN");

    private final String value;

    BusinessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
