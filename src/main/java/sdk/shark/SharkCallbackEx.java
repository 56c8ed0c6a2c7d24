/*
 * Adds pid and ipcSeqNo, which identify the requesting process and its own request number.
 */
package sdk.shark;

/** Completion of a request made for another process: the reply stays undecoded bytes. */
public interface SharkCallbackEx {

    void onFinish(int pid, int ipcSeqNo, int seqNo, int cmdId, int retCode, int dataRetCode, byte[] data);
}
