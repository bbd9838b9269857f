/*
 * Sends one anti-addiction play event to the server and reports the outcome to a Listener,
 * retrying until a reply can be handled. run asks the configured ApiStub for a signed request,
 * sends it through fetchWithRetry, then routes the parsed Response. Code 200 replies go through
 * handleResult to the per-type result handlers, and other codes go through handleResponseByType to
 * the per-type error handlers. Each handler returns true once it has called the listener, which
 * ends the task. A false return or a thrown exception falls through to a 10 second sleep and
 * another attempt, for as long as under two minutes have passed. Listener calls happen on the
 * thread running the task.
 */
package com.netease.mpay.ps.aas.request;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.mpay.ps.antiaddiction.AASManager;
import com.netease.mpay.ps.antiaddiction.AasConfig;
import com.netease.mpay.ps.antiaddiction.EventType;
import com.netease.mpay.ps.antiaddiction.PlayEvent;
import com.netease.mpay.ps.aas.http.DnsManager;
import com.netease.mpay.ps.aas.http.HttpRequest;
import com.netease.mpay.ps.aas.http.NetUtils;
import com.netease.mpay.ps.aas.http.NetworkException;
import com.netease.mpay.ps.aas.util.Logger;

public class AasTask implements Runnable {

    /**
     * 任务的执行回调接口:
     * 1. 成功得到转换过后的结果
     * 2. 失败得到错误信息
     */
    public interface Listener {
        void onResult(Response result);

        void onError(ResultInfo resultInfo);

        /**
         * 任务结束回调
         */
        void onFinished(PlayEvent sessionInfo);
    }

    /**
     * The event being reported; its type selects both the request the stub builds and which
     * handler branch interprets the reply.
     */
    private PlayEvent sessionInfo;
    /**
     * May be null; every callback is guarded, so a null listener makes the task run without
     * reporting.
     */
    private Listener listener;

    public AasTask(PlayEvent sessionInfo, Listener listener) {
        this.sessionInfo = sessionInfo;
        this.listener = listener;
    }

