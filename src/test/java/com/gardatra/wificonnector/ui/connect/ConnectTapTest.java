/*
 * Checks what tapping a row in the Connect list does for each kind of network. A saved network
 * connects directly, and a network the list shows as shareable connects with a key the test never
 * typed. An EAP network is refused with a toast, a locked unknown network goes through
 * AddWifiActivity, and an open network behind a captive portal opens CaptivePortalActivity. Each
 * connection is confirmed by polling the connection monitor's state stream together with the
 * list's top row.
 */
package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.connect.ConnectScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.CaptivePortalActivity;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConnectTapTest {
    @After
    public void tearDown() {
        // The portal flag is cleared before the server stops, so a test that failed midway does
        // not leave the portal on for the next one.
        StubServer.setCaptivePortal(false);
        StubServer.stop();
    }

    private static WifiConfiguration saved(String ssid) {
        for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
            // Saved configurations keep the SSID in double quotes, so the plain name is wrapped
            // before comparing.
            if (config.SSID.equals('"' + ssid + '"')) return config;
        }
        throw new AssertionError(ssid);
    }

    /** The screen shows the network connected and online at the top. */
    private static void awaitConnected(MainActivity main, String ssid) throws InterruptedException {
        // All three checks must hold in the same poll: the network is the first row, it is the
        // monitor's current SSID, and the monitor reports state 4. Each check takes a fresh value
        // from the stream with blockingFirst().
        await(() -> rows(main).get(0).equals(ssid) && ssid.equals(WifiConnectionMonitor.getInstance()
                .getStateStream().blockingFirst().ssid()) && WifiConnectionMonitor.getInstance().getStateStream().blockingFirst().state() == 4);
    }

    /** Job 4: a tap connects a saved network, a shared password, a new one through AddWifiActivity, or a portal. */
    @Test
    public void tapConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        // Home is saved before the activity starts, so from the first scan it is listed as a known
        // network.
        wifi().addNetwork(home);
        // Campus uses EAP, and Cafe Free has empty capabilities, which the helper turns into an
        // open "[ESS]" network.
        MainActivity main = start(true, scan("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40),
                scan("CafeCorner", "02:1a:11:f0:00:01", "[WPA2-PSK-CCMP]", -50),
                scan("Nowhere", "02:00:00:00:00:09", "[WPA2-PSK-CCMP]", -60),
                scan("Campus", "00:1b:63:00:00:05", "[WPA2-EAP-CCMP]", -70),
                scan("Cafe Free", "00:1a:11:00:00:01", "", -80));
        // Cafe Free has the weakest signal, so waiting for it makes sure all the other rows are
        // listed first.
        await(() -> rows(main).contains("Cafe Free"));

        row(main, "Home").performClick();
        awaitConnected(main, "Home");
        row(main, "CafeCorner").performClick();
        awaitConnected(main, "CafeCorner");
        // The test never enters a password for CafeCorner, so this key shows that the
        // shared-password path saved the network.
        assertEquals("\"latte-2024\"", saved("CafeCorner").preSharedKey);

        row(main, "Campus").performClick();
        // The toast is checked right after the click without waiting, so refusing an EAP network
        // happens synchronously.
        assertEquals(app.getString(R.string.msg_not_support_eap_wifi), ShadowToast.getTextOfLatestToast());

        row(main, "Nowhere").performClick();
        // Nowhere is neither saved nor shared, so the tap only produces an intent; the test builds
        // AddWifiActivity from it by hand.
        Intent add = shadowOf(app).getNextStartedActivity();
        AddWifiActivity addWifi = Robolectric.buildActivity(AddWifiActivity.class, add).setup().get();
        ((EditText) addWifi.findViewById(R.id.edit_password)).setText("1234567");
        // With seven characters Done stays disabled and with eight it is enabled, which matches
        // the WPA passphrase minimum of eight.
        assertFalse(addWifi.findViewById(R.id.btn_done).isEnabled());
        ((EditText) addWifi.findViewById(R.id.edit_password)).setText("12345678");
        addWifi.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addWifi).getResultCode());
        awaitConnected(main, "Nowhere");
        assertEquals("\"12345678\"", saved("Nowhere").preSharedKey);

        // The portal is switched on before the open network is tapped, so the app's check finds it
        // and starts CaptivePortalActivity. It is switched off before the page finishes, so the
        // check after login passes and the activity closes.
        StubServer.setCaptivePortal(true);
        row(main, "Cafe Free").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptivePortalActivity.class.getName(), portal.getComponent().getClassName());
        CaptivePortalActivity login = Robolectric.buildActivity(CaptivePortalActivity.class, portal).setup().get();
        StubServer.setCaptivePortal(false);
        WebView page = login.findViewById(R.id.webview);
        // The WebView in the test environment loads nothing, so the client's page-finished
        // callback is invoked directly with the current URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        await(login::isFinishing);
    }
}
