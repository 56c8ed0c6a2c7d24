/*
 * Non-instantiable static helper that writes a message to the Android log at debug level under one
 * fixed tag.
 */
package logging.core;

import android.util.Log;

/**
 * Debug log of the speed test.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
