/*
 * Adapts the tracker's logger interface to FirebaseAnalytics, passing the event name and the
 * parameter bundle through unchanged; the bundle is null when no parameters are given.
 */
package com.gardatra.wificonnector.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseEventLogger implements AnalyticsTracker.EventLogger {

    private FirebaseAnalytics analytics;

    FirebaseEventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void log(String event, Bundle params) {
        analytics.logEvent(event, params);
    }
}
