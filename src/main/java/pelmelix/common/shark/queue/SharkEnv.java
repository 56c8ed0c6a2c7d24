/*
 * Static holder of shared SDK state. getLooper starts one HandlerThread named shark on first use
 * and starts a fresh one if the old thread has died. The transport binds its handler to this
 * looper when it is constructed.
 */
package pelmelix.common.shark.queue;

import android.os.HandlerThread;
import android.os.Looper;

/** The shark SDK's environment: its looper, the ready flag, debug mode and the request entry. */
public class SharkEnv {

    /** Set once the protocol queue has handled its ready message. */
    public static volatile boolean ready;
    /**
     * Guarded by the class lock through getLooper.
     */
    private static HandlerThread thread;
    private static boolean debug;
    private static SharkQueue sharkQueue;

    public static synchronized Looper getLooper() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("shark");
            thread.start();
        }
        // HandlerThread.getLooper blocks until the new thread has prepared its looper. Handlers
        // built before a restart stay bound to the dead thread's looper.
        return thread.getLooper();
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static SharkQueue getSharkQueue() {
        return sharkQueue;
    }

    public static void setSharkQueue(SharkQueue queue) {
        sharkQueue = queue;
    }
}
