/*
 * Single-method completion callback; seqNo and cmdId identify the request, and data holds its
 * decoded response.
 */
package sdk.shark;

import com.qq.taf.jce.JceStruct;

/** Completion of a request: retCode is the channel's result, dataRetCode the server's answer to the command. */
public interface SharkCallback {

    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct data);
}
