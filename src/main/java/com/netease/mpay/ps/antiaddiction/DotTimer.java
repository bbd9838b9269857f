/*
 * Runs one repeating tick on a Handler bound to the looper of the thread that called init, and
 * reports the tick index and whole elapsed seconds to one TickListener. init must run first;
 * start, stop and setElapsedSeconds do nothing until it has. start zeroes the counters and sends
 * message 0, which adds the real time since the last tick, reports, and re-posts itself after the
 * interval. stop sets paused and sends message 1, which removes the pending tick.
 */
package com.netease.mpay.ps.antiaddiction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.netease.mpay.ps.aas.util.Logger;

public class DotTimer {
    private boolean running = false;
    private int tickCount = 0;
    private boolean paused = false;
    private long intervalMillis, elapsedMillis;
    private long lastTickTime;
    private Handler handler;
    private TickListener listener;

    public interface TickListener {
        void onTick(int tickCount, long elapsed);
    }

    /**
     * Adds the time since lastTickTime into elapsedMillis and restarts the measurement; e.g. 2500
     * ms stored plus 800 ms since the last tick gives 3300 ms and returns 3.
     */
    private long updateElapsed() {
        if (!running) return 0;
        elapsedMillis = elapsedMillis + (SystemClock.elapsedRealtime() - lastTickTime);
        lastTickTime = SystemClock.elapsedRealtime();
        return elapsedMillis / 1000;
    }

    private static class Holder {
        private static DotTimer instance = new DotTimer();
    }

    public static DotTimer getInstance() {
        return Holder.instance;
    }

    public synchronized long stop() {
        Logger.log("stop DotTimer");
        if (!running) return 0;
        // A second stop returns the frozen total and sends no further cancel.
        if (paused) return elapsedMillis / 1000;

        paused = true;
        handler.sendEmptyMessage(1);
        return updateElapsed();
    }

    public synchronized void setElapsedSeconds(long elapsedSeconds) {
        if (!running) return;
        // Replaces the running total, which later ticks keep adding to; e.g. 60 makes the next
        // report 60 plus the time since the last tick.
        elapsedMillis = elapsedSeconds * 1000;
    }

    public synchronized void init(TickListener listener) {
        running = true;
        this.listener = listener;
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        // Removing queued ticks first keeps a single tick pending, even when start
                        // sends another message 0 while one is waiting.
                        handler.removeMessages(0);
                        elapsedMillis = elapsedMillis + (SystemClock.elapsedRealtime() - lastTickTime);
                        lastTickTime = SystemClock.elapsedRealtime();
                        if (DotTimer.this.listener != null) {
                            DotTimer.this.listener.onTick(tickCount, elapsedMillis / 1000);
                        }
                        tickCount = tickCount + 1;
                        handler.sendEmptyMessageDelayed(0, intervalMillis);
                        break;
                    }
                    case 1: {
                        if (paused) {
                            handler.removeMessages(0);
                        }
                        break;
                    }
                }
            }
        };
    }

    public synchronized void start(long intervalSeconds) {
        Logger.log("start DotTimer");
        if (!running) return;

        paused = false;
        tickCount = 0;
        this.intervalMillis = intervalSeconds * 1000;
        lastTickTime = SystemClock.elapsedRealtime();
        elapsedMillis = 0;
        handler.sendEmptyMessage(0);
    }
}
