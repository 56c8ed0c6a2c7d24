package com.gardatra.wificonnector.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import io.reactivex.Observable;

public class LocationEnabledObservable {

    /**
     * Emits whether a location provider is on, at once and again on each change of the providers.
     */
    public static Observable<Boolean> observeLocationEnabled(Context context) {
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(isLocationEnabled(context));
                }
            };
            context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            emitter.onNext(isLocationEnabled(context));
        });
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
