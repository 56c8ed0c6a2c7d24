/*
 * Writes one debug line per call, adding detail after a space when present and passing any
 * throwable along.
 */
package pelmelix.common.shark.queue;

import android.util.Log;

/** The SDK's log; silent unless the shark environment is in debug mode. */
public class SharkLog {

    public static void log(String tag, String msg, Object detail, Throwable tr) {
        if (SharkEnv.isDebug()) {
            Log.d(tag, detail == null ? msg : msg + " " + detail, tr);
        }
    }
}
