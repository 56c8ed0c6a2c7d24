/*
 * Two volatile fields that change independently: cancel only raises a flag and leaves the state as
 * it is, so whoever sends must check isCanceled itself.
 */
package sdk.shark;

/** State of a request: 0 queued, 1 sent, 2 done. The sender may cancel it before it is sent. */
public class TaskState {

    private volatile int state;
    private volatile boolean canceled;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
