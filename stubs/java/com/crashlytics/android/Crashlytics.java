// Stand-in for Crashlytics (not served by any registry). Reports are kept locally, in the device log, once
// Fabric has started an enabled kit; before that they are dropped, as with the real kit.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics instance;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void start(Crashlytics kit) {
        instance = kit.core.isDisabled() ? null : kit;
    }

    public static void log(int priority, String tag, String msg) {
        if (instance != null) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void logException(Throwable throwable) {
        if (instance != null) {
            Log.e(TAG, "Non-fatal", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
