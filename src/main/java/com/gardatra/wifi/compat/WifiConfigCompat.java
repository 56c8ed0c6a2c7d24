/*
 * Exposes WifiConfiguration details that differ across platform levels through static pass-through
 * methods backed by one strategy chosen at class load. The three strategies form an inheritance
 * chain. The base returns neutral values (false, null, zero) and only tries a reflective read of
 * disableReason. Level 21 adds reflective reads of hidden counters and flags, plus the public
 * FQDN. Level 23 adds the public passpoint accessors. Each reflective read sits in a try block, so
 * a failed lookup falls through to the neutral value instead of throwing.
 */
package com.gardatra.wifi.compat;

import android.annotation.TargetApi;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiConfigCompat {
    
    /**
     * Set once in the static block; every public method delegates to it, so the choice holds for
     * as long as the class stays loaded.
     */
    private static WifiConfigImpl impl;
    static {
        // Levels 21 and 22 get WifiConfigApi21; below 21, every attribute except disableReason
        // reads as neutral.
        if (Build.VERSION.SDK_INT >= 23)
            impl = new WifiConfigApi23();
        else if (Build.VERSION.SDK_INT >= 21)
            impl = new WifiConfigApi21();
        else
            impl = new WifiConfigBase();
    }
    
    interface WifiConfigImpl {
        boolean isPasspoint(WifiConfiguration cfg);
        String getProviderFriendlyName(WifiConfiguration cfg);
        String getFqdn(WifiConfiguration cfg);
        boolean isSelfAdded(WifiConfiguration cfg);
        int getNumAssociation(WifiConfiguration cfg);
        boolean hasNoInternetAccess(WifiConfiguration cfg);
        int getDisableReason(WifiConfiguration cfg);
        int getAutoJoinStatus(WifiConfiguration cfg);
        long getBlackListTimestamp(WifiConfiguration cfg);
        int getNumIpConfigFailures(WifiConfiguration cfg);
        int getNumConnectionFailures(WifiConfiguration cfg);
        int getNumAuthFailures(WifiConfiguration cfg);
        int getNumNoInternetAccessReports(WifiConfiguration cfg);
    }
    
    public static boolean isPasspoint(WifiConfiguration cfg) {
        return impl.isPasspoint(cfg);
    }
    
    public static String getProviderFriendlyName(WifiConfiguration cfg) {
        return impl.getProviderFriendlyName(cfg);
    }
    
    public static String getFqdn(WifiConfiguration cfg) {
        return impl.getFqdn(cfg);
    }

    public static int getNumAssociation(WifiConfiguration cfg) {
        return impl.getNumAssociation(cfg);
    }

    public static boolean isSelfAdded(WifiConfiguration cfg) {
        return impl.isSelfAdded(cfg);
    }

    public static boolean hasNoInternetAccess(WifiConfiguration cfg) {
        return impl.hasNoInternetAccess(cfg);
    }
    
    public static int getDisableReason(WifiConfiguration cfg) {
        return impl.getDisableReason(cfg);
    }

    public static int getAutoJoinStatus(WifiConfiguration cfg) {
        return impl.getAutoJoinStatus(cfg);
    }

    public static long getBlackListTimestamp(WifiConfiguration cfg) {
        return impl.getBlackListTimestamp(cfg);
    }

    public static int getNumIpConfigFailures(WifiConfiguration cfg) {
        return impl.getNumIpConfigFailures(cfg);
    }

    public static int getNumConnectionFailures(WifiConfiguration cfg) {
        return impl.getNumConnectionFailures(cfg);
    }

    public static int getNumAuthFailures(WifiConfiguration cfg) {
        return impl.getNumAuthFailures(cfg);
    }

    public static int getNumNoInternetAccessReports(WifiConfiguration cfg) {
        return impl.getNumNoInternetAccessReports(cfg);
    }

    /**
     * disableReason is the only attribute this level actually tries to read, and every subclass
     * inherits that read unchanged.
     */
    @TargetApi(14)
    static class WifiConfigBase implements WifiConfigImpl {
        @Override
        public int getDisableReason(WifiConfiguration cfg) {
            try {
                // The lookup is by public field name on the runtime class. If the field is absent
                // or cannot be read as an int, the exception is swallowed and the method reports
                // 0.
                Field fld = cfg.getClass().getField("disableReason");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }
        
        @Override
        public boolean isPasspoint(WifiConfiguration cfg) {
            return false;
        }
        
        @Override
        public String getProviderFriendlyName(WifiConfiguration cfg) {
            return null;
        }
        
        @Override
        public String getFqdn(WifiConfiguration cfg) {
            return null;
        }

        @Override
        public boolean isSelfAdded(WifiConfiguration cfg) {
            return false;
        }

        @Override
        public int getNumAssociation(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public boolean hasNoInternetAccess(WifiConfiguration cfg) {
            return false;
        }

        @Override
        public int getAutoJoinStatus(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public long getBlackListTimestamp(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public int getNumIpConfigFailures(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public int getNumConnectionFailures(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public int getNumAuthFailures(WifiConfiguration cfg) {
            return 0;
        }

        @Override
        public int getNumNoInternetAccessReports(WifiConfiguration cfg) {
            return 0;
        }
    }
    
    /**
     * FQDN is read directly and the rest by name through reflection, each with its own zero or
     * false fallback. isPasspoint and getProviderFriendlyName stay at the base defaults at this
     * level.
     */
    @TargetApi(21)
    static class WifiConfigApi21 extends WifiConfigBase {
        @Override
        public String getFqdn(WifiConfiguration cfg) {
            // Direct field access, so a null cfg throws here, whereas the reflective getters catch
            // that failure.
            return cfg.FQDN;
        }

        @Override
        public boolean isSelfAdded(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("selfAdded");
                return fld.getBoolean(cfg);
            } catch (Exception ex) {}
            return false;
        }

        @Override
        public int getNumAssociation(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("numAssociation");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public boolean hasNoInternetAccess(WifiConfiguration cfg) {
            try {
                // This calls a method rather than reading a field. The Object that invoke returns
                // is cast to Boolean and unboxed, so a null result also throws inside the try and
                // ends in the fallback.
                Method m = cfg.getClass().getMethod("hasNoInternetAccess");
                return (Boolean) m.invoke(cfg);
            } catch (Exception ex) {}
            // Falls back to the base class, which answers false.
            return super.hasNoInternetAccess(cfg);
        }

        @Override
        public int getAutoJoinStatus(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("autoJoinStatus");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public long getBlackListTimestamp(WifiConfiguration cfg) {
            try {
                // getLong also widens an int field. The int counters use getInt, which throws for
                // a long field and so yields 0.
                Field fld = cfg.getClass().getField("blackListTimestamp");
                return fld.getLong(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public int getNumNoInternetAccessReports(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("numNoInternetAccessReports");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public int getNumIpConfigFailures(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("numIpConfigFailures");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public int getNumConnectionFailures(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("numConnectionFailures");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }

        @Override
        public int getNumAuthFailures(WifiConfiguration cfg) {
            try {
                Field fld = cfg.getClass().getField("numAuthFailures");
                return fld.getInt(cfg);
            } catch (Exception ex) {}
            return 0;
        }
    }
    
    /**
     * Only from level 23 up are the passpoint flag and provider name read; below that they report
     * false and null.
     */
    @TargetApi(23)
    static class WifiConfigApi23 extends WifiConfigApi21 {
        @Override
        public boolean isPasspoint(WifiConfiguration cfg) {
            // Public API call, so cfg must not be null.
            return cfg.isPasspoint();
        }
        
        @Override
        public String getProviderFriendlyName(WifiConfiguration cfg) {
            return cfg.providerFriendlyName;
        }
    }
}
