package pelmelix.common.f;

/**
 * Switch for the payload encryption of the shark channel: on, payloads go through the cipher hook with the
 * session key; off, they travel plain.
 */
public class d_2 {

    private static boolean encrypt;

    public static void a(boolean on) {
        encrypt = on;
    }

    public static boolean a() {
        return encrypt;
    }
}
