package com.netease.unisdk.gmbridge5.activity;

/**
 * The GM page with a translucent window (GmSettings.THEME_TRANSLUCENT); the manifest gives it
 * that theme.
 */
public class GMWebviewActivityEx2 extends GMWebviewActivity {
}
