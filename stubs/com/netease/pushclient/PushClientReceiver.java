/*
 * Turns the two actions into onGetNewDevId and onReceiveNotifyMessage calls, first storing the
 * application context that PushManager.createPushChannel reads; onGetNewDevId has an empty body,
 * and a message is skipped while the process is foreground unless forced.
 */
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * Stand-in for the push SDK's receiver (the push service is not here). It turns the service's
 * broadcasts into calls: ACTION_NEW_DEVID (extra "devid") and ACTION_MESSAGE (extras "title",
 * "msg"). A message is shown as a notification, while the app is in front only when forced.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";
    private static int sNotificationId;
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.sContext = context.getApplicationContext();
        if (ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg")));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        boolean inFront = state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        if (inFront && !forceShowMsgOnFront) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = PushManager.sChannelId;
        if (channelId == null) {
            channelId = "nxngpush_default";
            manager.createNotificationChannel(new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(message.getIcon() != 0 ? message.getIcon()
                        : context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName()))
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true)
                .build();
        manager.notify(++sNotificationId, notification);
    }
}
