/*
 * Immutable wrapper for one command id, so the value travels as an object in a message.
 */
package pelmelix.common.shark.queue;

/** Payload of a request's timeout message: the command id of the request. */
class TimeoutKey {

    final int cmdId;

    TimeoutKey(int cmdId) {
        this.cmdId = cmdId;
    }
}
