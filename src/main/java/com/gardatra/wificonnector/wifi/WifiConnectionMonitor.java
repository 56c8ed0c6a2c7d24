/*
 * Tracks Wi-Fi connection state for the whole app as a stream of ConnectedAccessPoint values, each
 * pairing an SSID, a timestamp and an integer code, and mirrors Wi-Fi power, scan, link and
 * location status into replaying processors. SessionStore callbacks feed onWifiState and
 * onNetworkState, which translate platform states into codes. While connected, periodic captive
 * portal checks become codes 4, 5 or 6 through onPortalResult. handleState watches the same stream
 * to follow one pending connect attempt and report it to a ConnectionListener. Every write of
 * state goes through publishState under stateLock, and the attempt fields are guarded by
 * attemptLock.
 */
package com.gardatra.wificonnector.wifi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Optional;
import com.gardatra.sdk.core.wifi.SessionStore;
import com.gardatra.wifi.compat.NetworkInfoHelper;
import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wificonnector.WifiApplication;
import com.gardatra.wificonnector.portal.CaptivePortalDetector;
import com.gardatra.wificonnector.location.LocationEnabledObservable;
import com.gardatra.wificonnector.manager.WifiMonitor;
import com.gardatra.wificonnector.manager.WifiScanEntry;
import com.gardatra.wificonnector.model.ConnectedAccessPoint;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("CheckResult")
public class WifiConnectionMonitor {

    /**
     * Created when the class is first used; because the context field reads
     * WifiApplication.getInstance(), that first use must come after the application's onCreate has
     * stored its instance.
     */
    private static final WifiConnectionMonitor instance = new WifiConnectionMonitor();

    private Context context = WifiApplication.getInstance();
    private final Object stateLock = new Object();

    /**
     * Latest published value, read by onPortalResult and onNetworkState. Codes set in this class:
     * 0 after a configuration is saved, 1 connecting, 2 connected, -1 suspended or unknown, and 4,
     * 5 and 6 from the portal check. Disconnect or Wi-Fi off sets whatever createNow yields.
     */
    private ConnectedAccessPoint state;
    private io.reactivex.subjects.BehaviorSubject<ConnectedAccessPoint> stateSubject = io.reactivex.subjects.BehaviorSubject.create();

    private io.reactivex.processors.BehaviorProcessor<List<WifiScanEntry>> scanResults = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Optional<WifiInfo>> wifiInfoSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Optional<NetworkInfo>> networkInfoSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Boolean> wifiOnSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Boolean> wifiEnabledSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Boolean> locationEnabledSubject = io.reactivex.processors.BehaviorProcessor.create();
    /**
     * A publish processor keeps no value, so a recheck requested while not connected is not
     * replayed when a connection starts.
     */
    private PublishProcessor<Boolean> portalCheckSubject = PublishProcessor.create();

    private final Object attemptLock = new Object();
    /**
     * Written in the constructor and at the end of each onNetworkState call that gets past its
     * filters.
     */
    private String lastSsid = null;
    private NetworkInfo.DetailedState lastDetailedState = null;
    private WifiConfigurationExtra currentAttempt;
    private ConnectionListener listener;

