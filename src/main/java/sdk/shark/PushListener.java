/*
 * Implementations return null to send no reply; data arrives already decoded into the template's
 * class.
 */
package sdk.shark;

import com.qq.taf.jce.JceStruct;

import pelmelix.common.shark.queue.Triple;

/**
 * Receives a server push decoded into the template struct. A non-null result is sent back as the reply: first is
 * the push id answered, second the command id, third the body.
 */
public interface PushListener {

    Triple<Long, Integer, JceStruct> onPush(int seqNo, long pushId, int cmdId, JceStruct data);
}
