/*
 * Process-wide slot for the current session. A session is replaced whole rather than edited, so
 * through the volatile reference readers see a guid and key that belong together.
 */
package pelmelix.common.shark.queue;

/** Holds the session with the shark server: the device's guid and the key that payloads are encrypted with. */
public class SessionManager {

    public static class Session {
        public String guid = "";
        public String encryptKey = "";
    }

    private static volatile Session current = new Session();

    public static Session current() {
        return current;
    }

    static void set(Session session) {
        current = session;
    }
}
