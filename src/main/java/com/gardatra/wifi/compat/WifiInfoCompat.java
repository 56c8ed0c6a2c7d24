/*
 * Reads WifiInfo attributes across platform levels through one strategy picked at class load by
 * API level. The base strategy gets hidden values by reflection and gives zero or false when a
 * lookup fails. It also wraps the platform SSID in quotes, while level 17 and up pass it through
 * unchanged. Level 23 adds the frequency. getNormalizedSsid builds on getSsid, dropping
 * placeholder SSIDs before normalization.
 */
package com.gardatra.wifi.compat;

import android.annotation.TargetApi;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiInfoCompat {
    /**
     * Set once in the static block; every public method delegates to it.
     */
    static WifiInfoImpl impl;
    static {
        if (Build.VERSION.SDK_INT >= 23)
            impl = new WifiInfoApi23();
        else if (Build.VERSION.SDK_INT >= 17)
            impl = new WifiInfoApi17();
        else
            impl = new WifiInfoBase();
    }
    
    interface WifiInfoImpl {
        boolean isEphemeral(WifiInfo inf);
        int getScore(WifiInfo inf);
        double getTxSuccessRate(WifiInfo inf);
        double getTxRetriesRate(WifiInfo inf);
        double getScoreValue(WifiInfo inf);
        double getScoreDouble(WifiInfo inf);
        int getFrequency(WifiInfo inf);
        String getSsid(WifiInfo inf);
    }
    
    public static boolean isEphemeral(WifiInfo inf) {
        return impl.isEphemeral(inf);
    }
    
    public static int getScore(WifiInfo inf) {
        return impl.getScore(inf);
    }
    
    public static double getScoreValue(WifiInfo inf) {
        return impl.getScoreValue(inf);
    }
    
    public static double getScoreDouble(WifiInfo inf) {
        return impl.getScoreDouble(inf);
    }

    public static double getTxRetriesRate(WifiInfo inf) {
        return impl.getTxRetriesRate(inf);
    }

    public static double getTxSuccessRate(WifiInfo inf) {
        return impl.getTxSuccessRate(inf);
    }
    
    public static int getFrequency(WifiInfo inf) {
        return impl.getFrequency(inf);
    }
    
    public static String getSsid(WifiInfo inf) {
        return impl.getSsid(inf);
    }
    
    /**
     * A null input returns null before the strategy is used, so the base getSsid never sees null
     * here.
     */
    public static String getNormalizedSsid(WifiInfo inf) {
        if (inf == null)
            return null;
        String ssid = getSsid(inf);
        // The same placeholder test as NetworkInfoHelper.getSsid: either value means the SSID
        // could not be read.
        if ("<unknown ssid>".equals(ssid) || "0x".equals(ssid))
            return null;
        return AccessPoint.normalizeSsid(ssid);
    }
    
    @TargetApi(14)
    static class WifiInfoBase implements WifiInfoImpl {
        @Override
        public boolean isEphemeral(WifiInfo inf) {
            try {
                Method m = inf.getClass().getMethod("isEphemeral");
                return (Boolean) m.invoke(inf);
            } catch (Exception ex) {}
            return false;
        }
        
        @Override
        public int getScore(WifiInfo inf) {
            try {
                Field fld = inf.getClass().getField("score");
                // fld.get boxes the value, so the Integer cast works only for an int field. Any
                // other type throws ClassCastException inside the try, and the result is 0.
                return (Integer) fld.get(inf);
            } catch (Exception ex) {}
            return 0;
        }
        
        @Override
        public double getTxSuccessRate(WifiInfo inf) {
            try {
                Field fld = inf.getClass().getField("txSuccessRate");
                return (Double) fld.get(inf);
            } catch (Exception ex) {}
            return 0;
        }
        
        @Override
        public double getTxRetriesRate(WifiInfo inf) {
            try {
                Field fld = inf.getClass().getField("txRetriesRate");
                return (Double) fld.get(inf);
            } catch (Exception ex) {}
            return 0;
        }
        
        /**
         * getScoreValue and getScoreDouble read the same score field as getScore and widen it, so
         * a score of 60 becomes 60.0.
         */
        @Override
        public double getScoreValue(WifiInfo inf) {
            try {
                Field fld = inf.getClass().getField("score");
                return (Integer) fld.get(inf);
            } catch (Exception ex) {}
            return 0;
        }
        
        @Override
        public double getScoreDouble(WifiInfo inf) {
            try {
                Field fld = inf.getClass().getField("score");
                return (Integer) fld.get(inf);
            } catch (Exception ex) {}
            return 0;
        }
        
        /**
         * No frequency source below level 23, so the answer is 0.
         */
        @Override
        public int getFrequency(WifiInfo inf) {
            return 0;
        }
        
        @Override
        public String getSsid(WifiInfo inf) {
            // The value is wrapped in double quotes, so MyNet becomes "MyNet". A null SSID stays
            // null rather than becoming the text "null" in quotes.
            return inf.getSSID() == null ? null : '"' + inf.getSSID() + '"';
        }
    }
    
    @TargetApi(17)
    static class WifiInfoApi17 extends WifiInfoBase {
        @Override
        public String getSsid(WifiInfo inf) {
            return inf.getSSID();
        }
    }
    
    @TargetApi(23)
    static class WifiInfoApi23 extends WifiInfoApi17 {
        @Override
        public int getFrequency(WifiInfo inf) {
            try {
                // Reflective call to the getter; on failure it defers to the base answer of 0.
                Method m = inf.getClass().getMethod("getFrequency");
                return (Integer) m.invoke(inf);
            } catch (Exception ex) {}
            return super.getFrequency(inf);
        }
    }
}
