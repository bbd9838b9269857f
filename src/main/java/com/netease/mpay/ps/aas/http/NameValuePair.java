/*
 * Query parameter with a required name and an optional value: a null name is rejected at
 * construction, while a null value is stored as given.
 */
package com.netease.mpay.ps.aas.http;

import java.io.Serializable;

public class NameValuePair implements QueryParam, Serializable {
    private final String name, value;

    public NameValuePair(String name, String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
