/*
 * Holds one long so that a push id travels as its own struct.
 */
package app.wire.request;

import com.qq.taf.jce.JceStruct;

/** Carries a push id. */
public class LongValue extends JceStruct {

    public long stamp;
}
