/*
 * Picks a probe implementation by platform level and holds the application context rather than the
 * caller's context.
 */
package com.gardatra.wificonnector.portal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public class ProbeSelector {
   private ProbeSelector.BaseProbe probe;

   public ProbeSelector(Context context) {
      // The test is strictly greater than M, so API 23 itself gets BaseProbe and only API 24 and
      // up get MarshmallowProbe.
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
         this.probe = new ProbeSelector.MarshmallowProbe(context);
      } else {
         this.probe = new ProbeSelector.BaseProbe(context);
      }

   }

   @TargetApi(Build.VERSION_CODES.M)
   public static class MarshmallowProbe extends ProbeSelector.BaseProbe {
      public MarshmallowProbe(Context context) {
         super(context);
      }
   }

   public static class BaseProbe {
      protected Context context;

      public BaseProbe(Context context) {
         this.context = context.getApplicationContext();
      }
   }
}
