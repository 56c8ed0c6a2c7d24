package com.gardatra.wificonnector.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ApkSharer {
   public static Disposable shareApk(Context context) {
      // A null APK path adds nothing, leaving the list empty.
      return Observable.just(new ArrayList<String>()).doOnNext((Consumer<ArrayList>) paths -> {
         String apkPath = AppHelper.getApkPath(context);
         if(apkPath != null) {
            paths.add(apkPath);
         }

      }).flatMap((Function)(Function<Iterable, Observable>) Observable::fromIterable).map(path -> {
         File file = new File((String)path);
         Object uri;
         if(Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.gardatra.wifi.shareprovider", file);
         } else {
            uri = Uri.fromFile(file);
         }

         return uri;
      }).toList().map((Function<Collection, ArrayList>) ArrayList::new).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<ArrayList>) (list) -> {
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

      }, (Consumer<Throwable>) (throwable) -> {
         timber.log.Timber.e(throwable, "shareApk failed");
      });
   }
}
