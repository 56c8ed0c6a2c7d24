/*
 * Registers the process-wide network monitor with the application context; repeated init calls
 * have no further effect.
 */
package pelmelix.common.shark.queue;

import pelmelix.common.PELMELIXContext;

/** Set-up of an enabled channel: connectivity changes start reaching the network monitor's listeners. */
public class SharkInitializer {

    public static void init() {
        NetworkMonitor.getInstance().register(PELMELIXContext.getApplicationContext());
    }
}
