/*
 * Static holder for one Context shared by the whole process.
 */
package com.gardatra.core;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class AppContextProvider {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the argument, so an Activity passed here is
        // not retained; getContext returns null until this runs.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
