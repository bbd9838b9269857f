package com.netease.ntunisdk.child.protecion.core;

/**
 * Replacement for the child-protection module (not here): the guardian service's address, from
 * the setting -Dchildprotection.host.
 */
public class Const {
    public static String DEFAULT_HOST = System.getProperty("childprotection.host", "https://guardian.example");
}
