package pelmelix.common.shark.core.error;

/** Result codes of the shark channel. 0 is success; every error code is negative. */
public class ErrorCodes {

    public static final int TIMEOUT = -11050000;
    public static final int EXPIRED_BEFORE_SEND = -10000017;
    public static final int SEND_FAILED = -10001200;
    public static final int NETWORK = -10001100;
    public static final int DECODE_EMPTY = -11000300;
    public static final int DECODE_FAILED = -11000900;

    /** A positive code (an HTTP status of the transport) becomes negative, so callers test one sign. */
    public static int normalize(int code) {
        return code > 0 ? -code : code;
    }
}
