/*
 * Holds one process-wide switch, off until code sets it.
 */
package com.netease.mpay.ps.antiaddiction;

public class GlobalFlags {

    public static boolean enabled = false;
}
