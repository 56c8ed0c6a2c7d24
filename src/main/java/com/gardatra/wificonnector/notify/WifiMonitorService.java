/*
 * Started service that holds the Wi-Fi monitor notification in the foreground, while
 * WifiNotificationManager decides what that notification shows. ForegroundLauncher sends the start
 * or stop action. The start action needs no work of its own, because onCreate hands the service to
 * WifiNotificationManager.setService, which replays the last enabled monitor state and calls
 * startForeground. The stop action removes the notification and stops the service, and onDestroy
 * then clears the manager's reference, so the next enabled state starts the service again.
 */
package com.gardatra.wificonnector.notify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class WifiMonitorService extends Service {
    private static final String ACTION_START_FOREGROUND = "ACTION_START_FOREGROUND";
    private static final String ACTION_STOP_FOREGROUND = "ACTION_STOP_FOREGROUND";

    public static class ForegroundLauncher {
        public static void start(Context context) {
            Intent intent = new Intent(context, WifiMonitorService.class);
            intent.setAction(ACTION_START_FOREGROUND);
            context.startService(intent);
        }

        public static void stop(Context context) {
            Intent intent = new Intent(context, WifiMonitorService.class);
            intent.setAction(ACTION_STOP_FOREGROUND);
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WifiNotificationManager.getInstance().setService(this);
    }

    /**
     * The service is only ever started, never bound, so it returns no binder.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_FOREGROUND.equals(action)) {
                handleStartForeground(intent);
            } else if (ACTION_STOP_FOREGROUND.equals(action)) {
                handleStopForeground(intent);
            }
        }
        return START_REDELIVER_INTENT | START_STICKY;
    }

    private void handleStartForeground(Intent intent) {
    }

    private void handleStopForeground(Intent intent) {
        stopForeground(true);
        stopSelf();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        WifiNotificationManager.getInstance().setService(null);
    }
}
