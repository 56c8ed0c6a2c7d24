package proto.wifi;

import com.qq.taf.jce.JceStruct;

/** A Wi-Fi network: its SSID, BSSID and security type, with the shared password in an answer. */
public class ApInfo extends JceStruct {

    public String ssid;
    public String bssid;
    public int security;
    public String password;
}
