/*
 * Checks AddWifiActivity in two modes. Opened for a scanned WEP network, Done stays off until a
 * key is typed; then it saves a configuration with the quoted SSID and the key in the first WEP
 * slot, and returns RESULT_OK. Opened empty, the form orders its security spinner by the
 * AccessPoint security constants and enables Done only when the SSID, security type and key fit
 * together.
 */
package com.gardatra.wificonnector.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddWifiActivityTest {
    @Test
    public void wepNetworkIsJoinedWithItsKeyOnceTheKeyIsTyped() {
        Context app = RuntimeEnvironment.getApplication();
        ScanResult result = new ScanResult();
        result.SSID = "Old Router";
        result.BSSID = "00:0c:41:00:00:04";
        result.capabilities = "[WEP][ESS]";
        Activity activity = Robolectric.buildActivity(AddWifiActivity.class,
                AddWifiActivity.createIntent(app, new AccessPoint(app, result, null, null, null))).setup().get();
        Button done = activity.findViewById(R.id.btn_done);
        assertFalse(done.isEnabled());
        ((EditText) activity.findViewById(R.id.edit_password)).setText("abcde");
        assertTrue(done.isEnabled());
        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 0 is the network this test saved, as no other was added.
        WifiConfiguration saved = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        assertEquals("\"Old Router\"", saved.SSID);
        // The key is stored quoted, like the SSID.
        assertEquals("\"abcde\"", saved.wepKeys[0]);

        // The form for a new network: spinner positions follow AccessPoint.getSecurity(). Done stays
        // off without an SSID, for a WPA key under 8 characters, and for EAP.
        Activity form = Robolectric.buildActivity(AddWifiActivity.class).setup().get();
        Spinner security = form.findViewById(R.id.spinner_security);
        assertEquals("WEP", security.getItemAtPosition(AccessPoint.SECURITY_WEP));
        assertEquals("WPA/WPA2 PSK", security.getItemAtPosition(AccessPoint.SECURITY_PSK));
        ((EditText) form.findViewById(R.id.edit_password)).setText("abcde");
        // The key alone does not enable Done: without an SSID it stays off even though the key
        // would do for WEP.
        assertFalse(form.findViewById(R.id.btn_done).isEnabled());
        ((EditText) form.findViewById(R.id.edit_ssid)).setText("Attic");
        for (int position : new int[] {AccessPoint.SECURITY_PSK, AccessPoint.SECURITY_EAP, AccessPoint.SECURITY_WEP}) {
            security.setSelection(position);
            // Lets the spinner's selection take effect before Done is read.
            ShadowLooper.idleMainLooper();
            // With SSID Attic and the five-character key, Done is off for PSK, which needs at
            // least 8 characters, and for EAP, and on only for WEP.
            assertEquals(position == AccessPoint.SECURITY_WEP, form.findViewById(R.id.btn_done).isEnabled());
        }
    }
}
