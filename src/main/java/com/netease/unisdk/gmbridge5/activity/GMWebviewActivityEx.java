package com.netease.unisdk.gmbridge5.activity;

/**
 * The GM page on Android 8.0 for apps targeting 27 or more: a translucent activity there may not
 * fix its orientation, so this one never does.
 */
public class GMWebviewActivityEx extends GMWebviewActivity {
    /**
     * The page never calls setRequestedOrientation, whatever ORIENTATION says.
     */
    @Override
    protected boolean canSetOrientation() {
        return false;
    }
}
