/*
 * Thin entry that forwards each request to the protocol queue, filling the leading routing
 * arguments with zeros and null and taking the reply timeout from the queue's config.
 */
package pelmelix.common.shark.queue;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import sdk.shark.SharkCallback;
import sdk.shark.TaskState;

/** The SDK's entry for requests: each goes through the protocol queue with the configured reply timeout. */
public class SharkQueue {

    private final SharkProtocolQueue queue;

    public SharkQueue(SharkProtocolQueue queue) {
        this.queue = queue;
    }

    public SharkProtocolQueue getProtocolQueue() {
        return queue;
    }

    public WeakReference<TaskState> sendShark(int cmdId, JceStruct request, JceStruct response, int flags,
            SharkCallback callback) {
        // The task state comes back as a weak reference, so callers must check get() for null
        // before using it.
        return queue.sendProtocol(0, 0, 0, 0, 0, cmdId, request, null, response, flags, callback, null,
                queue.getConfig().timeoutMs, 0);
    }
}
