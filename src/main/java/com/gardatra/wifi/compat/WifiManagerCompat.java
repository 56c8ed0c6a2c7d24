/*
 * Wraps WifiManager operations whose availability differs by platform level: switching Wi-Fi and
 * the hotspot on or off, saving and connecting to networks, and querying the current network, the
 * matching configuration and the verbose logging level. One strategy is picked at class load from
 * a chain in which each level extends the one below. Hidden methods are invoked by reflection, and
 * a failed call falls back either to the superclass's route or to a neutral value. At levels 14
 * and 17, connecting tries a single hidden call first, then falls back to the public add, enable,
 * save and reconnect sequence.
 */
package com.gardatra.wifi.compat;

import android.annotation.TargetApi;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;

public class WifiManagerCompat {
    /**
     * Chosen once at class load; every static method delegates to it.
     */
    private static WifiManagerImpl impl;
    static {
        // Levels are tested from newest down and the first match wins. For example, level 24 gets
        // WifiManagerApi23 and level 20 gets WifiManagerApi19.
        if (Build.VERSION.SDK_INT >= 25)
            impl = new WifiManagerApi25();
        else if (Build.VERSION.SDK_INT >= 23)
            impl = new WifiManagerApi23();
        else if (Build.VERSION.SDK_INT >= 21)
            impl = new WifiManagerApi21();
        else if (Build.VERSION.SDK_INT >= 19)
            impl = new WifiManagerApi19();
        else if (Build.VERSION.SDK_INT >= 18)
            impl = new WifiManagerApi18();
        else if (Build.VERSION.SDK_INT >= 17)
            impl = new WifiManagerApi17();
        else if (Build.VERSION.SDK_INT >= 16)
            impl = new WifiManagerApi16();
        else {
            impl = new WifiManagerApi15();
        }
    }
    
    public interface WifiManagerImpl {
        boolean setWifiEnabled(WifiManager mgr, boolean enabled);
        void connectNetwork(WifiManager mgr, WifiConfiguration cfg);
        void connectNetworkById(WifiManager mgr, int netId);
        Network getCurrentNetwork(WifiManager mgr);
        WifiConfiguration getMatchingWifiConfig(WifiManager mgr, ScanResult sr);
        int getWifiApState(WifiManager mgr);
        boolean setWifiApEnabled(WifiManager mgr, WifiConfiguration cfg, boolean enabled);
        int getVerboseLoggingLevel(WifiManager mgr);
    }
    
    public static WifiConfiguration getMatchingWifiConfig(WifiManager mgr, ScanResult sr) {
        return impl.getMatchingWifiConfig(mgr, sr);
    }
    
    public static void connectNetwork(WifiManager mgr, WifiConfiguration cfg) {
        impl.connectNetwork(mgr, cfg);
    }
    
    public static Network getCurrentNetwork(WifiManager mgr) {
        return impl.getCurrentNetwork(mgr);
    }
    
    public static void connectNetworkById(WifiManager mgr, int netId) {
        impl.connectNetworkById(mgr, netId);
    }
    
    public static int getVerboseLoggingLevel(WifiManager mgr) {
        return impl.getVerboseLoggingLevel(mgr);
    }
    
    public static boolean setWifiEnabled(WifiManager mgr, boolean enabled) {
        return impl.setWifiEnabled(mgr, enabled);
    }
    
    public static int getWifiApState(WifiManager mgr) {
        return impl.getWifiApState(mgr);
    }
    
    public static boolean setWifiApEnabled(WifiManager mgr, WifiConfiguration cfg, boolean enabled) {
        return impl.setWifiApEnabled(mgr, cfg, enabled);
    }
    
    @TargetApi(14)
    abstract static class WifiManagerBase implements WifiManagerImpl {
        @Override
        public boolean setWifiEnabled(WifiManager mgr, boolean enabled) {
            return mgr.setWifiEnabled(enabled);
        }
        
        /**
         * addNetwork returns -1 on failure; in that case cfg is left as it was and nothing is
         * enabled or saved.
         */
        public void addNetworkAndSave(WifiManager mgr, WifiConfiguration cfg) {
            int netId = mgr.addNetwork(cfg);
            if (netId == -1)
                return;
            // The new id is written back into cfg because connectNetwork reads it from there right
            // after this call.
            cfg.networkId = netId;
            // Passing true also disables the other saved networks, so the system tries this one.
            mgr.enableNetwork(netId, true);
            mgr.saveConfiguration();
        }
        
        @Override
        public void connectNetworkById(WifiManager mgr, int netId) {
            // -1 means there is no network id, for example after a failed add, so nothing is
            // attempted.
            if (netId == -1)
                return;
            mgr.enableNetwork(netId, true);
            mgr.saveConfiguration();
            mgr.reconnect();
        }
        
        @Override
        public void connectNetwork(WifiManager mgr, WifiConfiguration cfg) {
            // Order matters: adding must run first because it fills in cfg.networkId. If adding
            // fails, the id stays as it was, and a -1 there stops the connect step.
            addNetworkAndSave(mgr, cfg);
            connectNetworkById(mgr, cfg.networkId);
        }

        @Override
        public Network getCurrentNetwork(WifiManager mgr) {
            return null;
        }

        @Override
        public WifiConfiguration getMatchingWifiConfig(WifiManager mgr, ScanResult sr) {
            return null;
        }
        
        @Override
        public int getVerboseLoggingLevel(WifiManager mgr) {
            return 0;
        }
    }
    
