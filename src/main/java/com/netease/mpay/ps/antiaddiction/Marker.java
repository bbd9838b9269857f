package com.netease.mpay.ps.antiaddiction;

/**
 * <p>标记接口</p>
 */
public interface Marker {
}
