/*
 * A name/value pair that NetUtils.buildQuery URL-encodes into a query string.
 */
package com.netease.mpay.ps.aas.http;

public interface QueryParam {
    /**
     * Key
     */
    String getName();

    /**
     * Value
     */
    String getValue();
}
