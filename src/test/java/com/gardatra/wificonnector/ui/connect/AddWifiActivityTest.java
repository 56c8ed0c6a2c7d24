package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.connect.ConnectScreen.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardatra.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddWifiActivityTest {
    /** Spinner positions follow AccessPoint.getSecurity(): 1 WEP (any key), 2 WPA (8 characters), 3 EAP (refused). */
    @Test
    public void securityPositionsAndTheirRules() {
        AddWifiActivity add = Robolectric.buildActivity(AddWifiActivity.class).setup().get();
        Spinner security = add.findViewById(R.id.spinner_security);
        EditText password = add.findViewById(R.id.edit_password);
        assertEquals("WEP", security.getItemAtPosition(1));
        assertEquals("WPA/WPA2 PSK", security.getItemAtPosition(2));
        password.setText("abcde");
        assertFalse(add.findViewById(R.id.btn_done).isEnabled()); // no SSID
        ((EditText) add.findViewById(R.id.edit_ssid)).setText("Attic");
        security.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertFalse(add.findViewById(R.id.btn_done).isEnabled());
        security.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertFalse(add.findViewById(R.id.btn_done).isEnabled());
        security.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(add.findViewById(R.id.btn_done).isEnabled());

        add.findViewById(R.id.btn_done).performClick();
        WifiConfiguration built = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"Attic\"", built.SSID);
        assertEquals("\"abcde\"", built.wepKeys[0]);
        assertTrue(built.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }
}
