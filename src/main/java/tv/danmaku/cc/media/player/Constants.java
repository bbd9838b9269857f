/*
 * Holds the numeric categories an option can belong to and the string names of single player
 * options, kept in one place so every caller uses the same values.
 */
package tv.danmaku.cc.media.player;

public class Constants {
    /**
     * Categories are numbered 1 to 4; the option names below are plain string keys with no
     * category attached.
     */
    public static final int  AV_OPT_CATEGORY_FORMAT         = 1;
    public static final int  AV_OPT_CATEGORY_CODEC          = 2;
    public static final int  AV_OPT_CATEGORY_SWS            = 3;
    public static final int  AV_OPT_CATEGORY_PLAYER           = 4;

    public final static String OPT_NAME_ENABLE_ACCURATE_SEEK = "enable-accurate-seek";
    public final static String OPT_NAME_ENABLE_START_ON_PREPARED = "start-on-prepared";
    public final static String OPT_NAME_MEDIACODEC_AUTO_ROTATE = "mediacodec-auto-rotate";
    public final static String OPT_NAME_ENABLE_STAT_MONITOR = "enable_stat_monitor";
    public final static String OPT_NAME_ENABLE_SUBTITLE = "enable-subtitle";
}
