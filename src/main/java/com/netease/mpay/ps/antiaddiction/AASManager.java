/*
 * Drives the client side of a play-time limit for one role at a time. callRoleEnter uploads an
 * ENTER event, and the reply in eventCallback opens a TIMING event. DotTimer ticks then record its
 * online time, and the scheduler reports it again after each server-given delay until the time
 * left runs out or the role quits. role and currentEvent are the shared state every path reads and
 * resets, and replies are dropped unless they still belong to the open session (error 400
 * excepted). Going to the background either pauses the scheduler or, after a delay, sends a QUIT
 * and later a new ENTER, depending on config.apiStub. init must run first, since only it sets the
 * game callback that notifyLeftTime and the dialogs use.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.request.ApiResult;
import com.netease.mpay.ps.aas.request.Response;
import com.netease.mpay.ps.aas.request.ResultInfo;
import com.netease.mpay.ps.aas.http.DnsManager;
import com.netease.mpay.ps.aas.util.Logger;

/**
 * Singleton that receives timer ticks through onTick and app focus changes through
 * onForegroundChanged; init registers it for both.
 */
public class AASManager implements DotTimer.TickListener, ForegroundListener {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AASManager sInstance = null;

    private Activity activity;
    /**
     * Set by init and cleared by release, so init takes effect only once per release cycle.
     */
    private boolean started = false;