    /**
     * Sends the request once and parses the reply. On a NetworkException that is retryable, and
     * whose URL the DNS strategy's checkUrl accepts, it calls itself once with retry false, so
     * each call sends at most twice. Any other network failure is rethrown to run, which logs it
     * and falls into the timed retry.
     */
    private Response fetchWithRetry(BaseRequest target, boolean retry) throws NetworkException {
        Response result;

        Activity activity = AASManager.getInstance().getActivity();
        try {
            DnsManager.HttpResponse response = DnsManager.getStrategy().execute(new HttpRequest(target.getMethod(), target.getUrl(), target.getHeaders(activity), target.getBody(activity)));
            result = (Response) target.parseResponse(AASManager.getInstance().getActivity(), response);
        } catch (NetworkException e) {
            Logger.logValues("fetch network error", e.getReason(), target);
            if (retry && e.isRetryable() && DnsManager.getStrategy().checkUrl(target.getUrl())) {
                result = fetchWithRetry(target, false);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Maps a non-200 ENTER reply to a listener error. Only code 405 is handled. Subcode 3 gives
     * 401, 4 gives 405, 9 gives 402, 10 gives 404 and 11 gives 403, each keeping the server
     * message; 15 gives 100 with an empty message. Any other code or subcode returns false, so run
     * tries again.
     */
    private boolean handleEnterError(Response result) {
        if ((405 == result.code)) {
            if (3 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(401, result.msg, result.realNameType));
                }
                return true;
            } else if (4 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(405, result.msg, result.realNameType));
                }
                return true;
            } else if (15 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(100, "", result.realNameType));
                }
                return true;
            }
            switch (result.subcode) {
                case 9:
                    if (null != listener) {
                        listener.onError(new ResultInfo(402, result.msg, result.realNameType));
                    }
                    return true;
                case 10:
                    if (null != listener) {
                        listener.onError(new ResultInfo(404, result.msg, result.realNameType));
                    }
                    return true;
                case 11:
                    if (null != listener) {
                        listener.onError(new ResultInfo(403, result.msg, result.realNameType));
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Called only for code 200 replies. At most one of the three handlers can match, since each
     * checks a different event type; an event of any other type returns false and is retried.
     */
    private boolean handleResult(ApiResult result) {
        if ((sessionInfo != null) && (result != null)) {
            if (handleEnterResult(result)) {
                return true;
            } else if (handleTimingResult(result)) {
                return true;
            } else if (handleQuitResult(result)) {
                return true;
            }
        }
        return false;
    }

    private boolean handleEnterResult(ApiResult result) {
        if ((sessionInfo != null) && (sessionInfo.type == EventType.ENTER) && (result != null)) {
            // On a 200 ENTER reply, subcodes 4 and 8 are reported as error 200 with the server
            // message; every other subcode counts as success.
            if ((4 == result.subcode) || (8 == result.subcode)) {
                if (null != listener) {
                    listener.onError(new ResultInfo(200, result.msg, result.realNameType));
                }
                return true;
            }
            if (null != listener) {
                listener.onResult(result);
            }
            return true;
        }
        return false;
    }

    /**
     * Subcode 2 maps to error 406 and subcode 4 to error 200; every other subcode of a 200 TIMING
     * reply is passed on as a result.
     */
    private boolean handleTimingResult(ApiResult result) {
        if ((sessionInfo != null) && (sessionInfo.type == EventType.TIMING) && (result != null)) {
            if (2 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(406, result.msg, result.realNameType));
                }
                return true;
            } else if (4 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(200, result.msg, result.realNameType));
                }
                return true;
            } else {
                if (null != listener) {
                    listener.onResult(result);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Subcode 4 maps to error 200; any other subcode of a 200 QUIT reply is passed on as a result.
     */
    private boolean handleQuitResult(ApiResult result) {
        if ((sessionInfo != null) && (sessionInfo.type == EventType.QUIT) && (result != null)) {
            if (4 == result.subcode) {
                if (null != listener) {
                    listener.onError(new ResultInfo(200, result.msg, result.realNameType));
                }
                return true;
            }
            if (null != listener) {
                listener.onResult(result);
            }
            return true;
        }
        return false;
    }

    /**
     * Routes a non-200 reply by event type and returns what the chosen handler returns, so an
     * unhandled code leads run into another attempt.
     */
    private boolean handleResponseByType(Response result) {
        if (sessionInfo == null) {
            return false;
        }
        if (EventType.ENTER == sessionInfo.type) {
            return handleEnterError(result);

        } else if (EventType.TIMING == sessionInfo.type) {
            return handleTimingError(result);
        } else if (EventType.QUIT == sessionInfo.type) {
            return handleQuitError(result);
        }
        return false;
    }

    /**
     * Code 411 with subcode 1 or 2 gives error 100 with the server message. Code 405 with subcode
     * 15 gives error 100 with an empty message, as the ENTER branch does. Everything else is
     * retried.
     */
    private boolean handleTimingError(Response result) {
        if ((411 == result.code)
                && ((1 == result.subcode) || (2 == result.subcode))) {
            if (null != listener) {
                listener.onError(new ResultInfo(100, result.msg, result.realNameType));
            }
            return true;
        } else if ((405 == result.code) && (15 == result.subcode)) {
            if (null != listener) {
                listener.onError(new ResultInfo(100, "", result.realNameType));
            }
            return true;
        }
        return false;
    }

    /**
     * Handles no code, so a non-200 QUIT reply is retried until the two-minute window ends and the
     * task reports error 400.
     */
    private boolean handleQuitError(Response result) {
        return false;
    }

    public PlayEvent getSessionInfo() {
        return sessionInfo;
    }

    @Override
    public void run() {
        final AasConfig config = AASManager.getInstance().getConfig();
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
        // the two-minute window measures real time spent.
        long start = SystemClock.elapsedRealtime();

        // 尝试发送，在时限内未得到可处理的结果则重试
        boolean needRetry = false;
        do {
            // The request is rebuilt on every attempt, so HuaweiStub queries the channel for the
            // play duration again on each retry.
            BaseRequest<ApiResult> request = config.apiStub.createRequest(config.mainHost, config.gameId, config.apiKey, sessionInfo);
            // A null request means the stub has nothing to send for this event. The task then ends
            // through onFinished instead of onError, with no retry.
            if (null == request) {
                if (listener != null) {
                    listener.onFinished(sessionInfo);
                }
                return;
            }
            // Cleared on each pass; only the elapsed-time check below can set it again.
            needRetry = false;
            try {
                Logger.logValues("NetTask run", sessionInfo);

                Response result = fetchWithRetry(request, true);

                // Only code 200 goes to the result handlers; a 200 reply that is not an ApiResult
                // is passed straight to onResult.
                if (200 == result.code) {
                    if (!(result instanceof ApiResult)) {
                        if (null != listener) {
                            listener.onResult(result);
                        }
                        return;
                    }

                    if (handleResult((ApiResult) result)) {
                        return;
                    }
                } else {
                    if (handleResponseByType(result)) {
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception, including network failures rethrown by fetchWithRetry, is only
                // logged, and the loop continues as it does for an unhandled reply.
                Logger.logException(e);
            }

            // 未得到可处理的结果，开始后两分钟内继续重试
            long end = SystemClock.elapsedRealtime();
            // Retries while under 120000 ms have passed since start. The check runs before the 10
            // s sleep, so when replies come back at once, attempts start near 0, 10, and so on up
            // to 120 s, about 13 in all. The final sleep still delays the 400 error by 10 s.
            if ((start > 0) && (end > 0) && ((end - start) < 120000L)) {
                needRetry = true;
            }
            NetUtils.isNetworkAvailable(AASManager.getInstance().getActivity());
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        } while (needRetry);
        // Reached only when the window runs out without a handled reply: error 400 with an empty
        // message and real-name type 3, the same value parseRealNameType gives for a missing rm
        // field.
        if (listener != null) {
            listener.onError(new ResultInfo(400, "", 3));
        }
    }
}