    private WifiConnectionMonitor() {
        // Publishing first makes state non-null before any callback below can reach onPortalResult
        // or onNetworkState, which both dereference it.
        publishState(ConnectedAccessPoint.createNow());
        NetworkInfo networkInfo = SessionStore.getInstance().getNetworkState().getNetworkInfo();
        // Seeds the processors from SessionStore so subscribers get a current value at once; scan
        // results stay unseeded until the first scan.
        wifiOnSubject.onNext(SessionStore.getInstance().isWifiEnabled());
        wifiEnabledSubject.onNext(SessionStore.getInstance().isWifiEnabled());
        wifiInfoSubject.onNext(Optional.fromNullable(SessionStore.getInstance().getConnectionInfo()));
        networkInfoSubject.onNext(Optional.fromNullable(networkInfo));

        // With no current network info, lastSsid and lastDetailedState stay null.
        if (networkInfo != null) {
            lastSsid = NetworkInfoHelper.getSsid(networkInfo);
            lastDetailedState = networkInfo.getDetailedState();
        }

        SessionStore.getInstance().addCallback(new SessionStore.WifiStateCallback(){
            @Override
            public void onWifiStateChanged(int wifiState) {
                onWifiState(wifiState);
                // On means enabled or enabling, while the enabled stream is true only once fully
                // enabled; during ENABLING the two streams differ.
                wifiOnSubject.onNext(WifiManager.WIFI_STATE_ENABLED == wifiState
                    || WifiManager.WIFI_STATE_ENABLING == wifiState);
                wifiEnabledSubject.onNext(WifiManager.WIFI_STATE_ENABLED == wifiState);
            }

            @Override
            public void onNetworkStateChanged(android.net.NetworkInfo networkInfo) {
                WifiInfo wifiInfo = SessionStore.getInstance().getConnectionInfo();
                // The processors are updated before onNetworkState, so observers of link info see
                // the new values before the derived state changes.
                networkInfoSubject.onNext(Optional.fromNullable(networkInfo));
                wifiInfoSubject.onNext(Optional.fromNullable(wifiInfo));
                onNetworkState(networkInfo);
            }

            @Override
            public void onSupplicantStateChanged(SupplicantState supplicantState, int error) {
            }

            @Override
            public void onScanResultsAvailable(List<AccessPoint> points) {
            }
        });

        WifiMonitor.getInstance().addListener(new WifiMonitor.WifiStateListenerAdapter(){
            @Override
            public void onScanResults(List<WifiScanEntry> results) {
                // Scan results come from WifiMonitor; the SessionStore scan callback above does
                // nothing.
                scanResults.onNext(results);
            }
        });

        // While connected, run the captive portal check periodically and whenever it is requested
        getStateStream().distinctUntilChanged((previous, current) -> previous.isConnectedState() && current.isConnectedState())
                .switchMap(cap -> {
                    // The timer first fires after 400 ms and then every 60000 ms (one minute).
                    // recheckPortal triggers an extra check.
                    if (cap.isConnectedState()) {
                        // Reached only for a connected state that follows a state that is not
                        // connected. The comparator above treats two consecutive states as the
                        // same whenever both report connected, so portal codes and other connected
                        // states keep the running timer. The inner switchMap cancels a check still
                        // in flight when the next trigger arrives.
                        return Observable.interval(400L, 60000L,
                                TimeUnit.MILLISECONDS)
                                .map(tick -> true)
                                .mergeWith(portalCheckSubject.toObservable())
                                .switchMap(trigger -> CaptivePortalDetector.check())
                                .map(result -> Pair.create(cap, result));
                    } else {
                        // Returning empty also disposes the timer started for the previous
                        // connected state, which stops portal checks after a disconnect.
                        return Observable.empty();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Pair<ConnectedAccessPoint, CaptivePortalDetector.Result> resultPair) -> {
                    // The state paired with the result is not used; onPortalResult applies the
                    // code to the SSID of whatever state is current when the result arrives.
                    onPortalResult(resultPair.second);
                });

        // A second subscription with plain equality, so handleState sees every distinct state,
        // including the portal codes published by onPortalResult.
        getStateStream()
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::handleState);

        Observable<Boolean> locationEnabledStream = LocationEnabledObservable.observeLocationEnabled(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(enabled -> {
                    // Below API 23 the stream reports true whatever the actual setting.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return true;
                    } else {
                        return enabled;
                    }
                });

        locationEnabledStream.subscribe(BooleanSubjectConsumer.of(locationEnabledSubject));

        // Process binding relies on NetworkCallback, which exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bindToWifiNetwork();
        }
    }

    // Binds the process to the Wi-Fi network while it is available
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindToWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager)
                WifiApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(
                NetworkCapabilities.TRANSPORT_WIFI);
        // The callback stays registered for the life of the singleton.
        manager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and later use the instance method; API 21 and 22 fall back to the
                    // static call.
                    manager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Passing null clears the binding, so traffic goes back to the system default
                    // network.
                    manager.bindProcessToNetwork(null);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        });
    }

    public static WifiConnectionMonitor getInstance() {
        return instance;
    }

    public void recheckPortal() {
        // Has an effect only while a connected state keeps the portal pipeline subscribed.
        portalCheckSubject.onNext(true);
    }

    private void onPortalResult(CaptivePortalDetector.Result result) {
        synchronized (stateLock) {
            // Order matters when flags overlap: success wins, then no-content, then failure, and a
            // result with none of them falls back to connected code 2. Example: a result that is
            // both successful and no-content yields 6.
            int newState = result.isSuccessful()
                    ? 6
                    : result.isNoContent()
                    ? 4
                    : result.isFailure()
                    ? 5
                    : 2;

            long time = System.currentTimeMillis();
            // Keeps the current SSID and replaces only the code and the timestamp.
            publishState(ConnectedAccessPoint.create(state.ssid(), time, newState));
        }
    }

    private void recordConfiguration(WifiConfiguration config) {
        synchronized (stateLock) {
            long time = System.currentTimeMillis();
            // Code 0 marks a just-saved configuration: handleState turns it into onAttempt, and
            // onNetworkState shields it from scan and disconnect reports.
            final String ssid = AccessPoint.normalizeSsid(config.SSID);
            publishState(ConnectedAccessPoint.create(ssid, time, 0));
        }
    }

    private void onWifiState(int wifiState) {
        synchronized (stateLock) {
            // ENABLING, DISABLING, DISABLED and unknown states all reset to the empty state.
            if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                publishState(ConnectedAccessPoint.createNow());
            }
        }
    }

    private void onNetworkState(NetworkInfo networkInfo) {
        synchronized (stateLock) {
            // Filters platform link updates, then maps the simplified State to a code: CONNECTING
            // gives 1, CONNECTED gives 2, SUSPENDED or UNKNOWN gives -1, and anything else gives
            // the empty state.
            String currentSsid = NetworkInfoHelper.getSsid(networkInfo);
            android.net.NetworkInfo.DetailedState currentDetailedState = networkInfo.getDetailedState();
            android.net.NetworkInfo.State currentState = NetworkInfoHelper.mapState(currentDetailedState);

            // Skip transient states that can't be matched to a network
            if (currentSsid == null) {
                // Without an SSID these states cannot be tied to a network, so they are dropped
                // rather than published as connecting or connected with a null SSID.
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.CONNECTED) {
                    return;
                }
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.CONNECTING) {
                    return;
                }
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return;
                }
            }

            // While a configuration saved for one SSID is pending, scanning, connecting or
            // disconnected reports for any other SSID are ignored so code 0 survives. Example:
            // HomeNet was just saved while OfficeNet still reports DISCONNECTED, and nothing is
            // published.
            if (state.state() == 0 && !TextUtils.equals(state.ssid(), currentSsid)) {
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.SCANNING) {
                    return;
                }
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.CONNECTING) {
                    return;
                }
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.DISCONNECTED) {
                    return;
                }
            }

            // For the saved SSID itself, CONNECTING passes through and becomes code 1, while
            // scanning and disconnected reports are still ignored.
            if (state.state() == 0 && TextUtils.equals(state.ssid(), currentSsid)) {
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.SCANNING) {
                    return;
                }
                if (currentDetailedState == android.net.NetworkInfo.DetailedState.DISCONNECTED) {
                    return;
                }
            }

            timber.log.Timber.d("lastSsid=%s, currentSsid=%s, currentState=%s", state.ssid(), currentSsid, currentDetailedState);

            if (currentState == android.net.NetworkInfo.State.CONNECTING) {
                publishState(ConnectedAccessPoint.create(currentSsid, System.currentTimeMillis(),
                        1));
            } else if (currentState == android.net.NetworkInfo.State.CONNECTED) {
                publishState(ConnectedAccessPoint.create(currentSsid, System.currentTimeMillis(),
                        2));
            } else if (currentState == android.net.NetworkInfo.State.SUSPENDED || currentState == android.net.NetworkInfo.State.UNKNOWN) {
                publishState(ConnectedAccessPoint.create(currentSsid, System.currentTimeMillis(),
                        -1));
            } else {
                // Both branches publish the same empty state.
                if (currentState == android.net.NetworkInfo.State.DISCONNECTED) {
                    publishState(ConnectedAccessPoint.createNow());
                } else {
                    publishState(ConnectedAccessPoint.createNow());
                }
            }

            this.lastSsid = currentSsid;
            this.lastDetailedState = currentDetailedState;
        }
    }

    private void publishState(ConnectedAccessPoint newState) {
        synchronized (stateLock) {
            // Field and subject change together under stateLock, so a reader holding the lock sees
            // the value last emitted; callers that already hold the lock re-enter it, which Java
            // monitors allow.
            this.state = newState;
            this.stateSubject.onNext(newState);
        }
    }

    public Observable<ConnectedAccessPoint> getStateStream() {
        return stateSubject;
    }

    public Observable<List<WifiScanEntry>> getScanResultsStream() {
        return scanResults.toObservable();
    }

    public Observable<Optional<WifiInfo>> observeWifiInfo() {
        return wifiInfoSubject.toObservable();
    }

    public boolean setWifiEnabled(boolean enabled) {
        // Before enabling, an active hotspot is turned off; if that fails, Wi-Fi is left unchanged
        // and false is returned. Disabling never touches the hotspot.
        if (enabled && SessionStore.getInstance().isWifiApEnabled() && !SessionStore.getInstance().disableWifiAp()) {
            return false;
        }
        return SessionStore.getInstance().setWifiEnabled(enabled);
    }

    public Observable<Boolean> getWifiEnabledStream() {
        return wifiEnabledSubject.toObservable();
    }

    public Observable<Boolean> getLocationEnabledStream() {
        return locationEnabledSubject.toObservable();
    }

    public Observable<Boolean> getWifiOnStream() {
        // Repeats are dropped, so ENABLING followed by ENABLED gives a single true.
        return wifiOnSubject.toObservable().distinctUntilChanged();
    }

    public Observable<List<String>> observeFoundSsids() {
        // startWith gives subscribers an empty list before the first scan, because scanResults has
        // no seed value.
        return getScanResultsStream()
                .startWith(Collections.<WifiScanEntry>emptyList())
                .map(entries -> {
                    List<String> ssids = new ArrayList<>();
                    for (WifiScanEntry entry : entries) {
                        // Only entries with a cached access point and a level of at least 2 are
                        // listed.
                        if (entry.cachedPoint != null && entry.scanResult.getLevel() >= 2) {
                            ssids.add(entry.scanResult.getSsid());
                        }
                    }
                    return ssids;
                });
    }

    public boolean isNetworkConnected(AccessPoint point) {
        int networkId = point.getNetworkId();
        // -1 is the platform id for a network with no saved configuration, so no lookup is made.
        if (networkId == -1) {
            return false;
        } else {
            return SessionStore.getInstance().isConnected(networkId);
        }
    }

    public boolean isNetworkSaved(AccessPoint point) {
        int networkId = point.getNetworkId();
        if (networkId == -1) {
            return false;
        } else {
            return SessionStore.getInstance().isSaved(networkId);
        }
    }

    /**
     * Removes the saved network.
     */
    public boolean forget(AccessPoint point) {
        // Short-circuits, so an unsaved point returns false without calling SessionStore.
        return point.isSaved() && SessionStore.getInstance().forget(point.getNetworkId());
    }

    public boolean disconnect(AccessPoint point) {
        return point.isSaved() && SessionStore.getInstance().disconnect(point.getNetworkId());
    }

    public void connect(final WifiConfigurationExtra attempt) {
        // The default listener only logs analytics events.
        connect(attempt, new AnalyticsConnectionListener(context));
    }

    public void connect(final WifiConfigurationExtra attempt, ConnectionListener listener) {
        synchronized (attemptLock) {
            // Replaces any earlier attempt and its listener without notifying them.
            this.currentAttempt = attempt;
            this.listener = listener;
        }
        // Saving publishes code 0 for this SSID, which handleState then turns into onAttempt.
        saveConfiguration(attempt.configuration());
    }

    public void saveConfiguration(WifiConfiguration config) {
        SessionStore.getInstance().saveConfiguration(config);

        recordConfiguration(config);
    }

    private void handleState(ConnectedAccessPoint state) {
        String currentSsid = state.ssid();
        int currentState = state.state();

        synchronized (attemptLock) {
            if (currentAttempt != null) {
                String attemptSsid = currentAttempt.getDecodedSsid();

                // Measured against elapsedRealtime, so createdTime must come from the same clock.
                // Example: an attempt created at 10000 ms and a state for another SSID at 75000 ms
                // give 65000, over the limit, so failure is reported.
                long delta = SystemClock.elapsedRealtime() - currentAttempt.createdTime();

                if (!TextUtils.equals(attemptSsid, currentSsid)) {
                    // Give up on the attempt after a minute on another network
                    if (delta > 60000) {
                        notifyFailure(currentAttempt);
                        currentAttempt = null;
                        listener = null;
                    }
                } else {
                    // Code 2 reports success but keeps the attempt, so a later no-content code 4
                    // can still report network success.
                    if (currentState == 2) {
                        notifySuccess(currentAttempt);
                    } else if (currentState == 3) {
                        notifyCancel(currentAttempt);
                        currentAttempt = null;
                        listener = null;
                    } else if (currentState == 4) {
                        notifyNetworkSuccess(currentAttempt);
                        currentAttempt = null;
                        listener = null;
                    } else if (currentState == 5) {
                        // Codes 5 and 6 end the attempt without notifying the listener.
                        currentAttempt = null;
                        listener = null;
                    } else if (currentState == 6) {
                        currentAttempt = null;
                        listener = null;
                    } else if (currentState == 0
                            && listener != null) {
                        // Fires for each distinct code-0 state of the attempted SSID while the
                        // attempt is open.
                        listener.onAttempt(currentAttempt);
                    }
                }
            }
        }
    }

    /**
     * The notify helpers are called from handleState while attemptLock is held, so listener
     * callbacks run under that lock.
     */
    private void notifySuccess(WifiConfigurationExtra item) {
        if (listener != null) {
            listener.onSuccess(item);
        }
    }

    private void notifyNetworkSuccess(WifiConfigurationExtra item) {
        if (listener != null) {
            listener.onNetworkSuccess(item);
        }
    }

    private void notifyFailure(WifiConfigurationExtra item) {
        if (listener != null) {
            listener.onFailure(item);
        }
    }

    private void notifyCancel(WifiConfigurationExtra item) {
        if (listener != null) {
            listener.onCancel(item);
        }
    }

    /**
     * Callbacks come from handleState. onSuccess may be followed by onNetworkSuccess for the same
     * attempt, and each of onFailure, onCancel and onNetworkSuccess ends the attempt.
     */
    public interface ConnectionListener {
        void onAttempt(WifiConfigurationExtra item);
        void onSuccess(WifiConfigurationExtra item);
        void onNetworkSuccess(WifiConfigurationExtra item);
        void onFailure(WifiConfigurationExtra item);
        void onCancel(WifiConfigurationExtra item);
    }
}
