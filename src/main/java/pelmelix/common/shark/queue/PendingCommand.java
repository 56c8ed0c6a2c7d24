/*
 * Immutable holder of a deferred sendCommand call's three arguments, in the order sendCommand
 * takes them.
 */
package pelmelix.common.shark.queue;

/** A sendCommand call made before the queue was ready. */
class PendingCommand {

    final int cmd;
    final int index;
    final int arg;

    PendingCommand(int cmd, int index, int arg) {
        this.cmd = cmd;
        this.index = index;
        this.arg = arg;
    }
}
