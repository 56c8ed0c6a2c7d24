/*
 * Walks the Connect tab through every status it can show, starting with location permission not
 * granted. It grants the permission, connects to a saved network, turns the location providers
 * off, turns Wi-Fi off, and finally empties the scan. At each step it checks the rows the list
 * shows and, where there is one, what the status row's button launches or changes. All checks go
 * through the shared ConnectScreen helpers, so start() must run before any await() or rows() call.
 */
package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.connect.ConnectScreen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.permission.PermissionActivity;
import com.gardatra.wificonnector.permission.PermissionRequester;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConnectListTest {
    @After
    public void tearDown() {
        // start() brings the stub server up, so each test stops it here even when an assertion
        // failed partway.
        StubServer.stop();
    }

    /** Job 3: the list from a scan, and the status rows with their buttons. */
    @Test
    public void listsTheScanOrStatusRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Passing false leaves location ungranted, so the three scanned networks are hidden behind
        // a single grant-permission row. Their signal order here is -40, -70, -80, which matters
        // later because the grouped list ignores it.
        MainActivity main = start(false, scan("Nowhere", "02:00:00:00:00:09", "[WPA2-PSK-CCMP]", -40),
                scan("CafeCorner", "02:1a:11:f0:00:01", "[WPA2-PSK-CCMP]", -70),
                scan("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -80));
        assertEquals(Arrays.asList(app.getString(R.string.msg_please_grant_permission)), rows(main));
        main.findViewById(R.id.wifi_state_button).performClick();
        // The status button does not ask for the permission itself; it hands off to
        // PermissionActivity, which the test only intercepts as a started intent.
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The user allows it (PermissionActivity reports the result), and the device is on Home
        shadowOf(app).grantPermissions(LOCATION);
        // Granting on the shadow changes what the system reports, but the app only reacts once the
        // requester is told the result, as PermissionActivity would do.
        PermissionRequester.getInstance().publishResult(LOCATION);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        // addNetwork returns the id the connection must use, so it is written back before the
        // configuration is passed to the monitor.
        home.networkId = wifi().addNetwork(home);
        WifiConnectionMonitor.getInstance().connect(WifiConfigurationExtra.create(home, null, 1));
        // The connected network first, then the ones with a shared password, then the locked ones
        await(() -> rows(main).equals(Arrays.asList("Home", app.getString(R.string.wifi_section_unlocked), "CafeCorner",
                app.getString(R.string.wifi_section_locked), "Nowhere")));

        // Nowhere has the strongest signal (-40) yet comes last: grouping by connected,
        // shared-password and locked sections takes precedence over signal level.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers must be off before the location-disabled row replaces the list; turning
        // GPS back on alone is enough to leave that state for the Wi-Fi check that follows.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        await(() -> rows(main).equals(Arrays.asList(app.getString(R.string.msg_location_disabled))));
        main.findViewById(R.id.wifi_state_button).performClick();
        // For location the button opens the system location settings, unlike the permission case,
        // which starts an app activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        wifi().setWifiEnabled(false);
        await(() -> rows(main).equals(Arrays.asList(app.getString(R.string.msg_please_turn_wifi_on))));
        // With Wi-Fi off, the button switches Wi-Fi back on directly instead of starting another
        // screen, so the test waits on the manager's state.
        main.findViewById(R.id.wifi_state_button).performClick();
        await(() -> wifi().isWifiEnabled());

        shadowOf(wifi()).setScanResults(Collections.emptyList());
        // Replacing the shadow's results does not reach the app by itself; the broadcast is what
        // makes it read the empty scan and show the no-networks row.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await(() -> rows(main).equals(Arrays.asList(app.getString(R.string.msg_no_wifi_nearby))));
    }
}
