/*
 * Runs uploads of play events strictly one after another. execute queues an AasTask, and the head
 * is started on a background thread only when no task is in flight. Each task's listener reports
 * to the caller's callback and then starts the next, so current doubles as the busy flag. Events
 * for which isTimedOrQuit holds are dropped before running when they lack a roleEnterSn. After a
 * reply without one, queued events of the same session are dropped as well, while a reply with one
 * is applied to the next event.
 */
package com.netease.mpay.ps.antiaddiction;

import android.text.TextUtils;

import com.netease.mpay.ps.aas.request.AasTask;
import com.netease.mpay.ps.aas.request.ApiResult;
import com.netease.mpay.ps.aas.request.Response;
import com.netease.mpay.ps.aas.request.ResultInfo;
import com.netease.mpay.ps.aas.util.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AntiExecutor {

    /**
     * onFinish is also called with null data for events that are skipped without being sent.
     */
    public interface ExecutorCallback {
        void onFinish(PlayEvent original, Response data);

        /**
         * 错误通知
         *
         * @return 是否停止余下任务
         */
        boolean onError(PlayEvent eventOfTask, ResultInfo error);
    }

    /**
     * One thread shared by all instances, so at most one task runs at a time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static AntiExecutor instance;
    final ArrayDeque<AasTask> pending = new ArrayDeque<AasTask>();
    /**
     * Non-null while a task is in flight; null lets the next execute start the queue again.
     */
    AasTask current = null;

    private AntiExecutor() {
    }

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (instance == null) {
                instance = new AntiExecutor();
            }
        }

        return instance;
    }

    /**
     * Forgets the in-flight task, so the next execute starts at once even if that task still
     * finishes later.
     */
    public synchronized void reset() {
        this.current = null;
        this.pending.clear();
    }

    public synchronized void execute(final PlayEvent event, final ExecutorCallback callback) {

        Logger.logDebug("execute", event);

        pending.offer(new AasTask(event, new AasTask.Listener() {
            @Override
            public void onResult(Response data) {
                Logger.logDebug("last task execute success", event, data);
                if (null != callback) {
                    callback.onFinish(event, data);
                }

                // The finished reply decides the fate of the next tasks. For example, with pending
                // [T2, T3 of session A, E of B], a reply to T1 of A without roleEnterSn drops T2
                // and T3 and runs E.
                current = pending.poll();
                if (null != current) {
                    PlayEvent sessionInfo = current.getSessionInfo();
                    Logger.logDebug("execute and check 1", sessionInfo, data);
                    if (null != sessionInfo && sessionInfo.isTimedOrQuit() && null != data && data instanceof ApiResult) {
                        ApiResult result = (ApiResult) data;
                        if (TextUtils.isEmpty(result.roleEnterSn)) {
                            do {
                                sessionInfo = current.getSessionInfo();
                                if (null != sessionInfo && sessionInfo.sameSession(event)) {       // 丢弃同一session的后续事件
                                    if (null != callback) {
                                        callback.onFinish(sessionInfo, null);
                                    }

                                    current = pending.poll();
                                    Logger.logDebug("execute and check 2", sessionInfo, data);
                                } else {
                                    break;
                                }
                            } while (null != current);       // 跳过当前session的事件序列
                        } else {
                            Logger.logDebug("execute update", sessionInfo, data);
                            // Otherwise the reply's data is passed on to the next event through
                            // applyResult.
                            sessionInfo.applyResult(event, result);
                        }
                    }

                    Logger.logDebug("execute added to thread poll", sessionInfo, data);

                    if (null != current) {
                        runNext(callback);
                    }
                }
            }

            // Called for a task that had nothing to send; the queue simply moves on.
            @Override
            public void onFinished(PlayEvent eventOfTask) {
                if (null != callback) {
                    callback.onFinish(eventOfTask, null);
                }

                if (null != pending) {
                    Logger.logInfo("skip the empty request, execute the next task");
                    current = pending.poll();
                    runNext(callback);
                } else {
                    Logger.logInfo("skip the empty request");
                }
            }

            // A true answer from the callback halts the queue with the remaining tasks kept
            // pending, and the next execute resumes from them; false skips to the next task.
            @Override
            public void onError(ResultInfo error) {
                if (null != callback && callback.onError(event, error)) {
                    Logger.logInfo("stop the AntiExecutor queue");
                    current = null;
                } else if (null != pending) {
                    Logger.logInfo("skip the error, execute next task : " + error.msg);
                    current = pending.poll();
                    runNext(callback);
                }
            }
        }));

        // Starts the queue only when idle; otherwise the new task waits for the running task's
        // listener.
        if (current == null) {
            current = pending.poll();
            Logger.logInfo("execute and check 3");
            runNext(callback);
        }
    }

    /**
     * Recursively drops invalid events until one can run or the queue is empty, then hands that
     * event to the thread.
     */
    private void runNext(ExecutorCallback callback) {
        if (current == null) {
            return;
        }

        // 没有roleEnterSn的timing/quit事件直接丢弃
        PlayEvent sessionInfo = current.getSessionInfo();
        if (null != sessionInfo && sessionInfo.isTimedOrQuit() && TextUtils.isEmpty(sessionInfo.roleEnterSn)) {
            Logger.logDebug("executeIgnoreInvalidEvent : discard invalid event", sessionInfo);

            if (null != callback) {
                callback.onFinish(sessionInfo, null);
            }

            current = pending.poll();
            runNext(callback);
        } else {
            executor.execute(current);
        }
    }
}
