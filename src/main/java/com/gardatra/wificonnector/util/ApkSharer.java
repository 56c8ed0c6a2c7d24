/*
 * Shares the app's own installable package through the system share sheet. The package is found
 * and copied off the main thread and turned into a shareable URI. The intent is then sent on the
 * main thread, and failures are only logged.
 */
package com.gardatra.wificonnector.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;

public class ApkSharer {
   public static Disposable shareApk(Context context) {
      // The list holds zero or one path; with none, the share intent still goes out with an empty
      // stream list.
      return Observable.just(new ArrayList<String>()).doOnNext(paths -> {
         String apkPath = AppHelper.getApkPath(context);
         if(apkPath != null) {
            paths.add(apkPath);
         }

      }).flatMap(Observable::fromIterable).map(path -> {
         File file = new File(path);
         Uri uri;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.gardatra.wifi.shareprovider", file);
         } else {
            uri = Uri.fromFile(file);
         }

         return uri;
      }).toList().map(ArrayList::new).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(list -> {
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_SEND_MULTIPLE);
         intent.setType("application/octet-stream");
         // Lets receivers read the provider URIs.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
         // An application context has no task of its own, so starting an activity from it needs
         // NEW_TASK.
         if(context == context.getApplicationContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }

         if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
         }

      }, throwable -> {
         timber.log.Timber.e(throwable, "shareApk failed");
      });
   }
}
