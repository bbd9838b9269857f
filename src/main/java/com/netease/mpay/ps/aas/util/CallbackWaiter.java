package com.netease.mpay.ps.aas.util;

/**
 * Lets one thread wait for a result another thread hands in through a callback, for at most the
 * timeout; the result stays null when none came in time.
 */
public class CallbackWaiter<T> {
    private T result;
    private boolean done;
    private int timeout;

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public synchronized void setResult(T result) {
        this.result = result;
        // done never resets, so an instance serves a single wait.
        done = true;
        notifyAll();
    }

    public synchronized void waitForResult() {
        // A timeout of 0 or less returns at once unless the result is already in.
        long end = System.currentTimeMillis() + timeout;
        long left;
        // done is re-checked after each wake, so a spurious wakeup only waits out the time left.
        while (!done && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and stops waiting. The result may still be null.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized T getResult() {
        return result;
    }
}
