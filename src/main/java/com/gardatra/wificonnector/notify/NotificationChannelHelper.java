/*
 * Registers the app's notification channel, id "wifi", on Android 8.0 (API 26) and later;
 * WifiNotificationManager builds both of its notifications against that id. The channel has low
 * importance, shows a badge, and has vibration and lights turned off. On older releases, or when
 * no NotificationManager is available, the call does nothing.
 */
package com.gardatra.wificonnector.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelHelper {
    /**
     * Created eagerly when the class loads; the class keeps no state, so this instance only serves
     * as a handle for createChannel.
     */
    public static final NotificationChannelHelper INSTANCE = new NotificationChannelHelper();

    public static NotificationChannelHelper getInstance() {
        return INSTANCE;
    }

    public void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                "wifi",
                "WiFi",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Wifi Notification");
        channel.setShowBadge(true);
        channel.enableVibration(false);
        channel.enableLights(false);
        manager.createNotificationChannel(channel);
    }
}
