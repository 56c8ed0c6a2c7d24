/*
 * Wraps the location broadcasts in an RxJava Observable: subscribing registers a receiver, each
 * broadcast re-reads whether GPS or network location is on, and disposing unregisters the
 * receiver.
 */
package com.gardatra.wificonnector.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import io.reactivex.Observable;

public class LocationEnabledObservable {

    /**
     * Emits whether a location provider is on, at once and again whenever that changes.
     */
    public static Observable<Boolean> observeLocationEnabled(Context context) {
        // distinctUntilChanged drops repeats, since one toggle may raise both actions and the
        // first broadcast may match the initial value.
        return Observable.<Boolean>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Reads the state afresh rather than from the intent, using the context that
                    // was passed to the method.
                    emitter.onNext(isLocationEnabled(context));
                }
            };
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
            // Disposal unregisters the receiver, so each subscription owns exactly one
            // registration.
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            // Emitted after registering, so a change between this read and the registration cannot
            // be missed.
            emitter.onNext(isLocationEnabled(context));
        }).distinctUntilChanged();
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no LocationManager.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
