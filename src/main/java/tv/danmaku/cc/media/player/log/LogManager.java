package tv.danmaku.cc.media.player.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The player's log file. Levels: -1 trace, 0 verbose, 1 debug, 2 info, 3 warn, 4 error; a new
 * init moves the log to that file and level.
 */
public class LogManager {
    private static final LogManager sInstance = new LogManager();
    private Writer mWriter;
    /**
     * The level is warn until init sets one.
     */
    private int mLevel = 3;

    public static LogManager getInstance() {
        return sInstance;
    }

    /**
     * synchronized, so two inits cannot close and replace the writer at the same time.
     */
    public synchronized void init(String logFilePath, int level) {
        mLevel = level;
        try {
            if (mWriter != null) {
                mWriter.close();
            }
            // Opened for appending, so a re-init to the same path keeps the earlier lines.
            mWriter = new FileWriter(logFilePath, true);
            mWriter.write("player log at level " + mLevel + "\n");
            mWriter.flush();
        } catch (IOException e) {
            // With no writer, nothing is written until a later init succeeds. The new level stays
            // set even so.
            mWriter = null;
            Log.e("IJKMEDIA", "cannot open player log " + logFilePath + ": " + e);
        }
    }
}
