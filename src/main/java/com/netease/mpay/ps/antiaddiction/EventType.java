package com.netease.mpay.ps.antiaddiction;

/**
 * Ordinals are persisted; reordering changes stored events.
 */
public enum EventType {
    /**
     * enter event
     */
    ENTER,
    /**
     * 计时事件
     */
    TIMING,
    /**
     * quit event
     */
    QUIT;
}
