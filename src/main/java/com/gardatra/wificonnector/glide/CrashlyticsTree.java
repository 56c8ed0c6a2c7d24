/*
 * Forwards Timber log calls to Crashlytics: INFO and above become log lines, any throwable is
 * recorded, and ERROR or ASSERT messages are also reported as exceptions.
 */
package com.gardatra.wificonnector.glide;

import android.util.Log;

public class CrashlyticsTree extends timber.log.Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority >= Log.INFO) {
            com.crashlytics.android.Crashlytics.log(priority, tag, message);
        }

        if (t != null) {
            com.crashlytics.android.Crashlytics.logException(t);
        }

        if (priority > Log.WARN) {
            com.crashlytics.android.Crashlytics.logException(new Throwable(message));
        }
    }
}
