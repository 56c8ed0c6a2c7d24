/*
 * Because it extends PushListener, an implementation must also provide onPush even when only the
 * raw form is used.
 */
package sdk.shark;

import com.qq.taf.jce.JceStruct;

import pelmelix.common.shark.queue.Triple;

/** Receives a server push as decrypted bytes; registered with raw set. */
public interface RawPushListener extends PushListener {

    Triple<Long, Integer, JceStruct> onRawPush(int seqNo, long pushId, int cmdId, byte[] data);
}
