/*
 * Holds play events in a persisted queue without duplicate keys and sends them through
 * AntiExecutor. idList keeps every unfinished key in order, pendingIds holds keys not yet given to
 * the executor, and eventMap maps keys to events; after each change getPendingEvents is written to
 * EventStore. dispatchPending drains pendingIds, and each send's success or error calls poll,
 * which drops the key from idList and eventMap and saves again. init restores stored events,
 * closes unfinished sessions and resends them silently, and upload queues session events before
 * flushing.
 */
package com.netease.mpay.ps.antiaddiction;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.request.Response;
import com.netease.mpay.ps.aas.request.ResultInfo;
import com.netease.mpay.ps.aas.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class EventQueue {
    /**
     * Keys waiting to be handed to the executor, taken from the head by dispatchPending.
     */
    final ArrayDeque<String> pendingIds = new ArrayDeque<String>();
    /**
     * Every key still awaiting a result, in arrival order; this order is what EventStore saves.
     */
    final ArrayList<String> idList = new ArrayList<String>();
    private HashMap<String, PlayEvent> eventMap = new HashMap<String, PlayEvent>();
    private AntiExecutor uploader = AntiExecutor.getInstance();

    /**
     * 上报事件
     *
     * @param event    要上报的事件
     * @param silent   是否静默上报
     * @param callback 结果回调
     */
    private void dispatch(PlayEvent event, boolean silent, AntiExecutor.ExecutorCallback callback) {
        if (event == null) {
            return;
        }

        AntiExecutor.ExecutorCallback wrapper = new AntiExecutor.ExecutorCallback() {
            @Override
            public void onFinish(PlayEvent event, Response response) {
                Logger.logArgs("left event >>> onFinish", response);
                // Success or failure, the event leaves the queue before any callback runs, so the
                // saved list no longer holds it.
                poll(event);
                // A null response, such as the dropped TIMING case below passes, is never
                // forwarded.
                if (null == response) {
                    return;
                }

                // In silent mode, which init uses, successes are not reported to the caller, but
                // errors still are.
                if (silent) {
                    // 静默模式
                    return;
                }
                if (null != callback) {
                    callback.onFinish(event, response);
                }
            }

            @Override
            public boolean onError(PlayEvent event, ResultInfo resultInfo) {
                poll(event);

                if (null != callback) {
                    return callback.onError(event, resultInfo);
                }

                return false;
            }
        };

        // timing 事件的在线时间不大于 0 时，直接丢弃此事件
        if (event.type == EventType.TIMING && event.onlineTime <= 0) {
            // Going through the wrapper still polls the key, so a zero-length TIMING also leaves
            // the saved queue.
            wrapper.onFinish(event, null);
            return;
        }

        uploader.execute(event, wrapper);
    }

    /**
     * 批量入队列，已在队列中的相同 key 先移除再追加到队尾，最后持久化
     *
     * @param events 事件队列
     */
    private void enqueueAll(ArrayList<PlayEvent> events) {
        // Uses the same class lock as the other mutating methods, so all instances share one lock.
        synchronized (EventQueue.class) {
            if (events == null || events.isEmpty()) {
                return;
            }
            for (PlayEvent event : events) {
                String key = event.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // A key is replaced only while it still waits in pendingIds. A key already given
                // to the executor is appended to idList again, and eventMap keeps only the newer
                // event.
                if (idList.contains(key) && pendingIds.contains(key)) {
                    idList.remove(key);
                    pendingIds.remove(key);
                    eventMap.remove(key);
                }
                idList.add(key);
                pendingIds.offer(key);
                eventMap.put(key, event);
            }
            // Saves once for the whole batch rather than once per event.
            EventStore.saveEvents(getPendingEvents());
        }
    }

    /**
     * 从队列中移除该事件，并持久化剩余事件
     *
     * @return 被移除的事件
     */
    private PlayEvent poll(PlayEvent event) {
        if (null == event) {
            return null;
        }

        synchronized (EventQueue.class) {
            String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            // Only idList and eventMap change here; a dispatched key has already been taken off
            // pendingIds.
            idList.remove(key);
            PlayEvent removed = eventMap.remove(key);
            Logger.logArgs("poll from queue >>>", removed);
            EventStore.saveEvents(getPendingEvents());
            Logger.log("poll queue >>> left data:" + toString());
            return removed;
        }
    }

    @Nullable
    public String clear() {
        synchronized (EventQueue.class) {
            // The description is captured before clearing, so the caller gets what was dropped.
            String rc = this.toString();
            Logger.log("clear queue >>>");
            idList.clear();
            pendingIds.clear();
            eventMap.clear();
            uploader.reset();
            EventStore.saveEvents(getPendingEvents());
            return rc;
        }
    }

    public void init(AntiExecutor.ExecutorCallback callback) {
        Logger.log("EventQueue init");
        ArrayList<PlayEvent> events = EventStore.loadEvents();
        ArrayList<PlayEvent> compressed = new ArrayList<PlayEvent>();
        /// 本地存储的事件列表可能存在脏数据，补齐每一段 session 的结尾事件
        int size = events.size();
        PlayEvent previous = null;
        int index = 0;
        // Walks the stored events from the start and stops at the first ENTER after index 0; that
        // ENTER and everything after it are not restored.
        while (index < size) {
            PlayEvent event = events.get(index);
            if (event.type == EventType.ENTER && index != 0) {
                // 只处理到下一个 enter 之前
                break;
            }

            if (event.type == EventType.QUIT) {
                // Stored QUIT events get quit reason 1, the same value given below when a trailing
                // TIMING becomes a QUIT.
                event.setQuitReason(1);
            }

            // Before the current event is added, a change of session (clientLoginSn plus sdkUid)
            // closes the previous one.
            if (null != previous && !previous.sameSession(event)) {
                // 找到上一个session的结尾
                if (previous.type == EventType.ENTER) {
                    // An ENTER with no later event in its session gets a derived QUIT with zero
                    // online time; unlike the final-event case below, this QUIT keeps the default
                    // quit reason -1.
                    PlayEvent quit = new PlayEvent(EventType.QUIT, previous);
                    quit.setOnlineTime(0);
                    compressed.add(quit);
                } else if (previous.type == EventType.TIMING) {
                    //当前session结束时，上一个 timing 直接改为quit
                    compressed.remove(previous);
                    // timing 事件改为 quit事件
                    previous.type = EventType.QUIT;
                    previous.setQuitReason(1);
                    compressed.add(previous);
                }
            }

            // Every restored event is marked uploaded; toJson does not write this flag.
            event.uploaded = true;

            compressed.add(event);
            index++;
            previous = event;
        }

        // 处理最后一个事件
        if (null != previous) {
            if (previous.type == EventType.ENTER) {
                PlayEvent quit = new PlayEvent(EventType.QUIT, previous);
                quit.setOnlineTime(0);
                quit.setQuitReason(1);
                compressed.add(quit);
            } else if (previous.type == EventType.TIMING) {
                // previous is the last element, so removing and re-adding it keeps its place; the
                // type change is made on the same object.
                compressed.remove(previous);
                previous.type = EventType.QUIT;
                previous.setQuitReason(1);
                compressed.add(previous);
            }
        }

        enqueueAll(compressed);

        // Restored events are resent silently, so their successes are not reported to callback.
        dispatchPending(true, callback);
    }

    /**
     * Drains the pending keys and sends each one; keys with no stored event are skipped.
     */
    private void dispatchPending(boolean silent, AntiExecutor.ExecutorCallback callback) {
        // The lock covers only taking a key, so each send runs unlocked and other threads can
        // enqueue meanwhile.
        while (true) {
            PlayEvent event;
            synchronized (EventQueue.class) {
                String key = pendingIds.poll();
                // polling an empty deque returns null, which ends the loop.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                event = eventMap.get(key);
            }
            if (null != event) {
                dispatch(event, silent, callback);
            }
        }
    }

    public void enqueue(PlayEvent event) {
        synchronized (EventQueue.class) {
            if (null == event) {
                return;
            }
            String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (idList.contains(key) && pendingIds.contains(key)) {
                idList.remove(key);
                pendingIds.remove(key);
                eventMap.remove(key);
            }
            idList.add(key);
            pendingIds.offer(key);
            eventMap.put(key, event);
            EventStore.saveEvents(getPendingEvents());
        }
    }

    public void upload(PlayEvent event, final AntiExecutor.ExecutorCallback callback) {
        Logger.logArgs("upload queue >>>", event);
        if (event == null) {
            return;
        }

        // Every EventType value takes this path; only an event with a null type is sent directly
        // without being queued or saved.
        if (event.type == EventType.TIMING || event.type == EventType.QUIT || event.type == EventType.ENTER) {
            enqueue(event);
            dispatchPending(false, callback);
            return;
        }
        uploader.execute(event, new AntiExecutor.ExecutorCallback() {
            @Override
            public void onFinish(PlayEvent event, Response response) {
                if (null != callback) {
                    callback.onFinish(event, response);
                }
            }

            @Override
            public boolean onError(PlayEvent event, ResultInfo resultInfo) {
                if (null != callback) {
                    return callback.onError(event, resultInfo);
                }
                return false;
            }
        });
    }

    public void reset() {
        // Unlike clear, this saves nothing, so EventStore is left as it was.
        uploader.reset();
        synchronized (EventQueue.class) {
            pendingIds.clear();
            idList.clear();
            eventMap.clear();
        }
    }

    /**
     * Builds the list in idList order and skips keys with no event. It takes no lock, so each call
     * in this class is made inside the class lock.
     */
    public ArrayList<PlayEvent> getPendingEvents() {
        ArrayList<PlayEvent> eventList = new ArrayList<PlayEvent>();
        PlayEvent event;
        for (String key : idList) {
            event = eventMap.get(key);
            if (null == event) {
                continue;
            }
            eventList.add(event);
        }
        return eventList;
    }

    @Override
    public String toString() {
        return new StringBuffer("ALL:").append(idList.toString())
                .append(",cache").append(pendingIds.toString())
                .append(",size=").append(eventMap.size()).toString();
    }
}
