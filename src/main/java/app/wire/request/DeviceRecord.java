/*
 * Data-only struct for the device-to-server direction; an answer to a push copies that push's
 * flags into level and its owner into owner, so the server can match the two.
 */
package app.wire.request;

import com.qq.taf.jce.JceStruct;

/**
 * A record the device sends: code is the command id, flags the seqNo, level the seqNo of the push answered,
 * timestamp the caller's ident, kind and state routing values, owner the push id answered. serial is 1 when the
 * payload is encrypted with the session key.
 */
public class DeviceRecord extends JceStruct {

    public int code;
    public int flags;
    public long timestamp;
    public int level;
    public byte[] payload;
    public int kind;
    public int state;
    public int serial;
    public LongValue owner;
}
