/*
 * Checks the Wi-Fi switch in the toolbar on the Connect tab and then on the Tools tab. Each click
 * must change the Wi-Fi state, and when the shadow refuses the change the switch must return to
 * the actual state. The switch follows Wi-Fi asynchronously, so every check polls with await.
 */
package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.connect.ConnectScreen.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.widget.WifiSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;

/**
 * No tall-screen qualifier is set because only the toolbar switch is read, never the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarSwitchTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Job 7: the toolbar switch turns Wi-Fi off and on; a refused change puts the switch back. */
    @Test
    public void toolbarSwitchTurnsWifiOffAndOn() throws Exception {
        MainActivity main = start(true, scan("Nowhere", "02:00:00:00:00:09", "[WPA2-PSK-CCMP]", -40));
        WifiSwitch connectSwitch = main.findViewById(R.id.switch_wifi);
        // The switch only shows checked once the app has read that Wi-Fi is on, so the test waits
        // for it before the first click.
        await(connectSwitch::isChecked);
        connectSwitch.performClick();
        await(() -> !wifi().isWifiEnabled());
        connectSwitch.performClick();
        await(() -> wifi().isWifiEnabled());

        shadowOf(wifi()).setWifiModifiable(false);
        connectSwitch.performClick();
        // With changes refused, the click still unchecks the switch at once; it then returns to
        // checked, and Wi-Fi was never turned off.
        assertFalse(connectSwitch.isChecked());
        await(connectSwitch::isChecked);
        assertTrue(wifi().isWifiEnabled());

        // The Tools tab has the same switch
        shadowOf(wifi()).setWifiModifiable(true);
        main.findViewById(R.id.navigation_tools).performClick();
        // Changing tab replaces the view carrying this id, so the test waits until the lookup
        // returns a different instance.
        await(() -> main.findViewById(R.id.switch_wifi) != connectSwitch);
        WifiSwitch toolsSwitch = main.findViewById(R.id.switch_wifi);
        await(toolsSwitch::isChecked);
        toolsSwitch.performClick();
        await(() -> !wifi().isWifiEnabled());
        shadowOf(wifi()).setWifiModifiable(false);
        toolsSwitch.performClick();
        // Here the refused change is a turn-on, so the switch must settle unchecked while Wi-Fi
        // stays off.
        await(() -> !toolsSwitch.isChecked());
    }
}
