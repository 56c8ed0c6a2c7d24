/*
 * The list starts empty, so a request with no scan results still sends an array.
 */
package proto.wifi;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Request of command 1202: the networks that a scan found (no passwords). */
public class FreeWifiRequest extends JceStruct {

    public ArrayList<ApInfo> networks = new ArrayList<>();
}
