/*
 * Checks the long-press dialog on Connect list rows. It verifies which actions are offered for a
 * saved network that is disconnected and then connected, the values shown on the detail screen,
 * the detail screen's connect and disconnect button, and Forget. choose() opens the dialog and
 * picks an action by its text, and detail() builds WifiDetailActivity from the captured intent and
 * collects its values.
 */
package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.connect.ConnectScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WifiOptionsTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Long-presses the row and picks an action of its dialog; returns the actions offered. */
    private static List<String> choose(MainActivity main, String ssid, int action) {
        // The dialog is found as the latest one shown, so any dialog opened after the long press
        // would be read instead.
        row(main, ssid).performLongClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) actions.add(list.getItemAtPosition(i).toString());
        // The action is matched by the text of the given string resource, not by its position.
        int position = actions.indexOf(main.getString(action));
        list.performItemClick(null, position, position);
        return actions;
    }

    private static boolean online(String ssid) {
        // The same online check that ConnectTapTest uses, without requiring the network to be the
        // top row.
        return ssid.equals(WifiConnectionMonitor.getInstance().getStateStream().blockingFirst().ssid())
                && WifiConnectionMonitor.getInstance().getStateStream().blockingFirst().state() == 4;
    }

    private static WifiDetailActivity detail(Intent intent, List<String> fields) {
        WifiDetailActivity detail = Robolectric.buildActivity(WifiDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Values are appended to the caller's list, so calling this twice with one list leaves
            // the first screen's values at the front.
            fields.add(((TextView) list.getChildAt(i).findViewById(R.id.wifi_detail_value)).getText().toString());
        }
        return detail;
    }

    /** Job 5: the long-press dialog's Connect, Detail (with its connect/disconnect button) and Forget. */
    @Test
    public void longPressDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        wifi().addNetwork(home);
        MainActivity main = start(true, scan("Home", "b8:27:eb:00:00:01", "[WPA2-PSK-CCMP]", -40),
                scan("Cafe Free", "00:1a:11:00:00:01", "", -80));
        await(() -> rows(main).contains("Cafe Free"));

        // A saved network that is not connected offers Connect, Forget and Details, in that order.
        assertEquals(Arrays.asList("Connect", "Forget", "Details"), choose(main, "Home", R.string.action_connect));
        await(() -> online("Home") && rows(main).get(0).equals("Home"));

        // Once connected, Connect is no longer offered.
        assertEquals(Arrays.asList("Forget", "Details"), choose(main, "Home", R.string.action_detail));
        Intent intent = shadowOf(app).getNextStartedActivity();
        List<String> fields = new ArrayList<>();
        WifiDetailActivity detail = detail(intent, fields);
        // The vendor is the one expected for this BSSID; only the first five fields are compared.
        assertEquals(Arrays.asList("Home", "Connected", "WPA/WPA2 PSK", "Raspberry Pi Foundation", "b8:27:eb:00:00:01"),
                fields.subList(0, 5));
        TextView button = detail.findViewById(R.id.button_connect);
        assertEquals(app.getString(R.string.action_disconnect), button.getText());
        button.performClick();
        // For a connected network, the button disconnects it and closes the detail screen in the
        // same click.
        assertTrue(detail.isFinishing());
        // After disconnecting, no network id is set and Home must no longer be the first row.
        await(() -> wifi().getConnectionInfo().getNetworkId() == -1 && !rows(main).get(0).equals("Home"));

        choose(main, "Cafe Free", R.string.action_detail);
        detail = detail(shadowOf(app).getNextStartedActivity(), fields);
        // For an open network that is not connected, the same detail button connects it.
        detail.findViewById(R.id.button_connect).performClick();
        await(() -> online("Cafe Free"));

        choose(main, "Home", R.string.action_forget);
        // Forget is checked without waiting, so the saved entry is removed synchronously.
        assertFalse(wifi().getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"Home\"")));
    }
}
