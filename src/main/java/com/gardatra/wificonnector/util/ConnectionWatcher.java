/*
 * Reports daily and active-user events, once every four hours and once each time any activity
 * starts. Each report says whether the user is new, based on a stored flag. The first new report
 * clears that flag, so later reports count as existing.
 */
package com.gardatra.wificonnector.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.gardatra.core.scheduler.EventReporter;
import com.gardatra.wificonnector.settings.PreferenceStore;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ConnectionWatcher {
   private io.reactivex.subjects.PublishSubject<Object> resumeSignal = io.reactivex.subjects.PublishSubject.create();

   /**
    * Each call adds another pair of subscriptions and another lifecycle callback, and none of them
    * is disposed, so a second call doubles every report.
    */
   public void watch(Context context) {
      Application application = (Application)context.getApplicationContext();
      Observable<Boolean> dauNew = PreferenceStore.getInstance().observeDauNew().distinctUntilChanged();
      Observable<Boolean> activeDauNew = PreferenceStore.getInstance().observeActiveDauNew().distinctUntilChanged();
      // Fires at once and then every 4 hours; withLatestFrom drops any tick that arrives before
      // the flag stream has emitted a value.
      Observable.interval(0L, 4L, TimeUnit.HOURS).withLatestFrom(dauNew, (tick, isNew) -> {
         return isNew;
      }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(isNew -> {
         this.reportDau(isNew);
      });
      this.resumeSignal.withLatestFrom(activeDauNew, (signal, isNew) -> {
         return isNew;
      }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(isNew -> {
         this.reportActiveDau(isNew);
      });
      application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
         @Override
         public void onActivityCreated(Activity activity, Bundle bundle) {
         }

         @Override
         public void onActivityStarted(Activity activity) {
            // Fires on onActivityStarted, so both returning from the background and moving between
            // activities count.
            ConnectionWatcher.this.resumeSignal.onNext(true);
         }

         @Override
         public void onActivityResumed(Activity activity) {
         }

         @Override
         public void onActivityPaused(Activity activity) {
         }

         @Override
         public void onActivityStopped(Activity activity) {
         }

         @Override
         public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
         }

         @Override
         public void onActivityDestroyed(Activity activity) {
         }
      });
   }

   private void reportDau(boolean isNew) {
      EventReporter.reportDau();
      if(isNew) {
         // The flag is cleared so that, once the store emits false, later ticks report as
         // existing.
         PreferenceStore.getInstance().setDauNew(false);
         EventReporter.reportDauNew();
      } else {
         EventReporter.reportDauExisting();
      }

   }

   private void reportActiveDau(boolean isNew) {
      EventReporter.reportActiveDau();
      if(isNew) {
         PreferenceStore.getInstance().setActiveDauNew(false);
         EventReporter.reportActiveDauNew();
      } else {
         EventReporter.reportActiveDauExisting();
      }

   }
}
