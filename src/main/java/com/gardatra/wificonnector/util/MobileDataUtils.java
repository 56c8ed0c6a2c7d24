/*
 * Reads the mobile-data switch by reflectively calling getMobileDataEnabled on the connectivity
 * service; any failure, such as a missing method, returns false.
 */
package com.gardatra.wificonnector.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public class MobileDataUtils {
   public static boolean isMobileDataEnabled(Context context) {
      boolean enabled = false;
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      try {
         // getDeclaredMethod looks only at the runtime class itself, not at its superclasses.
         Method method = Class.forName(manager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
         method.setAccessible(true);
         enabled = ((Boolean)method.invoke(manager)).booleanValue();
      } catch (Exception e) {
      }

      return enabled;
   }
}
