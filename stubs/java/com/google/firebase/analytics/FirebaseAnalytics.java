// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here serves.
// It sends nothing: it keeps the events that it is given, in order, so that a test or the start command can
// read them (loggedEvents, not part of the real API).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept, even null or one that the real SDK would reject as invalid.
        EVENTS.add(params == null ? name : name + " " + params);
    }

    /** The events logged so far, each as its name followed by its parameters, if any. */
    public static List<String> loggedEvents() {
        return EVENTS;
    }
}
