/*
 * Shared host for the Connect tab tests. start() prepares the stub server, the agreement
 * preference, the permission and the scan results, then builds MainActivity. rows() and row() read
 * the list's visible text, and await() polls a condition while advancing the main looper. The last
 * activity that start() built is kept in a static field, so await() can print its rows when a
 * condition fails.
 */
package com.gardatra.wificonnector.ui.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;

/** Test host: Main on the Connect tab (agreement accepted, no radar) with the given networks around. */
final class ConnectScreen {
    /**
     * Fine and coarse location are always granted and published together, so the app sees the same
     * state whichever one it checks.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Written only by start() and read only by await()'s failure message. If a test calls await()
     * before start(), the field points at whatever an earlier test left there.
     */
    private static MainActivity main;

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // The [ESS] marker is always appended, so an empty capabilities argument produces an open
        // network whose capabilities are just "[ESS]".
        result.capabilities = capabilities + "[ESS]";
        result.level = level;
        // Every helper scan sits at 2437 MHz, channel 6 of the 2.4 GHz band, so frequency never
        // separates two test networks.
        result.frequency = 2437;
        return result;
    }

    static MainActivity start(boolean granted, ScanResult... nearby) throws Exception {
        StubServer.start();
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(wifi()).setScanResults(Arrays.asList(nearby));
        wifi().startScan();
        // The radar extra set to false is what gives the "no radar" setup described above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_RUN_RADAR", false);
        return main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 200 rounds advances the main looper by 50 ms and also sleeps 50 ms of real
        // time, so work on other threads can progress too. That gives roughly 10 s of each before
        // the assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The rows are printed whatever the condition was about, to show the screen's state when a
        // wait times out.
        if (!condition.getAsBoolean()) System.out.println("rows: " + rows(main));
        assertTrue(condition.getAsBoolean());
        // Once the condition holds, anything the app queued on the main looper on the way there is
        // run, so the next step starts from a settled screen.
        ShadowLooper.idleMainLooper(); // what the app posted on its way there
    }

    /** The first text each row of the Connect list shows, top to bottom. */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are missed; the tests
        // use a 2000dp-tall screen so that every row is attached.
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = text(list.getChildAt(i));
            // Rows with no visible text are dropped, so the returned list can be shorter than the
            // adapter's item count.
            if (text != null) rows.add(text);
        }
        return rows;
    }

    private static String text(View view) {
        // Takes the first shown, non-empty TextView in a depth-first walk, so hidden or empty
        // labels never count as a row's title.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** The row of the Connect list that shows this title. */
    static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the same first text that rows() reports, so the title must be the row's
            // first visible text; with duplicate titles the topmost row wins.
            if (title.equals(text(list.getChildAt(i)))) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not in " + rows(activity));
    }
}
