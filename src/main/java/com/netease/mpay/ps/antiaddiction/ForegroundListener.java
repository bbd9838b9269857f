/*
 * Receives true when the app returns to the foreground and false when it leaves.
 */
package com.netease.mpay.ps.antiaddiction;

/**
 * <p>前后台切换监听</p>
 */
public interface ForegroundListener {
    void onForegroundChanged(boolean foreground);
}
