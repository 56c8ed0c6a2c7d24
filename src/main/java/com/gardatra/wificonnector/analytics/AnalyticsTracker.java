/*
 * Forwards named analytics events, with optional parameters, to a Firebase-backed logger held by a
 * lazily created process-wide instance.
 */
package com.gardatra.wificonnector.analytics;

import android.content.Context;
import android.os.Bundle;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    private EventLogger logger;

    public AnalyticsTracker(Context context) {
        logger = new FirebaseEventLogger(context);
    }

    public void logEvent(String event, Bundle params) {
        logger.log(event, params);
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Double-checked lazy creation; the instance keeps only the application context, so passing an
     * Activity here does not hold that Activity.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    interface EventLogger {
        void log(String event, Bundle params);
    }
}
