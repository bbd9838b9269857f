/*
 * Runs one-shot delayed tasks, identified by string tags, on a single scheduler thread, with pause
 * and resume that keep each task's remaining delay. schedule wraps each task so that, when it
 * fires, it removes its own entry and runs only if not paused and not cancelled by cancelAll since
 * it was scheduled. pause cancels the futures but keeps the entries, and resume schedules them
 * again with the time left. Time is measured with SystemClock.elapsedRealtime, which includes deep
 * sleep.
 */
package com.netease.mpay.ps.antiaddiction;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    /**
     * Bookkeeping for one scheduled task, kept across pauses.
     */
    private static class ScheduledTask {

        @NonNull String tag;
        @NonNull Runnable task;
        @Nullable ScheduledFuture future;
        long startTime;
        long delayMillis;
        long resumeTime; // 本轮计时开始的时间
        /**
         * Sum of the time already waited in earlier rounds, taken off delayMillis on resume.
         */
        long elapsedBeforePause;

        private ScheduledTask(String tag, Runnable task, ScheduledFuture future, long startTime, long delayMillis, boolean paused) {
            this.tag = tag;
            this.task = task;
            this.future = future;
            this.startTime = startTime;
            this.delayMillis = delayMillis;
            // A task created while paused has resumeTime 0, so a pause before any resume adds
            // nothing to its waited time.
            this.resumeTime = paused ? 0L : startTime;
            this.elapsedBeforePause = 0;
        }
    }

    /**
     * All methods synchronize on the list; after cancelAll the list is null and add recreates it.
     */
    private static class TaskList {

        ArrayList<ScheduledTask> tasks;

        synchronized void cancelAll() {
            if (null != tasks && tasks.size() > 0) {
                for (ScheduledTask task : tasks) {
                    if (null != task.future) {
                        // cancel(true) may interrupt a task that is already running.
                        task.future.cancel(true);
                    }
                }
                tasks = null;
            }
        }

        synchronized void add(ScheduledTask task) {
            if (null == tasks) {
                tasks = new ArrayList<ScheduledTask>();
            }

            tasks.add(task);
        }

        synchronized void cancelByTag(String tag) {
            if (null != tasks && tasks.size() > 0) {

                ArrayList<ScheduledTask> selected = new ArrayList<ScheduledTask>();
                for (ScheduledTask task : tasks) {

                    if (TextUtils.equals(task.tag, tag)) {
                        selected.add(task);
                        if (null != task.future) {
                            task.future.cancel(true);
                        }
                    }
                }
                for (ScheduledTask task : selected) {
                    tasks.remove(task);
                }
            }
        }

        /**
         * Removes only the entry with this tag and start time, so a newer task under the same tag
         * survives when an older one fires.
         */
        synchronized void cancelByTagAndStart(String tag, long startTime) {
            if (null != tasks && tasks.size() > 0) {

                ArrayList<ScheduledTask> selected = new ArrayList<ScheduledTask>();
                for (ScheduledTask task : tasks) {

                    if (TextUtils.equals(task.tag, tag) && task.startTime == startTime) {
                        selected.add(task);
                        if (null != task.future) {
                            task.future.cancel(true);
                        }
                    }
                }
                for (ScheduledTask task : selected) {
                    tasks.remove(task);
                }
            }
        }

        /**
         * Reschedules every entry with its total delay minus the time already waited. For example,
         * 60000 ms with 20000 ms waited resumes at 40000 ms, and a delay already used up becomes
         * 10 ms.
         */
        synchronized void resumeAll(ScheduledExecutorService executor) {
            if (null != tasks && tasks.size() > 0) {

                for (ScheduledTask task : tasks) {

                    if (null != task.task) {
                        task.resumeTime = SystemClock.elapsedRealtime();
                        long delayMillis = task.delayMillis - task.elapsedBeforePause;
                        task.future = executor.schedule(task.task, delayMillis > 0 ? delayMillis : 10,
                            TimeUnit.MILLISECONDS);
                        Logger.logInfo(String.format("resume schedule task: %d, %s", delayMillis, task.tag));
                    }
                }
            }
        }

        /**
         * Only entries with a live future are touched. Time since the last resume is added, so
         * rounds of 10 s and 15 s leave 35 s of a 60 s delay.
         */
        synchronized void pauseAll() {
            if (null != tasks && tasks.size() > 0) {

                for (ScheduledTask task : tasks) {

                    if (null != task.future) {
                        task.future.cancel(true);
                        task.future = null;
                        if (task.resumeTime > 0) {
                            task.elapsedBeforePause += (SystemClock.elapsedRealtime() - task.resumeTime);
                        }
                        Logger.logInfo(String.format("pause schedule task: %d, %s", task.elapsedBeforePause, task.tag));
                    }
                }
            }
        }
    }

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private TaskList taskList = new TaskList();

    /**
     * Time of the last cancelAll; wrappers scheduled at or before it skip their task.
     */
    private long lastResetTime = 0L;
    /**
     * Nonzero while paused.
     */
    private long pausedAt = 0;

    private boolean isPaused() {
        return pausedAt > 0;
    }

    public TaskScheduler() {
    }

    public synchronized void cancelAll() {
        lastResetTime = SystemClock.elapsedRealtime();
        taskList.cancelAll();
    }

    /**
     * delaySeconds is converted to milliseconds; with overwrite, earlier tasks under the same tag
     * are cancelled first.
     */
    public synchronized void schedule(final Runnable task, final long delaySeconds, final String tag, boolean overwrite) {
        if (overwrite) {
            taskList.cancelByTag(tag);
        }

        Logger.logInfo("ScheduledFuture added : " + tag);

        final long delayMillis = delaySeconds * 1000;
        final long startTime = SystemClock.elapsedRealtime();
        final Runnable delayed = new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("ScheduledFuture executed : " + tag);

                synchronized (TaskScheduler.this) {
                    // Nothing runs while paused: the entry is kept, so resumeAll schedules it again
                    // with the time left.
                    if (isPaused()) {
                        return;
                    }
                    if (null != taskList) {
                        taskList.cancelByTagAndStart(tag, startTime);
                    }
                }
                // Checked outside the lock: a wrapper already running when cancelAll ran finds its
                // start time not after lastResetTime and skips the task.
                if (null != task && startTime > lastResetTime) {
                    task.run();
                }
            }
        };

        // While paused the task is only recorded, and resume gives it its first future.
        if (isPaused()) {
            taskList.add(new ScheduledTask(tag, delayed, null, startTime, delayMillis, true));
        } else {
            ScheduledFuture future = executor.schedule(delayed, delayMillis, TimeUnit.MILLISECONDS);
            taskList.add(new ScheduledTask(tag, delayed, future, startTime, delayMillis, false));
        }

    }

    public synchronized void cancelByTag(final String tag) {
        taskList.cancelByTag(tag);
    }

    /**
     * Repeated calls do nothing until resume.
     */
    public synchronized void pause() {
        if (isPaused()) {
            return;
        }

        Logger.logInfo("pause scheduled executor");
        pausedAt = SystemClock.elapsedRealtime();
        taskList.pauseAll();
    }

    public synchronized void resume() {
        if (!isPaused()) {
            return;
        }

        Logger.logInfo("resume scheduled executor");
        // 仅恢复
        pausedAt = 0;
        taskList.resumeAll(executor);
    }
}
