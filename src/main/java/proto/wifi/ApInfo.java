/*
 * Field names are the JSON keys on the wire; in a decoded body, absent strings stay null and
 * absent booleans false.
 */
package proto.wifi;

import com.qq.taf.jce.JceStruct;

/**
 * A Wi-Fi network: its SSID, BSSID and security type, with the shared password in an answer, and
 * whether that password is enabled and whether it is still pending.
 */
public class ApInfo extends JceStruct {

    public String ssid;
    public String bssid;
    public int security;
    public String password;
    public boolean enabled;
    public boolean pending;
}
