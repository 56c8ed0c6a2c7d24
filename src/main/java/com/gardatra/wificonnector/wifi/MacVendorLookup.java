/*
 * Maps the first three bytes of a MAC address to a vendor name using a tab-separated asset table
 * held in a static map. The table is filled once on a background thread. Lookups share the class
 * lock with loading, so they wait while a load runs and return null if made before it starts.
 */
package com.gardatra.wificonnector.wifi;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MacVendorLookup {

    private static HashMap<String, String> ouiTable = new HashMap<>(30000);
    private static AtomicBoolean loading = new AtomicBoolean(false);

    public static synchronized void loadOuiTableAsync(Context context) {
        // The flag is never cleared, so only the first call starts a thread; later calls do
        // nothing even if that load failed.
        if (loading.compareAndSet(false, true)) {
            new Thread(() -> {
                loadOuiTable(context);
            }).start();
        }
    }

    public static synchronized void loadOuiTable(Context context) {
        ouiTable.clear();
        BufferedReader reader = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open("ieee-oui.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each line: OUI prefix, tab, vendor name
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines without exactly one tab, such as blank or header lines, are skipped; a
                // repeated prefix keeps the last vendor read.
                if (parts.length != 2) {
                    continue;
                }
                ouiTable.put(parts[0], parts[1]);
            }
        } catch (IOException e) {
            // the table keeps whatever was read so far
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    public static synchronized String lookupVendor(String mac) {
        // Keys are matched upper-case, so aa11bb finds the entry stored as AA11BB.
        return ouiTable.get(mac.toUpperCase());
    }

    public static String lookupVendorByMac(String mac) {
        // 17 is the length of six colon-separated hex pairs; a dash-separated address of that
        // length keeps its dashes in the prefix and finds nothing.
        if (mac == null || mac.length() != 17) {
            return null;
        } else {
            // 00:11:11:11:11:11 -> 001111
            String prefix = mac.substring(0, 8).replace(":", "");
            return lookupVendor(prefix);
        }
    }
}
