/*
 * Static holder of the application context: init must run first, because getApplicationContext
 * returns null until it does.
 */
package pelmelix.common;

import android.content.Context;

/** Holds the application context for the SDK's parts. */
public class PELMELIXContext {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so no activity is held.
        appContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return appContext;
    }
}