    /**
     * Role currently entered; it is null after callRoleQuit, release or error 400, and most paths
     * do nothing without it.
     */
    private RoleInfo role;
    /**
     * Event of the open session: ENTER until the server replies, then TIMING; null once the
     * session is quit or reset. Replies are matched against it with sameSession.
     */
    private PlayEvent currentEvent;
    /**
     * Receives replies for events uploaded with it, and also the errors forwarded by the callback
     * built in getEventQueue.
     */
    private AntiExecutor.ExecutorCallback eventCallback = new AntiExecutor.ExecutorCallback() {

        // Turns the acknowledged ENTER into the first TIMING event, stamped with the server's
        // roleEnterSn and time, and queues a copy of it.
        private void handleEnterResult(PlayEvent original, ApiResult result) {

            // 进入信息, 立即进入计时, 并缓存待上报
            currentEvent = new PlayEvent(EventType.TIMING, original);
            currentEvent.setRoleEnterSn(result.roleEnterSn);
            currentEvent.setLastUpdate(result.serverNow);
            getEventQueue().enqueue(currentEvent.copy());

            notifyLeftTime(true, result.onlineTimeLeft);
            // With no time left (e.g. onlineTimeLeft 0) the new session is closed with reason 2
            // and the logout dialog is shown; no timer or task is started.
            if (result.onlineTimeLeft <= 0) {
                sendQuitEvent(2);
                logout();
            } else {
                DotTimer.getInstance().start(10);
                scheduleNextTiming(original, result);
            }
        }

        // A reply is stale when there is no event, no entered role, or the event belongs to a role
        // other than the current one.
        private boolean isEventStale(PlayEvent event) {
            return null == event || null == role || !role.matchesEvent(event);
        }

        // Handles a reply to a periodic report; by now currentEvent is the next TIMING event that
        // sendTimingEvent created, so the server's roleEnterSn is copied onto it.
        private void handleTimingResult(PlayEvent original, ApiResult result) {
            currentEvent.setRoleEnterSn(result.roleEnterSn);
            notifyLeftTime(true, result.onlineTimeLeft);
            // Out of time: sendQuitEvent clears currentEvent, so onTimingFinished skips its ENTER
            // branch and picks logout or the game's timeout callback by config alone.
            if (result.onlineTimeLeft <= 0) {
                sendQuitEvent(2);
                onTimingFinished();
            } else {
                scheduleNextTiming(original, result);
            }
        }

        // Null data, or a reply for another role, ends handling before any state changes.
        @Override
        public void onFinish(PlayEvent original, Response data) {
            Logger.logDebug("enter >>> onFinish", original, data);

            if (null == data || isEventStale(original)) {
                return;
            }

            if (!(data instanceof ApiResult)) {
                return;
            }

            ApiResult result = (ApiResult) data;
            // The role's status follows every accepted reply, even one that is dropped below as
            // being out of session.
            if (null != role) {
                role.setStatus(data.realNameType);
            }
            uiHandler.setCustomQuitMessage(result.msg);

            // As in onError, ENTER and TIMING replies go on only while their session is still open.
            if (null == currentEvent || !currentEvent.sameSession(original)) {
                return;
            }
            // Only ENTER and TIMING replies move the session on; other replies only update the
            // status and quit message above.
            switch (original.type) {
                case ENTER:
                    handleEnterResult(original, result);
                    break;
                case TIMING:
                    handleTimingResult(original, result);
                    break;
                default:
                    break;
            }
        }

        // Returns true to ask the executor to stop its remaining tasks. It returns false for a
        // stale or out-of-session error, which lets the executor skip to the next task. Code 400
        // is handled even when stale.
        @Override
        public boolean onError(PlayEvent eventOfTask, ResultInfo error) {
            Logger.logDebug("enter >>> onError", eventOfTask, error);

            final boolean logoutAutomatic;
            if (400 != error.code &&
                (isEventStale(eventOfTask) || null == currentEvent || !currentEvent.sameSession(eventOfTask))) {   // 检查event有效性
                return false;
            }

            // 将最新结果同步到角色对象
            if (null != role) {
                role.setStatus(error.realNameType);
            }

            final String msg;
            AasUiHandler.Callback logoutCallback = null;
            // 100 forces logout through a dialog, 200 stops limiting and drops the session, 400
            // drops all local state, and 401 to 406 end the session as if time ran out; any other
            // code changes nothing but still returns true.
            switch (error.code) {
                case 100:
                    notifyLeftTime(true, 0);
                    stopAll(true);
                    if (null != role) {
                        // Falls back to a bundled message when the server sends none.
                        msg = TextUtils.isEmpty(error.msg) ? activity.getString(R.string.netease_mpay_ps_aas__external_error) : error.msg;

                        logoutCallback = new AasUiHandler.Callback() {
                            @Override
                            public void onConfirm() {
                                callback.onLogout(false);
                            }
                        };
                        uiHandler.showLogoutDialog(msg, logoutCallback);
                    }
                    break;     // 强制登出
                case 200:
                    notifyLeftTime(false, Integer.MAX_VALUE);
                    stopAll(true);
                    // A running TIMING event is sent once more with online time 0 and no callback,
                    // so its reply cannot come back into this handler.
                    if (null != currentEvent && EventType.TIMING == currentEvent.type) {
                        currentEvent.setOnlineTime(0);
                        getEventQueue().upload(currentEvent.copy(), null);
                    }
                    currentEvent = null;
                    break;
                case 400:
                    Logger.logInfo("Reset Event Queue!!!");
                    notifyLeftTime(true, 0);
                    // Read before role is cleared below; if this moved after that line it would
                    // always be false.
                    logoutAutomatic = null != role && role.enabled;
                    // 重置事件队列, 丢弃历史未上报事件
                    getEventQueue().clear();
                    role = null;
                    currentEvent = null;
                    stopAll(true);

                    if (logoutAutomatic) {
                        logoutCallback = new AasUiHandler.Callback() {
                            @Override
                            public void onConfirm() {
                                callback.onLogout(false);
                            }
                        };
                        uiHandler.showFatalErrorDialog(logoutCallback);
                    }
                    break;
                case 401:
                case 402:
                case 403:
                case 404:
                case 405:
                case 406:
                    // Stores the server message as the quit text, then ends the session the same
                    // way as running out of time.
                    uiHandler.setCustomQuitMessage(error.msg);
                    onTimingFinished();
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Holds the tagged delayed tasks: "1" background quit, "2" next report, "3" timeout, "4"
     * 15-minute alert.
     */
    private TaskScheduler scheduler = new TaskScheduler();
    /**
     * Created lazily by getEventQueue; release resets and drops it.
     */
    private EventQueue eventQueue;
    /**
     * Game callback set in init; notifyLeftTime and the dialog callbacks call it without a null
     * check.
     */
    private AASCallback callback;
    /**
     * Replaced by the caller's config in init.
     */
    private AasConfig config = new AasConfig();
    private AasUiHandler uiHandler = new AasUiHandler();
    /**
     * Set once the 60-second background quit has fired, so the next foreground sends a fresh ENTER
     * instead of cancelling the task; it is written from the scheduler thread.
     */
    private volatile boolean quitOnBackground = false;
    /**
     * True only while this class has paused the scheduler, so a foreground without an earlier
     * background does not resume it.
     */
    private volatile boolean pausedByBackground = false;
    /**
     * Set by stopAll(true) and cleared by callRoleEnter; while it is set, focus changes are
     * ignored.
     */
    private boolean roleSwitchPending = false;

    private AASManager() {
        // 单例模式
    }

    /**
     * Closes the open session with a QUIT upload carrying the given reason: 2 when no time is
     * left, 6 from callRoleQuit, 7 after 60 s in the background.
     */
    private void sendQuitEvent(int reason) {
        Logger.logInfo("sendQuitEvent");

        if (null == currentEvent) {
            return;
        }

        // A TIMING session reports the timer's elapsed seconds, while an unanswered ENTER becomes
        // a new QUIT event with online time 0.
        if (EventType.TIMING == currentEvent.type || EventType.ENTER == currentEvent.type) {

            PlayEvent toUpload = currentEvent.copy();
            toUpload.setOnlineTime(DotTimer.getInstance().stop());

            if (toUpload.type == EventType.TIMING) {
                toUpload.type = EventType.QUIT;
            } else {
                toUpload = new PlayEvent(EventType.QUIT, toUpload);
                toUpload.setOnlineTime(0);
            }
            toUpload.setQuitReason(reason);

            getEventQueue().upload(toUpload.copy(), eventCallback);

        }

        // Cleared and stopped even when nothing was uploaded. stopAll(false) leaves
        // roleSwitchPending alone, so a later foreground can still send a new ENTER.
        currentEvent = null;
        stopAll(false);
    }

    /**
     * 安排剩余时长提醒、超时下线和下次计时上报
     */
    private void scheduleNextTiming(final PlayEvent event, final ApiResult result) {
        // Every schedule call here passes overwrite true, so the "2", "3" and "4" tasks from the
        // previous reply are replaced rather than stacked.
        Logger.logDebug("scheduleNextTiming: " + result.getNextTimingDelay(), event);

        // The alert fires 900 s before the end: with onlineTimeLeft 3600 it is scheduled after
        // 2700 s. With 600 left, or a role status of 0, the toast shows at once with the full time
        // left.
        if (null != role && role.enabled) {
            final long timeLeftAlertDelay = result.onlineTimeLeft - 15 * 60L;
            if (role.getStatus() != 0 && timeLeftAlertDelay > 0) {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.showLeftTimeToast(15 * 60L, result.msgTip);
                    }
                }, timeLeftAlertDelay, "4", true);
            } else {
                uiHandler.showLeftTimeToast(result.onlineTimeLeft, result.msgTip);
            }
        }

        // 到达剩余时长后下线
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The timer's elapsed value is set to onlineTimeLeft before sendQuitEvent reads it
                // through stop().
                DotTimer.getInstance().stop();
                DotTimer.getInstance().setElapsedSeconds(result.onlineTimeLeft);
                sendQuitEvent(2);
                onTimingFinished();
            }
        }, result.onlineTimeLeft, "3", true);

        // 安排下次定时任务
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("scheduleNextTiming reach", event);
                // 确保本地计时不少于下次计时间隔
                if (DotTimer.getInstance().stop() < result.getNextTimingDelay()) {
                    // Raises a short count to the full interval: with a delay of 300 s and 295 s
                    // ticked, 300 is set, while a count above 300 is left as it is.
                    DotTimer.getInstance().setElapsedSeconds(result.getNextTimingDelay());
                }
                sendTimingEvent();
            }
        }, result.getNextTimingDelay(), "2", true);
    }

    /**
     * Reports time left and role status to the game; when within is false the time sent is always
     * Integer.MAX_VALUE. Nothing is sent without a role.
     */
    private void notifyLeftTime(boolean within, long left) {
        if (null != role) {
            callback.onAASLeftTime(within, role.getStatus(), within ? left : Integer.MAX_VALUE);
        }
    }

    /**
     * Pause mode: going to the background freezes every scheduled task with its remaining delay,
     * and coming back resumes them.
     */
    private void handleTimingFocus(boolean foreground) {
        if (foreground) {
            Logger.logInfo("onForeground");
            if (!pausedByBackground) {
                return;
            }

            scheduler.resume();
            pausedByBackground = false;
        } else {
            Logger.logInfo("onBackground，no quit ");
            scheduler.pause();
            pausedByBackground = true;
        }
    }

    /**
     * Quit mode: 60 s in the background (tag "1") sends a QUIT with reason 7. Coming back before
     * that cancels the task, and coming back after it sends a new ENTER.
     */
    private void handleEnterFocus(boolean foreground) {
        if (foreground) {
            Logger.logInfo("onForeground");
            if (quitOnBackground) {
                sendEnterEvent();
                quitOnBackground = false;
            } else {
                scheduler.cancelByTag("1");
            }
        } else {
            Logger.logInfo("onBackground，no quit ");
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger.logInfo("onBackground, quit !");
                    quitOnBackground = true;
                    sendQuitEvent(7);
                }
            }, 60, "1", true);
        }
    }

    /**
     * Stops the tick timer, cancels every scheduled task and dismisses the toast; switchRole true
     * also blocks focus handling until the next callRoleEnter.
     */
    private void stopAll(boolean switchRole) {
        if (switchRole) {
            roleSwitchPending = true;
        }
        DotTimer.getInstance().stop();
        if (null != scheduler) {
            scheduler.cancelAll();
        }
        if (null != uiHandler) {
            uiHandler.onToastDismissed();
        }
    }

    /**
     * Ends a session whose time is up. It shows the logout dialog if the session never got past
     * ENTER or config enables timeout alerts; otherwise it leaves the decision to the game through
     * onReachAASTimeout.
     */
    private synchronized void onTimingFinished() {
        stopAll(true);

        if (EventType.ENTER == (null != currentEvent ? currentEvent.type : null) || config.timeoutAlertEnabled) {
            logout();
        } else {
            callback.onReachAASTimeout();
        }
    }

    /**
     * 获得该工具实例
     *
     * @return 工具实例
     */
    public static AASManager getInstance() {
        synchronized (AASManager.class) {
            if (sInstance == null) {
                sInstance = new AASManager();
            }
        }
        return sInstance;
    }

    /**
     * Builds the queue on first use. Its callback ignores results and forwards errors to
     * eventCallback, so those errors follow the same code rules in onError.
     */
    private synchronized EventQueue getEventQueue() {
        if (null == eventQueue) {
            eventQueue = new EventQueue();
            eventQueue.init(new AntiExecutor.ExecutorCallback() {
                @Override
                public void onFinish(PlayEvent original, Response data) {
                    // 暂不处理
                }

                @Override
                public boolean onError(PlayEvent eventOfTask, ResultInfo error) {
                    if (null != eventCallback) {
                        return eventCallback.onError(eventOfTask, error);
                    }
                    return false;
                }
            });
        }

        return eventQueue;
    }

    /**
     * A still-open TIMING session is first closed locally as a QUIT with the timer's elapsed
     * seconds; then a fresh ENTER for the current role is uploaded with eventCallback.
     */
    private synchronized void sendEnterEvent() {
        Logger.logInfo("sendEnterEvent");

        long elapsedSeconds = DotTimer.getInstance().stop();
        if (null != currentEvent && currentEvent.type == EventType.TIMING) {
            // 修正本地事件的时长计数
            PlayEvent lastOnlineTiming = currentEvent.copy();
            lastOnlineTiming.type = EventType.QUIT;

            lastOnlineTiming.setOnlineTime(elapsedSeconds);

            // Passed to enqueue rather than upload, with no callback.
            getEventQueue().enqueue(lastOnlineTiming);
        }

        currentEvent = new PlayEvent(EventType.ENTER, config.loginChannel, config.udid, role);
        getEventQueue().upload(currentEvent.copy(), eventCallback);
    }

    /**
     * Runs from the "2" task; without a server roleEnterSn nothing is reported and the timer is
     * not restarted.
     */
    private void sendTimingEvent() {
        Logger.logInfo("sendTimingEvent");

        if (null != currentEvent && !TextUtils.isEmpty(currentEvent.roleEnterSn)) {
            // 结算本次事件的实际计时
            long elapsedSeconds = DotTimer.getInstance().stop();
            currentEvent.setOnlineTime(elapsedSeconds);
            getEventQueue().upload(currentEvent.copy(), eventCallback);

            // 开始新一次计时
            currentEvent = new PlayEvent(EventType.TIMING, currentEvent);
            currentEvent.setOnlineTime(0);
            getEventQueue().enqueue(currentEvent);

            // 启动新一轮计时
            DotTimer.getInstance().start(10);
        }
    }

    /**
     * 调用主动下线接口
     */
    public void callRoleQuit() {
        // Ignored without a main host or a role. The QUIT (reason 6) is sent only for an enabled
        // role, but the role is cleared either way.
        Logger.logDebug("callRoleQuit", role);
        if (config.hasMainHost() && null != role) {
            if (role.enabled) {
                sendQuitEvent(6);
            }
            role = null;
        }

        // 清空提示界面
        if (null != uiHandler) {
            uiHandler.hideToast();
        }
    }

    @Override
    public void onTick(int tickCount, long elapsed) {
        if (null != currentEvent && currentEvent.type == EventType.TIMING) {
            Logger.logDebug("onDot >>> call and process " + tickCount + " " + elapsed, currentEvent, eventQueue);
            currentEvent.setOnlineTime(elapsed);
            getEventQueue().enqueue(currentEvent.copy());
        }
    }

    /**
     * Runs once until release, wiring the UI, the DNS strategy, the tick timer and the lifecycle
     * listener to this instance.
     */
    public synchronized void init(@NonNull final Activity actInstance, final @NonNull AasConfig config, final @NonNull AASCallback listener) {
        if (started) {
            return;
        }
        started = true;

        activity = actInstance;
        this.callback = listener;
        this.config = config;

        uiHandler.init(activity);

        DnsManager.getStrategy().init(activity, config.mainHost);
        DotTimer.getInstance().init(this);
        AppLifecycleMonitor.getInstance().addListener(this);
    }

    /**
     * Clears roleSwitchPending first, even when the call is then ignored. A different role is quit
     * before switching. The same role (matchesInfo) just gets a new ENTER, and sendEnterEvent
     * closes its previous TIMING.
     */
    public void callRoleEnter(RoleInfo newRole) {
        Logger.logDebug("callRoleEnter, last role", role);
        Logger.logDebug("callRoleEnter, new role", newRole);

        roleSwitchPending = false;
        if (!config.hasMainHost() || newRole == null) {
            Logger.logInfo("ignore callRoleEnter");
            return;
        }

        if (null != role && !role.matchesInfo(newRole)) {       // 补上可能遗漏的callRoleQuit
            Logger.logInfo("switch account, add the missed callRoleQuit api");
            callRoleQuit();
        }

        role = newRole;
        if (newRole.enabled) {
            sendEnterEvent();
        }
    }

    /**
     * Acts only for an enabled role with no pending switch; config.apiStub.isDefault() picks quit
     * mode (handleEnterFocus) over pause mode (handleTimingFocus).
     */
    @Override
    public void onForegroundChanged(boolean foreground) {
        if (!roleSwitchPending && null != role && role.enabled) {
            if (null != config && null != config.apiStub) {
                if (config.apiStub.isDefault()) {
                    handleEnterFocus(foreground);
                } else {
                    handleTimingFocus(foreground);
                }
            }
            return;
        }
        Logger.logInfo("ignore app focus change");
    }

    public AasConfig getConfig() {
        return config;
    }

    public Activity getActivity() {
        return activity;
    }

    public AasUiHandler getUiHandler() {
        return uiHandler;
    }

    /**
     * stopAll(true) sets roleSwitchPending, and started goes false so init can run again; the
     * event queue is reset and rebuilt on next use.
     */
    public void release() {
        stopAll(true);
        started = false;
        role = null;
        currentEvent = null;
        if (null != eventQueue) {
            eventQueue.reset();
            eventQueue = null;
        }
        if (null != uiHandler) {
            uiHandler.hideToast();
        }
    }

    /**
     * Acts only for an enabled role. The dialog's confirm reads role when pressed, so if the role
     * has been cleared by then, the game is not told.
     */
    public synchronized void logout() {
        if (null == role || !role.enabled) {
            return;
        }

        notifyLeftTime(true, 0);

        AasUiHandler.Callback next = new AasUiHandler.Callback() {
            @Override
            public void onConfirm() {
                if (null != role) {
                    callback.onLogout(role.isFinished());
                }
            }
        };
        uiHandler.showNoTimeLeftDialog(next);
    }
}
