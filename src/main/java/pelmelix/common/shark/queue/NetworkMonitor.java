/*
 * Process-wide singleton that relays connectivity broadcasts to its listeners. Listeners may be
 * added before or after register, and the copy-on-write list lets the receiver iterate while other
 * threads add. register installs one receiver for the connectivity action, and it ignores every
 * later call, so no second receiver is ever registered.
 */
package pelmelix.common.shark.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the device's connectivity changes, once registered with the system. */
public class NetworkMonitor {

    public interface Listener {
        void onChanged();
    }

    private static final NetworkMonitor instance = new NetworkMonitor();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by register's lock, and once set it is never cleared.
     */
    private boolean registered;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        // No handler is passed, so onReceive runs on the main thread and every listener is called
        // there, one after another in the order it was added.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The sticky broadcast delivered on registration is the current state, not a change.
                if (!isInitialStickyBroadcast()) {
                    for (Listener listener : listeners) {
                        listener.onChanged();
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
