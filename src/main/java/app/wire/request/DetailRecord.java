/*
 * Data-only struct: a reader tells a reply from a push by whether level is nonzero, takes the
 * seqNo from level or from flags accordingly, and decrypts payload first when serial is 1.
 */
package app.wire.request;

import com.qq.taf.jce.JceStruct;

/**
 * A record the server sends. A reply has level set to the seqNo of its request, rank the channel result and kind
 * the server's answer code; a push has level 0, flags its own seqNo and owner its push id (0 for a one-way push).
 * serial is 1 when the payload is encrypted with the session key.
 */
public class DetailRecord extends JceStruct {

    public int code;
    public int flags;
    public int level;
    public int rank;
    public int kind;
    public byte[] payload;
    public int serial;
    public LongValue owner;
}
