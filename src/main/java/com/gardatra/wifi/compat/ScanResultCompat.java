/*
 * Reads scan-result attributes that only some platform levels expose, behind static pass-through
 * methods. A static block picks one strategy by API level. Each newer strategy extends the one
 * below it and overrides only what its level adds, so anything not overridden falls back to the
 * base's zero or false. Fields outside the public API are read by reflection, and a failed lookup
 * yields zero.
 */
package com.gardatra.wifi.compat;

import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.os.Build;

import java.lang.reflect.Field;

public class ScanResultCompat {
    /**
     * Chosen once at class load and shared by every call.
     */
    private static ScanResultImpl impl;
    static {
        // Levels are tested from newest down, so the first match wins. For example, level 22 fails
        // the 23 test and gets ScanResultApi21, which also inherits the level-17 timestamp.
        if (Build.VERSION.SDK_INT >= 23)
            impl = new ScanResultApi23();
        else if (Build.VERSION.SDK_INT >= 21)
            impl = new ScanResultApi21();
        else if (Build.VERSION.SDK_INT >= 17)
            impl = new ScanResultApi17();
        else
            impl = new ScanResultBase();
    }

    interface ScanResultImpl {
        long getTimestamp(ScanResult sr);
        boolean isPasspointNetwork(ScanResult sr);
        long getSeen(ScanResult sr);
        int getAutoJoinStatus(ScanResult sr);
        int getNumIpConfigFailures(ScanResult sr);
    }
    
    public static long getTimestamp(ScanResult sr) {
        return impl.getTimestamp(sr);
    }
    
    public static boolean isPasspointNetwork(ScanResult sr) {
        return impl.isPasspointNetwork(sr);
    }
    
    public static long getSeen(ScanResult sr) {
        return impl.getSeen(sr);
    }
    
    public static int getAutoJoinStatus(ScanResult sr) {
        return impl.getAutoJoinStatus(sr);
    }
    
    public static int getNumIpConfigFailures(ScanResult sr) {
        return impl.getNumIpConfigFailures(sr);
    }
    
    /**
     * Defaults for levels with none of these attributes: zero for numbers, false for passpoint.
     */
    @TargetApi(14)
    static class ScanResultBase implements ScanResultImpl {
        @Override
        public long getTimestamp(ScanResult sr) {
            return 0;
        }
        
        @Override
        public boolean isPasspointNetwork(ScanResult sr) {
            return false;
        }
        
        @Override
        public long getSeen(ScanResult sr) {
            return 0;
        }

        @Override
        public int getAutoJoinStatus(ScanResult sr) {
            return 0;
        }

        @Override
        public int getNumIpConfigFailures(ScanResult sr) {
            return 0;
        }
    }
    
    @TargetApi(17)
    static class ScanResultApi17 extends ScanResultBase {
        @Override
        public long getTimestamp(ScanResult sr) {
            return sr.timestamp;
        }
    }
    
    @TargetApi(21)
    static class ScanResultApi21 extends ScanResultApi17 {
        @Override
        public long getSeen(ScanResult sr) {
            try {
                // getField finds only public fields, inherited ones included. A missing field, an
                // access failure or a type mismatch is caught and reported as 0, so callers cannot
                // tell a real zero from an unavailable value.
                Field fld = sr.getClass().getField("seen");
                return fld.getLong(sr);
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
        public int getAutoJoinStatus(ScanResult sr) {
            try {
                Field fld = sr.getClass().getField("autoJoinStatus");
                return fld.getInt(sr);
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
        public int getNumIpConfigFailures(ScanResult sr) {
            try {
                Field fld = sr.getClass().getField("numIpConfigFailures");
                return fld.getInt(sr);
            } catch (Exception ex) {
                return 0;
            }
        }
    }
    
    @TargetApi(23)
    static class ScanResultApi23 extends ScanResultApi21 {
        @Override
        public boolean isPasspointNetwork(ScanResult sr) {
            return sr.isPasspointNetwork();
        }
    }
}
