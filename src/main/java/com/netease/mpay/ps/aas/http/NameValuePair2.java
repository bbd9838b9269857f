package com.netease.mpay.ps.aas.http;

/**
 * A single query-string parameter.
 */
public interface NameValuePair2 {
    /**
     * Key
     */
    String getName();

    /**
     * Value
     */
    String getValue();
}
