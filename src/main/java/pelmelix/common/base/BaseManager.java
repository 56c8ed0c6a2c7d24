/*
 * Abstract manager contract: the manager receives the context through setContext and is filed
 * under the int returned by getQueueType.
 */
package pelmelix.common.base;

import android.content.Context;

/** A manager of the SDK; the module registry creates it and hands it the application context. */
public abstract class BaseManager {

    public abstract void setContext(Context context);

    /** The type under which the module registry keeps this manager. */
    public abstract int getQueueType();
}