    @TargetApi(14)
    static class WifiManagerApi14 extends WifiManagerBase {
        @Override
        public int getWifiApState(WifiManager mgr) {
            try {
                Method m = mgr.getClass().getMethod("getWifiApState");
                return (Integer) m.invoke(mgr);
            } catch (Exception ex) {}
            return 14; // WIFI_AP_STATE_FAILED
        }
        
        @Override
        public boolean setWifiApEnabled(WifiManager mgr, WifiConfiguration cfg, boolean enabled) {
            try {
                // The lookup needs the exact parameter types, with boolean.class for the
                // primitive; a mismatch fails the lookup and the method returns false.
                Method m = mgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                return (Boolean) m.invoke(mgr, cfg, enabled);
            } catch (Exception ex) {}
            return false;
        }

        @Override
        public void addNetworkAndSave(WifiManager mgr, WifiConfiguration cfg) {
            try {
                // Success returns at once. Any failure, including an exception thrown inside the
                // invoked method (wrapped by invoke), falls back to the public add, enable and
                // save sequence.
                Method m = mgr.getClass().getMethod("saveNetwork", WifiConfiguration.class);
                m.invoke(mgr, cfg);
                return;
            } catch (Exception ex) {}
            super.addNetworkAndSave(mgr, cfg);
        }

        @Override
        public void connectNetworkById(WifiManager mgr, int netId) {
            try {
                Method m = mgr.getClass().getMethod("connectNetwork", int.class);
                m.invoke(mgr, netId);
                return;
            } catch (Exception ex) {}
            super.connectNetworkById(mgr, netId);
        }

        @Override
        public void connectNetwork(WifiManager mgr, WifiConfiguration cfg) {
            try {
                Method m = mgr.getClass().getMethod("connectNetwork", WifiConfiguration.class);
                m.invoke(mgr, cfg);
                return;
            } catch (Exception ex) {}
            // super.connectNetwork dispatches virtually, so its add and connect-by-id steps still
            // go through this class's reflective overrides before reaching the public calls.
            super.connectNetwork(mgr, cfg);
        }
    }
    
    @TargetApi(15)
    static class WifiManagerApi15 extends WifiManagerApi14 {
    }
    
    @TargetApi(16)
    static class WifiManagerApi16 extends WifiManagerApi15 {
    }
    
    @TargetApi(17)
    static class WifiManagerApi17 extends WifiManagerApi16 {
        @Override
        public void addNetworkAndSave(WifiManager mgr, WifiConfiguration cfg) {
            try {
                // The listener type is resolved by name, and its class is needed to find the right
                // overload. A null listener is then passed, so no completion callback is
                // registered.
                Class<?> lc = Class.forName("android.net.wifi.WifiManager$ActionListener");
                Method m = mgr.getClass().getMethod("save", WifiConfiguration.class, lc);
                m.invoke(mgr, cfg, null);
                return;
            } catch (Exception ex) {}
            // On failure the chain continues to level 14's hidden saveNetwork, then to the public
            // sequence.
            super.addNetworkAndSave(mgr, cfg);
        }

        @Override
        public void connectNetworkById(WifiManager mgr, int netId) {
            try {
                Class<?> lc = Class.forName("android.net.wifi.WifiManager$ActionListener");
                Method m = mgr.getClass().getMethod("connect", int.class, lc);
                m.invoke(mgr, netId, null);
                return;
            } catch (Exception ex) {}
            super.connectNetworkById(mgr, netId);
        }

        @Override
        public void connectNetwork(WifiManager mgr, WifiConfiguration cfg) {
            try {
                Class<?> lc = Class.forName("android.net.wifi.WifiManager$ActionListener");
                Method m = mgr.getClass().getMethod("connect", WifiConfiguration.class, lc);
                m.invoke(mgr, cfg, null);
                return;
            } catch (Exception ex) {}
            // Level 14 tries its own hidden call and then the base sequence. That sequence
            // dispatches back to this class's save and connect-by-id, so up to three routes are
            // tried for each step.
            super.connectNetwork(mgr, cfg);
        }
    }
    
    @TargetApi(18)
    static class WifiManagerApi18 extends WifiManagerApi17 {
    }
    
    @TargetApi(19)
    static class WifiManagerApi19 extends WifiManagerApi18 {
    }
    
    @TargetApi(21)
    static class WifiManagerApi21 extends WifiManagerApi19 {
        @Override
        public int getVerboseLoggingLevel(WifiManager mgr) {
            try {
                Method m = mgr.getClass().getMethod("getVerboseLoggingLevel");
                // The Integer cast unboxes the result; a missing method or a null result gives 0.
                return (Integer) m.invoke(mgr);
            } catch (Exception ex) {}
            return 0;
        }
    }
    
    @TargetApi(23)
    static class WifiManagerApi23 extends WifiManagerApi21 {
        @Override
        public Network getCurrentNetwork(WifiManager mgr) {
            try {
                // Any failure, including a method absent at this level, gives null, the same as
                // below level 23.
                Method m = mgr.getClass().getMethod("getCurrentNetwork");
                return (Network) m.invoke(mgr);
            } catch (Exception ex) {}
            return null;
        }

        @Override
        public WifiConfiguration getMatchingWifiConfig(WifiManager mgr, ScanResult sr) {
            try {
                Method m = mgr.getClass().getMethod("getMatchingWifiConfig", ScanResult.class);
                return (WifiConfiguration) m.invoke(mgr, sr);
            } catch (Exception ex) {}
            return null;
        }
    }
    
    /**
     * Behaves exactly like WifiManagerApi23.
     */
    @TargetApi(25)
    static class WifiManagerApi25 extends WifiManagerApi23 {
    }
}
