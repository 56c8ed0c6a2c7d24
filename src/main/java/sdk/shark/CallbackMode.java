/*
 * Picks one delivery mode from the request flags, with the main looper taking precedence over
 * inline: flags 24 resolve to 8, flags 16 to 16, and flags 0 or 4 to POOL.
 */
package sdk.shark;

/** How a request's callback is delivered, chosen by the request flags. */
public class CallbackMode {

    public static final int MAIN_LOOPER = 8;
    public static final int INLINE = 16;
    public static final int POOL = 0;

    /** Flag 8 delivers on the main looper, flag 16 inline on the thread that got the reply, else on the pool. */
    public static int resolve(int flags) {
        if ((flags & MAIN_LOOPER) != 0) {
            return MAIN_LOOPER;
        }
        return (flags & INLINE) != 0 ? INLINE : POOL;
    }
}
