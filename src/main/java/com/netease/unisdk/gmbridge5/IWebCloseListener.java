package com.netease.unisdk.gmbridge5;

/**
 * Told when a GM page closes.
 */
public interface IWebCloseListener {
    /**
     * Called from the page's onDestroy, however the page was closed.
     */
    void onWebViewClose();
}
