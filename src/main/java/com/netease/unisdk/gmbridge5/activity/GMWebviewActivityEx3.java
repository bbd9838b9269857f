package com.netease.unisdk.gmbridge5.activity;

/**
 * The GM page in its own process (GmSettings.GM_WEBVIEW_SINGLE_PROCESS); the manifest puts it
 * there, and GmBridge reaches it through IPCBridgeManager.
 */
public class GMWebviewActivityEx3 extends GMWebviewActivity {
}
