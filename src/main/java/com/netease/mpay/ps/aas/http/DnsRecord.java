/*
 * Holds one cached resolution: an IP plus used and persistent flags, both false at construction,
 * with chainable setters so DnsCache builds a record in one expression.
 */
package com.netease.mpay.ps.aas.http;

public class DnsRecord {
    protected String ip;
    protected boolean used;
    protected boolean persistent;
    protected DnsRecord(String ip) {
        this.ip = ip;
        this.used = false;
        this.persistent = false;
    }

    protected DnsRecord setUsed(boolean used) {
        this.used = used;
        return this;
    }

    protected DnsRecord setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }
}
