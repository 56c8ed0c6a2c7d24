// Host part (Robolectric shadow): what the device's Wi-Fi service does beyond Robolectric's ShadowWifiManager.
// It broadcasts (sticky, as a device does), when Wi-Fi is turned on or off and when it joins or leaves a network, and it
// can leave a network (disconnect). Removing the network that it is on leaves that network first.
package stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {
    @Implementation
    protected boolean setWifiEnabled(boolean enabled) {
        int before = getWifiState();
        boolean done = super.setWifiEnabled(enabled);
        if (getWifiState() != before) {
            // A device also broadcasts the in-between state, enabling or disabling, before this
            // final one; only the final state is sent here.
            send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
                    .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, before));
        }
        return done;
    }

    /** A device with nothing in range gives an empty list, never null. */
    @Implementation
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = super.getScanResults();
        return results == null ? new ArrayList<>() : results;
    }

    @Implementation
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        // These broadcasts come synchronously within connect, with no steps such as obtaining an
        // address in between, whereas a device reports them later as the link forms.
        networkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING, config.SSID);
        super.connect(config, listener);
        Shadow.<ShadowWifiInfo>extract(getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED, config.SSID);
    }

    @Implementation
    protected boolean disconnect() {
        setConnectionInfo(ShadowWifiInfo.newInstance());
        networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, null);
        return true;
    }

    @Implementation
    protected boolean removeNetwork(int netId) {
        if (netId == getConnectionInfo().getNetworkId()) disconnect();
        return super.removeNetwork(netId);
    }

    private static void networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state, String ssid) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ((ShadowNetworkInfo) Shadow.extract(info)).setExtraInfo(ssid);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }
}
