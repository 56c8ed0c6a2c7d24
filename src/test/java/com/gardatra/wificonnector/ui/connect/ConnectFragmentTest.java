/*
 * Drives ConnectFragment inside a bare activity over a faked scan of four networks, with
 * StubServer answering the shared-password lookup. It checks how the list is grouped and ordered,
 * that a tap or the long-press menu joins a network and opens the connected sheet, and that the
 * toolbar switch turns Wi-Fi off and collapses the list to one status row. await() advances the
 * main looper clock in 100 ms steps until the list or the connection reaches the expected state.
 */
package com.gardatra.wificonnector.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.gardatra.wificonnector.ui.items.ConnectStateItem;
import com.gardatra.wificonnector.ui.items.ConnectedHeaderItem;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.WifiItem;
import com.gardatra.wificonnector.ui.items.WifiSectionItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * All results share one security type and frequency, so only identity and signal level differ.
     */
    private static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /** The list as the adapter holds it: titles, sections (1 locked, 2 unlocked) and gaps. */
    private static List<String> rows(WifiListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Item types not named here appear by class name, so an unexpected row shows up in a
            // failed comparison.
            rows.add(item instanceof WifiItem ? ((WifiItem) item).getTitle()
                    : item instanceof WifiSectionItem ? "section " + ((WifiSectionItem) item).getType()
                    : item instanceof EmptyStateItem ? "gap" : item.getClass().getSimpleName());
        }
        return rows;
    }

    /** Location permission granted and location on, so only Wi-Fi decides the status row. */
    private static Application locationReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return app;
    }

    private static ConnectFragment show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectFragment fragment = ConnectFragment.newInstance(false);
        // commitNow attaches the fragment at once, so connectRv exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Never fails on its own; callers assert after it, which shows what the state was at
        // timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Moves the looper clock 100 ms so delayed posts run, and sleeps so background work
            // can progress. Up to 200 rounds makes about 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void sharedPasswordsListFirstJoinByTapOrMenuAndTheSwitchTurnsWifiOff() throws Exception {
        StubServer.start();
        Application app = locationReady();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // CafeCorner's shared password is enabled, Library-Guest's is not (stubs/shared-wifi.txt).
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Weak", "02:00:00:00:00:08", -85),
                scan("CafeCorner", "02:1a:11:f0:00:01", -50), scan("Strong", "02:00:00:00:00:09", -45),
                scan("Library-Guest", "02:1a:11:f0:00:02", -70)));
        wifiManager.startScan();

        ConnectFragment fragment = show();
        WifiListAdapter adapter = (WifiListAdapter) fragment.connectRv.getAdapter();
        // Section 2 holds both networks the lookup knows, section 1 the others with Strong (-45)
        // before Weak (-85), and each section ends with a gap row.
        List<String> expected = Arrays.asList("section 2", "Library-Guest", "CafeCorner", "gap",
                "section 1", "Strong", "Weak", "gap");
        // Polled because the list first appears before the lookup answers.
        await(() -> rows(adapter).equals(expected));
        assertEquals(expected, rows(adapter));

        // A tap on a network with a shared password joins it, and once it is online the connected
        // sheet opens, headed by its name.
        fragment.connectRv.findViewHolderForAdapterPosition(2).itemView.performClick();
        SiteListAdapter sheet = (SiteListAdapter) fragment.connectedSheet.getAdapter();
        // More than one item means rows beyond the header have loaded.
        await(() -> sheet.getItemCount() > 1);
        assertEquals("CafeCorner", ((ConnectedHeaderItem) sheet.getItem(0)).getWifiName());

        // Long-press, then Connect (the first choice) joins a network as a tap does.
        fragment.connectRv.findViewHolderForAdapterPosition(rows(adapter).indexOf("Library-Guest"))
                .itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // WifiInfo reports the SSID with quotes, so the comparison includes them.
        await(() -> wifiManager.getConnectionInfo().getSSID().equals("\"Library-Guest\""));
        assertEquals("\"Library-Guest\"", wifiManager.getConnectionInfo().getSSID());

        // The toolbar switch turns Wi-Fi off, and the list becomes the single Wi-Fi-off row.
        assertTrue(fragment.wifiSwitch.isChecked());
        fragment.wifiSwitch.performClick();
        // A single item means the list has collapsed to the status row.
        await(() -> adapter.getItemCount() == 1);
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(((ConnectStateItem) adapter.getItem(0)).getState().isWifiEnabled());
        assertFalse(fragment.wifiSwitch.isChecked());
    }
}
