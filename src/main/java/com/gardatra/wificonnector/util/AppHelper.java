/*
 * Helpers for the running app: finding the current process name, and keeping a copy of the
 * installed package in external storage for sharing.
 */
package com.gardatra.wificonnector.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AppHelper {
   public static String getCurrentProcessName(Context context) {
      int pid = android.os.Process.myPid();
      // Finds the entry whose pid matches this process; returns null when the list is null or
      // holds no match.
      List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
      ActivityManager.RunningAppProcessInfo current = null;
      if(processes != null) {
         Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

         while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if(info.pid == pid) {
               current = info;
               break;
            }
         }
      }

      if(current == null) {
         return null;
      }

      return current.processName;
   }

   /**
    * Returns the absolute path of the copy, or null when the directory cannot be made or any step
    * throws.
    */
   public static String getApkPath(Context context) {
      String apkPath;
      try {
         File releasesDir = new File(context.getExternalFilesDir(null), "releases");
         if(!releasesDir.exists() && !releasesDir.mkdirs()) {
            return null;
         }

         String packageName = context.getPackageName();
         String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
         File apkFile = new File(releasesDir, String.format("%s-v%s.apk", packageName, versionName));
         // The copy is made once per version name; later calls reuse the existing file once it is whole.
         if(!apkFile.exists() || apkFile.length() != new File(context.getApplicationInfo().publicSourceDir).length()) {
            FileCopier.copy(new File(context.getApplicationInfo().publicSourceDir), apkFile);
         }

         // Keep only the current copy once old releases pile up
         File[] files = releasesDir.listFiles();
         // Example: the current copy plus four older files makes five entries, so the four others
         // are deleted, while four entries in all are left alone. The loop stops at the first
         // delete that fails.
         if(files != null && files.length >= 5) {
            int count = files.length;

            for(int index = 0; index < count; ++index) {
               File file = files[index];
               if(!apkFile.equals(file) && !file.delete()) {
                  break;
               }
            }
         }

         apkPath = apkFile.getAbsolutePath();
      } catch (Exception e) {
         timber.log.Timber.e(e, "getApkPath fail");
         return null;
      }

      return apkPath;
   }
}
