/*
 * Process-wide static flag, changed through setEnabled and read through isEnabled. It is false
 * until setEnabled(true) is called.
 */
package pelmelix.common.f;

/**
 * Switch for the payload encryption of the shark channel: on, payloads go through the cipher hook with the
 * session key; off, they travel plain.
 */
public class PayloadEncryption {

    private static boolean encrypt;

    public static void setEnabled(boolean on) {
        encrypt = on;
    }

    public static boolean isEnabled() {
        return encrypt;
    }
}
