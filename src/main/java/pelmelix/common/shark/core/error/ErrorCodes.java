/*
 * Fixed negative codes for a timeout and an unreachable server, plus a sign fold: normalize(404)
 * gives -404, while normalize(-11050000) and normalize(0) return their input unchanged.
 */
package pelmelix.common.shark.core.error;

/** Result codes of the shark channel. 0 is success; every error code is negative. */
public class ErrorCodes {

    /** No reply within the request's timeout. */
    public static final int TIMEOUT = -11050000;
    /** The server could not be reached. */
    public static final int NETWORK = -10001100;

    /** A positive code (an HTTP status of the transport) becomes negative, so callers test one sign. */
    public static int normalize(int code) {
        return code > 0 ? -code : code;
    }
}
