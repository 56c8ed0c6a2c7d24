/*
 * Plain data holder with public fields and no logic; the sender fills all three before it is
 * encoded.
 */
package app.push;

import com.qq.taf.jce.JceStruct;

/** The reply to a server push, sent as command 1103: the push's command id, the result and an optional body. */
public class PushReply extends JceStruct {

    public int cmdId;
    public int result;
    public byte[] payload;
}
