/*
 * Immutable settings shared by the transport, the request entry and the tracker. isEnabled returns
 * the same flag as the public field.
 */
package pelmelix.common.shark.queue;

/** Settings of the shark channel. */
public class SharkConfig {

    /** Base URL of the shark server; the transport posts to its /session and /batch paths. */
    public final String serverUrl;
    /**
     * Sent in each /session request, but not in /batch requests.
     */
    public final String appKey;
    /** A disabled channel does not follow network changes, ping or send device info. */
    public final boolean enabled;
    /** Reply timeout of a request sent through SharkQueue. */
    public final long timeoutMs;
    /** Period of the heartbeat that keepAlive starts, which fetches the server's pushes. */
    public final long heartbeatMs;

    /**
     * Values are stored without checks; heartbeatMs goes straight to postDelayed as the heartbeat
     * gap.
     */
    public SharkConfig(String serverUrl, String appKey, boolean enabled, long timeoutMs, long heartbeatMs) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.enabled = enabled;
        this.timeoutMs = timeoutMs;
        this.heartbeatMs = heartbeatMs;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
