package com.gardatra.wificonnector.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import io.reactivex.b.c_2;
import io.reactivex.c.f;
import io.reactivex.c.g;
import io.reactivex.i_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ApkSharer {
   public static c_2 shareApk(Context context) {
      // A null APK path adds nothing, leaving the list empty.
      return i_2.a((Object)new ArrayList()).a((f<ArrayList>) paths -> {
         String apkPath = AppHelper.getApkPath(context);
         if(apkPath != null) {
            paths.add(apkPath);
         }

      }).b((g)(g<Iterable, i_2>) i_2::a).c(path -> {
         File file = new File((String)path);
         Object uri;
         if(Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.a(context, "com.gardatra.wifi.shareprovider", file);
         } else {
            uri = Uri.fromFile(file);
         }

         return uri;
      }).k().a((g<Collection, ArrayList>) ArrayList::new).b(io.reactivex.i.a_2.b()).a(io.reactivex.a.b.a_2.a()).a((f<ArrayList>) (list) -> {
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND_MULTIPLE");
         intent.setType("application/octet-stream");
         // 1 is FLAG_GRANT_READ_URI_PERMISSION, so receivers can read the provider URIs.
         intent.addFlags(1);
         intent.putParcelableArrayListExtra("android.intent.extra.STREAM", list);
         // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         if(context == context.getApplicationContext()) {
            intent.addFlags(268435456);
         }

         // Without a matching app, startActivity would throw, so nothing is sent.
         if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
         }

      }, (f<Throwable>) (throwable) -> {
         d.a.a_2.a(throwable, "shareApk failed");
      });
   }
}
