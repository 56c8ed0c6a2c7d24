/*
 * Opens WifiDetailActivity for a network found in a single scan result and reads the values its
 * list shows, then checks that an SSID absent from the scan closes the activity at once.
 */
package com.gardatra.wificonnector.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.gardatra.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WifiDetailActivityTest {
    private static WifiDetailActivity open(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Only the SSID is passed, so the activity has to find the network among the scan results
        // by name.
        Intent intent = new Intent(app, WifiDetailActivity.class).putExtra("EXTRA_SSID", ssid);
        return Robolectric.buildActivity(WifiDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheScannedNetworkAndClosesForAnUnknownOne() {
        ScanResult result = new ScanResult();
        result.SSID = "Old Router";
        result.BSSID = "00:0c:41:00:00:04";
        // The scan is built by hand rather than with the shared helper, to use WEP security and a
        // 2412 MHz frequency.
        result.capabilities = "[WEP][ESS]";
        result.level = -72;
        result.frequency = 2412;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(result));

        WifiDetailActivity activity = open("Old Router");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            TextView value = activity.recyclerView.getChildAt(i).findViewById(R.id.wifi_detail_value);
            values.add(value.getText().toString());
        }
        // Name, status, security, vendor, BSSID, channel (frequency), level
        assertEquals(Arrays.asList("Old Router", "Disconnected", "WEP"), values.subList(0, 3));
        // Index 3, the vendor, is skipped. 2412 MHz is channel 1 of the 2.4 GHz band, shown as "1
        // (2412 MHz)".
        assertEquals(Arrays.asList("00:0c:41:00:00:04", "1 (2412 MHz)"), values.subList(4, 6));
        assertEquals("Connect", activity.connect.getText().toString());
        // "Nowhere" is not in this scan, so the activity is already finishing by the end of setup.
        assertTrue(open("Nowhere").isFinishing());
    }
}
