package com.netease.pushclient;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

/** Stand-in (push SDK not here): makes the notification channels pushed messages go to. */
public class PushManager {
    static Context sContext;
    static String sChannelId;

    /** The channel (with its group) that later messages are shown in; a null sound keeps the default. */
    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean lights, boolean vibration, boolean badge, Uri sound) {
        NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup(groupId);
        channel.enableLights(lights);
        channel.enableVibration(vibration);
        channel.setShowBadge(badge);
        if (sound != null) {
            channel.setSound(sound, null);
        }
        manager.createNotificationChannel(channel);
        sChannelId = channelId;
    }
}
