/*
 * Holds process-wide static logging and statistics settings for the player and starts the log
 * manager from them. Settings arrive through one of two entry points: setLogConfig, which a caller
 * uses to turn logging on directly, or readConfigFile, which loads a properties file from a fixed
 * path. Both entry points turn a level name into a number through getLogLevel and pass a path and
 * that level to LogManager's init. The getters then report whatever flags the most recent call
 * left behind.
 */
package tv.danmaku.cc.media.player;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import tv.danmaku.cc.media.player.log.LogManager;

public class ConfigHelper {
    public static String IJK_ENABLE_LOG = "ijk_enable_log";
    public static String IJK_LOG_LEVEL = "ijk_log_level";
    public static String IJK_LOG_PATH = "ijk_log_path";

    public static String IJK_ENABLE_STAT = "ijk_enable_stat";

    private static boolean mEnableLog;
    private static boolean mEnablePlayerTrace;
    private static boolean mEnableStat;
    private static String mLogLevel = "warn";
    private static String mLogConfigPath = "/sdcard/cclive.properties";
    private static String mLogFilePath = "/sdcard/cclive.log";

    /**
     * Passing false changes nothing, so logging that an earlier call turned on stays on. logLevel
     * must not be null because isEmpty is called on it; an empty level falls back to mLogLevel,
     * which is "warn" unless a config file replaced it.
     */
    public static void setLogConfig(boolean enable, String logLevel, String logPath) {
        if (enable) {
            mEnableLog = true;
            LogManager.getInstance().init(logPath, getLogLevel(logLevel.isEmpty() ? mLogLevel : logLevel.toLowerCase()));
        }
    }

    public static boolean getLogEnable() {
        return mEnableLog;
    }

    public static boolean getPlayerTraceEnable() {
        return mEnablePlayerTrace;
    }

    public static boolean getPlayerStatEnable() {
        return mEnableStat;
    }

    // Maps a level name to LogManager's numeric level; unknown names fall back to verbose (0).
    private static int getLogLevel(String logLevel) {
        // Matching ignores case, so "Info" gives 2; "trace" gives -1, which ranks below verbose.
        if (logLevel.toLowerCase().equals("verbose")) {
            return 0;
        } else if (logLevel.toLowerCase().equals("info")) {
            return 2;
        } else if (logLevel.toLowerCase().equals("debug")) {
            return 1;
        } else if (logLevel.toLowerCase().equals("warn")) {
            return 3;
        } else if (logLevel.toLowerCase().equals("error")) {
            return 4;
        } else if (logLevel.toLowerCase().equals("trace")) {
            return -1;
        }

        return 0;
    }

    public static void readConfigFile() {
        // The trace flag is cleared on every call, before the file is checked, so it stays false
        // even when the file is missing.
        mEnablePlayerTrace = false;
        Properties props = new Properties();
        File f = new File(mLogConfigPath);
        if (!f.exists()) {
            Log.d("IJKMEDIA", "Read config. null file.");
            return;
        }

        try (FileInputStream in = new FileInputStream(f)) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // A key that is absent keeps the flag's earlier value, and any value other than exactly
        // "1", such as "true", turns the flag off.
        if (props.getProperty(IJK_ENABLE_LOG) != null) {
            mEnableLog = props.getProperty(IJK_ENABLE_LOG).equals("1");
        }

        if (props.getProperty(IJK_ENABLE_STAT) != null) {
            mEnableStat = props.getProperty(IJK_ENABLE_STAT).equals("1");
        }

        // The level and path are read only when logging is on, whether the file or an earlier
        // setLogConfig call turned it on.
        if (!mEnableLog) {
            return;
        }

        // The stored level is replaced for good, so later setLogConfig calls with an empty level
        // use this value too.
        mLogLevel = props.getProperty(IJK_LOG_LEVEL, mLogLevel);
        String logPath = props.getProperty(IJK_LOG_PATH, "");
        Log.d("IJKMEDIA", "Read config. ijk_enable_log=" + mEnableLog + " ijk_log_level=" + mLogLevel + " ijk_log_path=" + logPath + " getLogLevel=" + getLogLevel(mLogLevel) + " enableStat=" + mEnableStat);
        // An empty or absent ijk_log_path falls back to the default /sdcard/cclive.log.
        LogManager.getInstance().init(logPath.equals("") ? mLogFilePath : logPath, getLogLevel(mLogLevel));
    }
}
