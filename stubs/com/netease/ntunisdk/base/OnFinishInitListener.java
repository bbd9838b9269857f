package com.netease.ntunisdk.base;

/** Stand-in (channel framework not here): told when a plug-in's init ends. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
