// Stand-in for com.qq.taf.jce.JceStruct, the base class of the serialisable structs of Tencent's TAF/JCE library
// (not served by any registry). The app only uses it as the type of its request and response structs; the shark
// codec encodes their public fields.
package com.qq.taf.jce;

import java.io.Serializable;

/**
 * Unlike the JCE library's JceStruct, it declares no abstract writeTo or readFrom.
 */
public abstract class JceStruct implements Serializable {
}
