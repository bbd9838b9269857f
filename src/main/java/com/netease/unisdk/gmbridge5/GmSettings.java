package com.netease.unisdk.gmbridge5;

/**
 * The GM pages' settings, set by the game before a page opens; 0 or "" leaves a feature off.
 */
public class GmSettings {
    /** Non-zero: the page runs in its own process (GMWebviewActivityEx3). */
    public static int GM_WEBVIEW_SINGLE_PROCESS = 0;
    /** The page's screen orientation (ActivityInfo.SCREEN_ORIENTATION_*), -1 to leave it. */
    public static int ORIENTATION = -1;
    /** Non-zero: the page's window is translucent (GMWebviewActivityEx2). */
    public static int THEME_TRANSLUCENT = 0;
    /** Non-zero: the page may draw into a display cutout. */
    public static int CUTOUT_MODE_SHORT_EDGES = 0;
    /** Extra top margin in px for the page on a screen with a cutout. */
    public static int CUTOUT_MARGIN = 0;
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS = "";
    /** Non-zero: USERAGENT_CHANNEL is added to the page's user agent. */
    public static int MODIFY_USERAGENT = 0;
    /**
     * Added to the user agent after a space. GMWebviewActivity takes the extra of the same name
     * over this, since a page in its own process sees only these defaults.
     */
    public static String USERAGENT_CHANNEL = "";
    public static String UNISDK_PERMISSION_TIPS2 = "";
    /** 1: no loading dialog while waiting for a token. */
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = 0;
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = 0;
}
