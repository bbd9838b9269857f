/*
 * A ServiceConnection that hands the binder from onServiceConnected to one waiting caller through
 * a single-slot queue. takeBinder may be called once per instance and blocks until the binder
 * arrives. The handoff runs as a task on the shared executor rather than directly in the callback.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class OaidServiceConnection implements ServiceConnection {

    /**
     * With zero core threads, one worker starts when a task is queued and none is running. More
     * workers, up to three, start only once the 2048-slot queue is full. Beyond that DiscardPolicy
     * drops tasks silently, and idle workers end after 60 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            3,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(2048),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Capacity one: offer on a full queue returns false, so a second binder arriving before take
     * is dropped and the first is kept.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;

    /**
     * Set by the first takeBinder; any later call throws IllegalStateException, even while the
     * first is still waiting.
     */
    public boolean bound = false;

    public OaidServiceConnection() {
        this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
    }

    public IBinder takeBinder() throws InterruptedException {
        if (this.bound) {
            throw new IllegalStateException();
        } else {
            this.bound = true;
            // Waits without a timeout; if the service never connects, the caller stays blocked
            // until interrupted, which raises InterruptedException.
            return this.binderQueue.take();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        // If this task is discarded by the executor, the binder never reaches the queue and
        // takeBinder keeps waiting.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OaidServiceConnection.this.binderQueue.offer(binder);
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // ignore
    }

}
