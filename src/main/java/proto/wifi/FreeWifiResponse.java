/*
 * The list starts empty; a decoded body lacking the field leaves it empty as well.
 */
package proto.wifi;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Response of command 1202: those of the requested networks whose password the server knows, with it. */
public class FreeWifiResponse extends JceStruct {

    public ArrayList<ApInfo> networks = new ArrayList<>();
}
