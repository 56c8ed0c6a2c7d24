/*
 * Drives the main Wi-Fi screen, which has three parts: a header that can run a radar-style search
 * animation, a list of nearby networks grouped into connected, saved and unsaved sections, and a
 * bottom sheet of popular sites that opens once a connection succeeds. onCreate builds shared,
 * replayed streams from WifiConnectionMonitor and PermissionRequester and turns them into
 * ConnectState values and ready-made list items, which are held in processors that outlive the
 * view. onCreateView subscribes the views to those processors, most of them through a valve that
 * resumedSubject opens in onStart and closes in onStop. applyConnectState maps each state to one
 * of four radar states, and setRadarState swaps the header layout, starts the search and later
 * falls back to IDLE through radarAnimation. Starting a connection records waitingConnectSsid, and
 * the connection subscription resolves it into the result sheet or the captive portal screen.
 */
package com.gardatra.wificonnector.ui.connect;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.WifiApplication;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.wifi.PopularSites;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;
import com.gardatra.wificonnector.model.ConnectedAccessPoint;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.gardatra.wificonnector.manager.WifiScanEntry;
import com.gardatra.wificonnector.permission.PermissionRequester;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.site.Site;
import com.gardatra.wificonnector.ui.CaptivePortalActivity;
import com.gardatra.wificonnector.ui.LaunchResolverActivity;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.connect.state.ConnectState;
import com.gardatra.wificonnector.ui.items.ConnectStateItem;
import com.gardatra.wificonnector.ui.items.ConnectedHeaderItem;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.SeparatorItem;
import com.gardatra.wificonnector.ui.items.SiteItem;
import com.gardatra.wificonnector.ui.items.WifiItem;
import com.gardatra.wificonnector.ui.items.WifiSectionItem;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;
import com.gardatra.wificonnector.ui.widget.ArcLoadingDrawable;
import com.gardatra.wificonnector.ui.widget.RoundedTagSpan;
import com.gardatra.wificonnector.ui.widget.TextSlideView;
import com.gardatra.wificonnector.ui.widget.WifiSwitch;
import com.gardatra.wificonnector.util.ApkSharer;
import com.gardatra.wificonnector.util.MobileDataUtils;
import com.gardatra.wificonnector.util.RecyclerScroller;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConnectFragment extends Fragment implements MainActivity.BackPressHandler {
    private static final String EXTRA_RUN_RADAR = "EXTRA_RUN_RADAR";
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /* Radar states */
    private static final int NO_RADAR = 1;
    /**
     * IDLE, BLANK and RUNNING, together with NO_RADAR above, are the only values radarState takes,
     * and setRadarState picks a header layout for each of them.
     */
    private static final int IDLE = 2;
    private static final int BLANK = 3;
    private static final int RUNNING = 4;

    /* UI widgets */
    @BindView(R.id.appbar) AppBarLayout appBarLayout;
    @BindView(R.id.toolbar_container) ViewGroup toolbarContainer;
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.connect_header) ConstraintLayout connectHeader;
    /**
     * Header summary texts for three cases: the radar is searching, some saved networks were
     * found, or none were found. The summary subscription in onCreateView chooses one array from
     * radar activity and the access point count.
     */
    @BindArray(R.array.connect_header_summary_for_radar) String[] headerSummaryForRadar;
    @BindArray(R.array.connect_header_summary_for_more) String[] headerSummaryForMore;
    @BindArray(R.array.connect_header_summary_for_empty) String[] headerSummaryForEmpty;
    @BindView(R.id.wifi_icon) LottieAnimationView headerIcon;
    @BindView(R.id.text_header_title) TextView headerTitle;
    @BindView(R.id.text_header_summary) TextSlideView headerSummary;
    @BindView(R.id.radar_background) ImageView radarBackground;
    @BindView(R.id.radar_wifi_1) ImageView radarWifi1;
    @BindView(R.id.radar_wifi_2) ImageView radarWifi2;
    @BindView(R.id.radar_wifi_3) ImageView radarWifi3;
    @BindView(R.id.radar_wifi_1_title) TextView radarTitle1;
    @BindView(R.id.radar_wifi_2_title) TextView radarTitle2;
    @BindView(R.id.radar_wifi_3_title) TextView radarTitle3;

    @BindView(R.id.rv) RecyclerView connectRv;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Not bound by ButterKnife: onCreateView finds it inside the action view of the toolbar's
     * switch menu item.
     */
    WifiSwitch wifiSwitch;
    Unbinder unbinder;

    @BindView(R.id.connected_sheet_list) RecyclerView connectedSheet;
    /**
     * Taken from connectedSheet's CoordinatorLayout params in setupConnectedSheet, so it is null
     * until that method runs.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private SiteListAdapter connectedSheetAdapter;

    /* Animations */
    private Animator radarAnimation;
    /**
     * Built in setupRadarAnimations and passed to beginDelayedTransition whenever the radar state
     * changes after the container has been laid out.
     */
    private Transition radarTransition;
    /**
     * Non-null only while setRadarState is waiting for the radar background's first measured
     * layout; it is removed on the next state change or in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener radarLayoutListener;

    /* States */
    private boolean runRadarOnStart = true;
    private boolean pendingPermissionCheck;
    /**
     * True only for the first applyConnectState call, so a start without the radar can show IDLE
     * once instead of RUNNING.
     */
    private boolean firstRun = true;
    /**
     * Set from the network id of the configuration passed to connect in connectWifi, and reset
     * when the top row of the list is swiped.
     */
    private int waitingNetworkId = WifiConfiguration.INVALID_NETWORK_ID;
    /**
     * Non-null while a connection started from this screen is waiting for its outcome; each branch
     * of the connection subscription clears it.
     */
    private String waitingConnectSsid;
    /**
     * Starts as BLANK, so a first BLANK state hits setRadarState's early return and the header
     * stays hidden as setupRadarAnimations left it.
     */
    private int radarState = BLANK;
    private List<Object> sheetItems = Collections.emptyList();
    /**
     * Holds the first active access point of the latest scan, or null when none is active. It is
     * written on the main thread and read by the sheet, disconnect and share actions.
     */
    private AccessPoint connectedAccessPoint;
    /**
     * True while the radar searches. It is a publish processor with no replay, so the header
     * subscriptions get nothing until setRadarState first emits.
     */
    private PublishProcessor<Boolean> radarActiveSubject = PublishProcessor.create();

    /* Streams */
    private Observable<List<WifiScanEntry>> accessPointsState;
    private Observable<List<String>> ssidListState;
    private Observable<ConnectedAccessPoint> connectionState;
    private Observable<ConnectState> sheetState;
    private Observable<Boolean> locationPermissionState;
    private Observable<Boolean> locationEnabledState;

    /* Adapters */
    private WifiListAdapter connectAdapter;

    /* Subjects */
    private PublishProcessor<Boolean> refreshSignal = PublishProcessor.create();
    /**
     * Latest count of scanned networks that have a cached entry; it feeds the header title.
     */
    private io.reactivex.processors.BehaviorProcessor<Integer> accessPointCount = io.reactivex.processors.BehaviorProcessor.create();
    /**
     * Keeps the latest built list, so a newly created view gets it at once without waiting for the
     * next scan.
     */
    private io.reactivex.processors.BehaviorProcessor<List<Object>> sheetItemsSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Boolean> wifiEnabledSubject = io.reactivex.processors.BehaviorProcessor.create();
    /**
     * Opens and closes every valve. Emissions are not replayed, so the valves must be subscribed
     * in onCreateView before onStart emits true.
     */
    private PublishProcessor<Boolean> resumedSubject = PublishProcessor.create();
    private io.reactivex.disposables.CompositeDisposable viewDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds view-bound subscriptions; onDestroyView clears it before the views are unbound.
     */
    private io.reactivex.disposables.CompositeDisposable resultDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Defaults to true so the wrapping combineLatest in onCreate emits as soon as the inner state
     * does; toggleWifi pushes to it again when enabling fails.
     */
    private io.reactivex.subjects.BehaviorSubject<Boolean> wifiEnableRequests = io.reactivex.subjects.BehaviorSubject.createDefault(true);
    private io.reactivex.processors.BehaviorProcessor<Boolean> locationDeniedSubject = io.reactivex.processors.BehaviorProcessor.createDefault(false);

    /**
     * idleStateRunnable and showResultRunnable are posted here and must be removed through this
     * same handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 800 ms after the radar result animation finishes without being cancelled.
     */
    private Runnable idleStateRunnable = () -> setRadarState(IDLE);
    /**
     * Posted 1200 ms after the tracked network reports state 4.
     */
    private Runnable showResultRunnable = () -> showConnectedContent(true);
    /**
     * Replaces the placeholder with the full connected sheet. It is posted on connectedSheet, so
     * removeCallbacks must use that same view.
     * Should a scan update have cleared the active access point since, the placeholder stays.
     */
    private Runnable refreshSheetRunnable = () -> {
        if (connectedAccessPoint == null) {
            return;
        }
        // The removal is signalled while the adapter still reports the placeholder count, then the
        // insertion is signalled with the new count, so ConnectItemAnimator can animate both
        // steps; notifyDataSetChanged would skip item animations.
        connectedSheetAdapter.notifyItemRangeRemoved(0, connectedSheetAdapter.getItemCount());
        connectedSheetAdapter.setItems(buildConnectedSheetItems());
        connectedSheetAdapter.notifyItemRangeInserted(0, connectedSheetAdapter.getItemCount());
    };

    /**
     * Stores whether the radar should run; onCreate reads this only when the fragment is created
     * fresh.
     */
    public static ConnectFragment newInstance(boolean runRadar) {
        ConnectFragment fragment = new ConnectFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_RUN_RADAR, runRadar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment never starts the radar by itself. A fresh one with no arguments, or
        // with the key missing, defaults to running it.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            runRadarOnStart = args == null || args.getBoolean(EXTRA_RUN_RADAR, true);
        } else {
            runRadarOnStart = false;
        }

        // Seeded with an empty list so combineLatest subscribers can emit before the first scan
        // arrives. replay(1).refCount() shares one upstream subscription and hands the latest list
        // to late subscribers.
        accessPointsState = WifiConnectionMonitor.getInstance().getScanResultsStream()
                .startWith(Collections.<WifiScanEntry>emptyList())
                .replay(1)
                .refCount();

        // Keeps only SSIDs of entries that have a cached configuration. For example, six scan
        // entries of which three are cached give a three-item list, so the header title shows 3.
        ssidListState = accessPointsState.map(list -> {
            List<String> ssids = new ArrayList<>(list.size() / 2);
            for (WifiScanEntry entry : list) {
                if (entry.cachedPoint != null) {
                    ssids.add(entry.scanResult.getSsidStr());
                }
            }
            return ssids;
        }).replay(1).refCount();

        // Drops consecutive values that ConnectedAccessPoint.equals reports as equal, so repeated
        // identical reports reach no subscriber.
        connectionState = WifiConnectionMonitor.getInstance().getStateStream()
                .distinctUntilChanged()
                .replay(1)
                .refCount();

        // True only when every requested permission is granted; a single denied pair makes the
        // result false.
        locationPermissionState = PermissionRequester.getInstance().checkPermissions(LOCATION_PERMISSIONS)
                .map(list -> {
                    for (Pair<String, Integer> pair : list) {
                        if (pair.second != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                    return true;
                })
                .replay(1)
                .refCount();

        locationEnabledState = WifiConnectionMonitor.getInstance().getLocationEnabledStream()
                .replay(1)
                .refCount();

        // Emits only after all four sources have a value; locationDeniedSubject has a default and
        // wifiEnabledSubject is seeded below. distinctUntilChanged relies on ConnectState
        // equality.
        sheetState = Observable.combineLatest(locationEnabledState, locationPermissionState,
                locationDeniedSubject.toObservable(), wifiEnabledSubject.toObservable(), ConnectState::create)
                .distinctUntilChanged()
                .replay(1)
                .refCount();

        // re-emit the current state whenever enabling Wi-Fi fails
        sheetState = Observable.combineLatest(sheetState, wifiEnableRequests, (state, requested) -> state);

        // combineLatest below produces no list items until this timings stream has emitted at
        // least once.
        Observable<Map<String, Long>> speedRates = PopularSites.getInstance().getTimings();
        Observable<Boolean> wifiEnabledStream = WifiConnectionMonitor.getInstance().getWifiEnabledStream();

        // The current Wi-Fi state is read synchronously with blockingFirst while onCreate runs, so
        // wifiEnabledSubject has a value immediately. skip(1L) drops the stream's first emission,
        // which the seed already stands in for.
        viewDisposables.add(wifiEnabledStream.skip(1L)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .startWith(wifiEnabledStream.blockingFirst())
                .subscribe(wifiEnabledSubject::onNext));

        // Rebuilds the whole item list whenever the state, the scan, the connection or the timings
        // change, and stores it in sheetItemsSubject for whichever view is subscribed.
        viewDisposables.add(Observable.combineLatest(sheetState, accessPointsState, connectionState.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()), speedRates,
                (state, entries, connected, timings)
                        -> buildSheetItems(state, entries, connected, timings))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(sheetItemsSubject::onNext));

        // Starts at 0 so the header title has a count before any scan arrives.
        viewDisposables.add(ssidListState.map(List::size)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .startWith(0)
                .subscribe(accessPointCount::onNext));

        // Keeps at most one access point, the first active one in scan order, and DROP discards
        // lists that arrive before the main thread has handled the previous one.
        viewDisposables.add(accessPointsState.map(list -> {
            List<AccessPoint> accessPoints = new ArrayList<>(1);
            for (WifiScanEntry entry : list) {
                if (entry.scanResult.isActive()) {
                    accessPoints.add(entry.scanResult);
                    break;
                }
            }
            return accessPoints;
        })
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    connectedAccessPoint = list.size() > 0 ? list.get(0) : null;
                }));

        // The permission prompt is armed only on a fresh start that runs the radar. onResume() consumes
        // it once.
        pendingPermissionCheck = savedInstanceState == null && runRadarOnStart;

        // These entry analytics live in viewDisposables, so they are logged once per fragment
        // creation rather than once per view; the permission event fires on every granted
        // emission.
        viewDisposables.add(locationPermissionState.subscribe(granted -> {
            if (granted) {
                AnalyticsTracker.getInstance(getContext()).logEvent("connect_enter_has_location_permission");
            }
        }));
        viewDisposables.add(wifiEnabledSubject.subscribe(enabled -> {
            if (enabled) {
                AnalyticsTracker.getInstance(getContext()).logEvent("connect_enter_wifi_enabled");
            }
        }));

        // fromCallable with no scheduler runs the mobile data check synchronously on the calling
        // thread during onCreate.
        viewDisposables.add(Observable.fromCallable(() -> MobileDataUtils.isMobileDataEnabled(WifiApplication.getInstance()))
                .subscribe(enabled -> {
                    if (enabled) {
                        AnalyticsTracker.getInstance(getContext()).logEvent("connect_enter_mobile_data_enabled");
                    }
                }));
    }

    /**
     * setupConnectedSheet runs first because later code uses connectedSheet's parent and
     * bottomSheetBehavior. setupRadarAnimations must create radarAnimation before any state
     * subscription can reach setRadarState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        // The unbinder is released in onDestroyView, after all view subscriptions have been
        // cleared.
        unbinder = ButterKnife.bind(this, view);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_fragment_tools);
        wifiSwitch = toolbar.getMenu().findItem(R.id.action_switch_wifi)
                .getActionView().findViewById(R.id.switch_wifi);

        setupConnectedSheet();
        setupConnectRecyclerView();
        setupRadarAnimations();
        // Starts with a full-height header, which matches the initial BLANK radar state.
        setHeaderExpanded(true);

        /*
         * handle interaction
         */
        resultDisposables.add(com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges(wifiSwitch)
                .skipInitialValue()
                .subscribe(refreshSignal::onNext));

        // Only clears the refresh spinner one second after a pull; the gesture triggers no other
        // work.
        resultDisposables.add(com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout.refreshes(swipeRefreshLayout)
                .delay(1000L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    swipeRefreshLayout.setRefreshing(false);
                }));

        headerSummary.setCallback(() -> (TextView) LayoutInflater.from(headerSummary.getContext())
                .inflate(R.layout.list_item_connect_header_subtitle, headerSummary, false));
        headerSummary.setDuration(6000);

        // events are held back while the fragment is not resumed
        resultDisposables.add(sheetState
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .subscribe(state -> {
                    // Each state recomputes the radar state; an unchanged result stops at
                    // setRadarState's early return.
                    applyConnectState(state);
                }));

        // Rapid switch flips collapse to the last value. For example, on and then off within 300
        // ms apply only off, 400 ms after the last flip.
        resultDisposables.add(refreshSignal
                .debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .subscribe(enable -> {
                    toggleWifi(enable);
                }));

        resultDisposables.add(sheetItemsSubject.toObservable()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .subscribe(list -> {
                    updateSheetItems(list);
                }));

        // Shows the searching title while the radar is active, otherwise the count. For example,
        // (false, 3) formats connect_header_title with 3. Pair equality compares both parts, so a
        // repeated pair is not re-applied.
        resultDisposables.add(Observable.combineLatest(radarActiveSubject.toObservable(), accessPointCount.toObservable(),
                Pair::create).distinctUntilChanged()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (pair.first) {
                        headerTitle.setText(R.string.connect_header_title_searching);
                    } else {
                        headerTitle.setText(getString(R.string.connect_header_title, pair.second));
                    }
                }));

        resultDisposables.add(Observable.combineLatest(radarActiveSubject.toObservable(),
                accessPointCount.toObservable().map(integer -> integer > 0),
                Pair::create).distinctUntilChanged()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(pair -> {
                    // The radar case wins over the count. For example, (false, true) picks
                    // headerSummaryForMore and (false, false) picks headerSummaryForEmpty.
                    if (pair.first) {
                        return headerSummaryForRadar;
                    } else if (pair.second) {
                        return headerSummaryForMore;
                    } else {
                        return headerSummaryForEmpty;
                    }
                })
                .distinctUntilChanged()
                .subscribe(texts -> {
                    headerSummary.setTexts(texts);
                }));

        /* load radar result */
        resultDisposables.add(radarActiveSubject
                .toObservable()
                .switchMap(active -> {
                    // setRadarState always emits false before true, so switchMap cancels any
                    // pending search and a new one starts each time the state becomes RUNNING.
                    if (!active) {
                        return Observable.empty();
                    } else {
                        // zip pairs the first non-empty SSID list with a 3 s timer, so results
                        // show no earlier than 3 s. timeout substitutes an empty list if nothing
                        // arrives within 5 s. For example, SSIDs found at 1 s appear at 3 s, and
                        // none by 5 s shows no icons.
                        return Observable.zip(
                                ssidListState.filter(list -> list.size() > 0),
                                Observable.timer(3000L, TimeUnit.MILLISECONDS),
                                (list, tick) -> list)
                                .timeout(5000L, TimeUnit.MILLISECONDS,
                                        Observable.<List<String>>just(Collections.<String>emptyList()))
                                .firstElement()
                                .toObservable()
                                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(list -> {
                    // showRadarResults itself emits false, which switchMap maps to an empty
                    // stream, so the search ends after one result.
                    showRadarResults(list);
                }));

        // This subscription has no valve, so connection outcomes are resolved even while the
        // fragment is stopped.
        resultDisposables.add(connectionState
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    // Any non-connected report cancels a result sheet that is still waiting to
                    // open.
                    if (!connected.isConnectedState()) {
                        mainHandler.removeCallbacks(showResultRunnable);
                    }

                    timber.log.Timber.d("waitingConnectSsid=%s, currentSsid=%s", waitingConnectSsid, connected.ssid());

                    /* state result call back */
                    if (waitingConnectSsid != null) {
                        // Only reports for the SSID recorded by connectWifi settle the wait;
                        // states other than 4, 6 and 5 keep waiting.
                        if (waitingConnectSsid.equals(connected.ssid())) {
                            // Clears the wait and opens the result sheet after 1200 ms; a later
                            // non-connected report can still cancel it.
                            if (connected.state() == 4) {
                                waitingConnectSsid = null;
                                mainHandler.postDelayed(showResultRunnable, 1200L);
                            } else if (connected.state() == 6) {
                                // Clears the wait and opens the captive portal screen at once.
                                waitingConnectSsid = null;
                                openCaptivePortal();
                            } else if (connected.state() == 5) {
                                // Clears the wait without showing anything.
                                waitingConnectSsid = null;
                            }
                        } else {
                            // A report for a different SSID ends the wait, so a later report for
                            // the awaited network is ignored.
                            waitingConnectSsid = null;
                        }
                    }
                }));

        // Reacts only to changes of the connected flag. Losing the connection cancels a pending
        // sheet refresh and hides the sheet.
        resultDisposables.add(connectionState
                .map(ConnectedAccessPoint::isConnectedState)
                .distinctUntilChanged()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(resumedSubject, false, 1))
                .subscribe(connectedState -> {
                    if (!connectedState) {
                        connectedSheet.removeCallbacks(refreshSheetRunnable);
                        collapseBottomSheet();
                    }
                }));

        return view;
    }

    /**
     * Opens every valve, so held sheet states, items, header texts and Wi-Fi toggles flow to the
     * views again.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumedSubject.onNext(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time onResume() runs, the denied flag is cleared first. It is set again only by the
        // one-time check below, just before the permission screen opens, so ConnectState can tell
        // a refused prompt apart from one never shown.
        locationDeniedSubject.onNext(false);
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            viewDisposables.add(locationPermissionState.firstElement()
                    .toObservable()
                    .subscribe(granted -> {
                        if (!granted && runRadarOnStart) {
                            locationDeniedSubject.onNext(true);
                            PermissionRequester.getInstance().startPermissionActivity(false, LOCATION_PERMISSIONS);
                        }
                    }));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes the valves, so the gated subscriptions stop delivering to the views until the next
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumedSubject.onNext(false);
    }

    /**
     * Subscriptions and pending callbacks are released before unbinding, so none of them can touch
     * a view that is no longer bound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        resultDisposables.clear();
        mainHandler.removeCallbacks(idleStateRunnable);
        mainHandler.removeCallbacks(showResultRunnable);
        connectedSheet.removeCallbacks(refreshSheetRunnable);
        // Cancelling fires the set's cancel callback first, so its end callback does not post
        // idleStateRunnable again.
        radarAnimation.cancel();
        TransitionManager.endTransitions((ViewGroup) appBarLayout.getParent());
        radarBackground.getViewTreeObserver().removeOnGlobalLayoutListener(radarLayoutListener);
        // Detaching the callback keeps a sheet that is still settling from calling back into this
        // fragment after the view is gone.
        bottomSheetBehavior.setBottomSheetCallback(null);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewDisposables holds the subscriptions made in onCreate(Bundle), so they survive view
        // recreation and are released only here.
        viewDisposables.clear();
    }

    /**
     * Consumes the back press only when the sheet was showing and is now being hidden.
     */
    @Override
    public boolean handleBackPress() {
        if (collapseBottomSheet()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the sheet was in any non-hidden state, including collapsed, and is now
     * being asked to hide.
     */
    private boolean collapseBottomSheet() {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        return false;
    }

    /**
     * Request code 1 is the add-network screen started from connectWifi; a successful result
     * scrolls the list back to the top.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            scrollToTop();
        }
    }

    /**
     * One span per row, with every item spanning the full row, so the grid lays out like a single
     * vertical list.
     */
    private void setupConnectRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return layoutManager.getSpanCount();
            }
        });
        connectRv.setLayoutManager(layoutManager);
        connectRv.setHasFixedSize(true);
        connectRv.setClipToPadding(false);
        connectAdapter = new WifiListAdapter(new WifiListAdapter.WifiListListener() {
            // A tapped connected row opens the captive portal or the result sheet without
            // animation; any other row starts a connection.
            @Override public void onWifiClick(WifiItem item) {
                if (item.isConnected()) {
                    if (item.isCaptivePortal()) {
                        openCaptivePortal();
                    } else {
                        showConnectedContent(false);
                    }
                } else {
                    connectWifi(item.getScanEntry());
                }
            }

            @Override public void onLocationRequested() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // startActivity throws ActivityNotFoundException when no activity handles the
                // location settings intent; the tap then does nothing.
                try {
                    ConnectFragment.this.startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
            }

            @Override public void onSpeedTestRequested() {
                openSpeedTest();
            }

            @Override public void onPermissionRequested() {
                PermissionRequester.getInstance().requestPermissions(LOCATION_PERMISSIONS);
            }

            @Override public void onWifiLongClick(WifiItem item) {
                showWifiOptions(item);
            }

            // Goes through refreshSignal, so this request gets the same debounce and valve as the
            // toolbar switch.
            @Override public void onWifiEnableRequested() {
                refreshSignal.onNext(true);
            }
        });
        connectRv.setItemAnimator(new WifiItemAnimator());
        connectRv.setItemAnimator(null);
        connectRv.setAdapter(connectAdapter);

        // Allows only right swipes, and only on Wi-Fi rows whose item reports isSwipeable;
        // dragging is turned off.
        android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback swipeCallback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(0, android.support.v7.widget.helper.ItemTouchHelper.RIGHT) {
            @Override public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeThreshold(viewHolder);
            }

            @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows being removed have no adapter position and must not be swipeable.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return 0;
                }
                if (viewHolder instanceof WifiListAdapter.WifiViewHolder) {
                    Object item = connectAdapter.getItem(viewHolder.getAdapterPosition());
                    if (item instanceof WifiItem && ((WifiItem) item).isSwipeable()) {
                        return super.getMovementFlags(recyclerView, viewHolder);
                    }
                }
                return 0;
            }

            @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Swiping the top row resets waitingNetworkId.
                if (viewHolder instanceof WifiListAdapter.WifiViewHolder && viewHolder.getAdapterPosition() == 0) {
                    waitingNetworkId = WifiConfiguration.INVALID_NETWORK_ID;
                }
            }

            @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
        };
        new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback).attachToRecyclerView(connectRv);
    }

    private void setupRadarAnimations() {
        // The header stays hidden until setRadarState picks a state other than NO_RADAR.
        connectHeader.setVisibility(View.GONE);

        // layoutRadarWifiIcons and showRadarResults cast the drawable back to ArcLoadingDrawable
        // to start and stop it.
        radarBackground.setImageDrawable(new ArcLoadingDrawable());
        radarBackground.setVisibility(View.GONE);
        setRadarViewsVisibility(View.GONE);

        android.support.v4.view.animation.FastOutSlowInInterpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();

        // The three icon-and-title pairs grow from 0 to full size over 200 ms each, starting at 0,
        // 200 and 400 ms, so the set runs 600 ms. Starting at 0, the idle state follows at 1400
        // ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator radarAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        radarAnimator1.setDuration(200L);
        radarAnimator1.setInterpolator(interpolator);
        radarAnimator1.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            radarTitle1.setScaleX(value);
            radarTitle1.setScaleY(value);
            radarWifi1.setScaleX(value);
            radarWifi1.setScaleY(value);
        });

        ValueAnimator radarAnimator2 = ValueAnimator.ofFloat(0f, 1f);
        radarAnimator2.setDuration(200L);
        radarAnimator2.setInterpolator(interpolator);
        radarAnimator2.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            radarTitle2.setScaleX(value);
            radarTitle2.setScaleY(value);
            radarWifi2.setScaleX(value);
            radarWifi2.setScaleY(value);
        });
        radarAnimator2.setStartDelay(200L);

        ValueAnimator radarAnimator3 = ValueAnimator.ofFloat(0f, 1f);
        radarAnimator3.setDuration(200L);
        radarAnimator3.setInterpolator(interpolator);
        radarAnimator3.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (radarTitle3 == null) {
                throw new IllegalStateException("radarTitle3 == null value=" + value
                        + " isResumed=" + isResumed() + " isRunning=" + radarAnimation.isRunning());
            }
            radarTitle3.setScaleX(value);
            radarTitle3.setScaleY(value);
            radarWifi3.setScaleX(value);
            radarWifi3.setScaleY(value);
        });
        radarAnimator3.setStartDelay(400L);

        animatorSet.playTogether(radarAnimator1, radarAnimator2, radarAnimator3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Android fires onAnimationEnd after onAnimationCancel too, so this flag is what tells
            // a natural finish from a cancelled one.
            boolean cancelled;

            @Override public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelled = false;
            }

            @Override public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    // After a natural finish the header collapses to IDLE 800 ms later; a
                    // cancelled run leaves the state unchanged.
                    mainHandler.postDelayed(idleStateRunnable, 800L);
                }
            }
        });
        radarAnimation = animatorSet;

        // Animates only the header's layout changes over 200 ms. The toolbar, list, texts and
        // sheet container are excluded and change without animation.
        radarTransition = new AutoTransition();
        radarTransition.setDuration(200L);
        radarTransition.excludeTarget(toolbar, true);
        radarTransition.excludeTarget(connectRv, true);
        radarTransition.excludeTarget(headerSummary, true);
        radarTransition.excludeTarget(headerTitle, true);
        radarTransition.excludeTarget((View) connectedSheet.getParent(), true);
        radarTransition.addListener(new android.support.transition.TransitionListenerAdapter() {
            @Override public void onTransitionStart(Transition transition) {
                super.onTransitionStart(transition);
                // The list's layout is frozen while the app bar resizes and is released when the
                // transition ends.
                connectRv.setLayoutFrozen(true);
            }

            @Override public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                connectRv.setLayoutFrozen(false);
            }
        });
        radarTransition.addListener(new android.support.transition.TransitionListenerAdapter() {
            private boolean skipDone;

            @Override public void onTransitionStart(Transition transition) {
                skipDone = false;
            }

            @Override public void onTransitionEnd(Transition transition) {
                // Icons are placed only after the transition ends, when the radar background has
                // its final size, and only if the radar is still RUNNING.
                if (!skipDone && radarState == RUNNING) {
                    layoutRadarWifiIcons();
                }
            }
        });
    }

    private void setupConnectedSheet() {
        connectedSheetAdapter = new SiteListAdapter(new SiteListAdapter.ActionListener() {
            // The sheet is hidden before the disconnect; nothing happens to the network if no
            // active access point is known.
            @Override public void onDisconnect() {
                setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
                if (connectedAccessPoint != null) {
                    disconnectWifi(connectedAccessPoint);
                }
            }

            @Override public void onSpeedTest() {
                openSpeedTest();
                AnalyticsTracker.getInstance(ConnectFragment.this.getContext()).logEvent("speed_test_enter_from_connect_result");
            }

            @Override public void onDropDown() {
                setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
            }

            // Prefers launching the site's installed app, then opening its URL in the in-app web
            // view, and otherwise shows a not-installed message. The context check skips
            // everything when the fragment is detached.
            @Override public void onSiteSelected(SiteItem item) {
                Context context = ConnectFragment.this.getContext();
                if (context == null) {
                    return;
                }
                Site site = item.getSite();
                String packageName = site.packageName();
                String url = site.url();
                Intent launchIntent = null;
                if (packageName != null) {
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                }
                if (launchIntent != null) {
                    ConnectFragment.this.startActivity(launchIntent);
                } else if (url != null) {
                    openUrl(url);
                } else {
                    String msg = ConnectFragment.this.getResources().getString(R.string.msg_app_not_install, site.name());
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                AnalyticsTracker.getInstance(context).logEvent("site_click_from_connect_result");
            }

            @Override public void onShare() {
                if (connectedAccessPoint != null) {
                    shareApp();
                }
            }
        });
        // Four cells per row: each site item takes one cell, so four sites share a row, while
        // header and spacer items take the whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        connectedSheet.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                if (connectedSheetAdapter.getItemViewType(position) == R.layout.list_item_site) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        connectedSheet.setHasFixedSize(true);
        connectedSheet.setAdapter(connectedSheetAdapter);
        connectedSheet.setItemAnimator(new ConnectItemAnimator());
        final ColorDrawable divider = new ColorDrawable(
                android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorRowBackground));
        // paint a row background behind each row that starts at the left edge
        connectedSheet.addItemDecoration(new RecyclerView.ItemDecoration() {
            // A single Rect is reused for every child on every frame, so drawing allocates no new
            // objects.
            private Rect rect = new Rect();

            @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                c.save();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // Children with no adapter position are being removed and are skipped. Only
                    // children touching the left edge qualify, which means full-width items and
                    // the first site of each row.
                    if (parent.getChildViewHolder(child).getAdapterPosition() != RecyclerView.NO_POSITION && child.getLeft() == parent.getLeft()) {
                        // The bounds include translationY, so the background follows items while
                        // ConnectItemAnimator moves them.
                        rect.set(parent.getLeft(), (int) (child.getTop() + child.getTranslationY()),
                                parent.getRight(), (int) (child.getBottom() + child.getTranslationY()));
                        divider.setBounds(rect);
                        divider.draw(c);
                    }
                }
                c.restore();
            }
        });
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) connectedSheet.getLayoutParams();
        bottomSheetBehavior = (BottomSheetBehavior) layoutParams.getBehavior();
        assert bottomSheetBehavior != null;
        // The sheet starts hidden; showConnectedContent is what expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onSlide(View bottomSheet, float slideOffset) {
            }

            // The first time the sheet ever fully expands, a home screen shortcut is created, and
            // the stored flag keeps that from happening again.
            @Override public void onStateChanged(View bottomSheet, int newState) {
                if (newState != BottomSheetBehavior.STATE_EXPANDED) {
                    return;
                }
                boolean created = PreferenceStore.getInstance().observeMainShortcutCreated().blockingFirst();
                if (!created) {
                    PreferenceStore.getInstance().setMainShortcutCreated(true);
                    LaunchResolverActivity.createMainShortcut(ConnectFragment.this.getContext());
                }
            }
        });
    }

    /**
     * Every sheet show and hide in this class goes through here or collapseBottomSheet.
     */
    public void setBottomSheetState(int state) {
        bottomSheetBehavior.setState(state);
    }

    /**
     * Callers must first check that connectedAccessPoint is not null, because its SSID becomes the
     * header. The list is header, spacer, sites and spacer, so eight sites give eleven items.
     */
    public List<Object> buildConnectedSheetItems() {
        // blockingFirst waits for the first site list before the items are built.
        List<Object> sites = PopularSites.getInstance().getSites().map(list -> {
            List<Object> siteItems = new ArrayList<>();
            for (Site site : list) {
                siteItems.add(SiteItem.create(site));
            }
            return siteItems;
        }).blockingFirst();
        List<Object> list = new ArrayList<>();
        list.add(ConnectedHeaderItem.create(connectedAccessPoint.getSsid().toString()));
        list.add(EmptyStateItem.create());
        list.addAll(sites);
        list.add(EmptyStateItem.create());
        return list;
    }

    /**
     * Without transition the full content is shown at once. With transition a one-item placeholder
     * shows first and the sites replace it 1500 ms later, so with the 1200 ms result delay they
     * appear about 2.7 s after the connection report.
     */
    public void showConnectedContent(boolean transition) {
        if (connectedAccessPoint == null) {
            return;
        }

        // Cancelling pending work first keeps repeated calls from stacking delayed refreshes.
        mainHandler.removeCallbacks(showResultRunnable);
        connectedSheet.removeCallbacks(refreshSheetRunnable);
        if (!transition) {
            connectedSheetAdapter.setItems(buildConnectedSheetItems());
            connectedSheetAdapter.notifyDataSetChanged();
        } else {
            // The old rows are reported removed before the placeholder is set, so the adapter's
            // count matches what is being removed.
            List<Object> items = new ArrayList<>();
            items.add(SeparatorItem.create());
            connectedSheetAdapter.notifyItemRangeRemoved(0, connectedSheetAdapter.getItemCount());
            connectedSheetAdapter.setItems(items);
            connectedSheetAdapter.notifyItemInserted(0);
            connectedSheet.postDelayed(refreshSheetRunnable, 1500L);
        }

        setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /* WiFi operations */
    private void toggleWifi(boolean enable) {
        // When setWifiEnabled returns false, the push makes sheetState re-emit, and
        // applyConnectState then sets the switch back to the real Wi-Fi state. The click is logged
        // either way.
        if (!WifiConnectionMonitor.getInstance().setWifiEnabled(enable)) {
            wifiEnableRequests.onNext(true);
        }
        AnalyticsTracker.getInstance(getContext()).logEvent("wifi_enable_click_from_main");
    }

    /**
     * Builds the complete list for the main RecyclerView from one combined snapshot; it is called
     * from the combineLatest in onCreate.
     */
    private List<Object> buildSheetItems(ConnectState state,
                                         List<WifiScanEntry> entries,
                                         ConnectedAccessPoint connected,
                                         Map<String, Long> speedRates) {
        List<Object> items = new ArrayList<>();
        boolean locationEnabled = state.isLocationEnabled();
        boolean wifiEnabled = state.isWifiEnabled();
        boolean permissionGranted = state.hasLocationPermission();
        // Wi-Fi off, location off, no permission or an empty scan all reduce the list to a single
        // state item built from the ConnectState.
        if (!locationEnabled || !wifiEnabled || !permissionGranted || entries.size() == 0) {
            items.add(ConnectStateItem.create(state));
        } else {
            List<WifiScanEntry> unsavedList = new ArrayList<>();
            List<WifiScanEntry> disabledList = new ArrayList<>();
            List<WifiScanEntry> enabledList = new ArrayList<>();

            WifiScanEntry connectedEntry = null;
            // Each entry whose SSID matches the connection goes to connectedEntry and no section;
            // if several match, the last one wins. The rest split into saved and enabled, saved
            // and disabled, or unsaved.
            for (WifiScanEntry entry : entries) {
                AccessPoint accessPoint = entry.scanResult;
                // TextUtils.equals treats two nulls as equal, so an entry with no SSID matches a
                // connection report with no SSID.
                if (TextUtils.equals(connected.ssid(), accessPoint.getSsidStr())) {
                    connectedEntry = entry;
                    continue;
                }
                if (entry.cachedPoint != null) {
                    if (entry.cachedPoint.enabled) {
                        enabledList.add(entry);
                    } else {
                        disabledList.add(entry);
                    }
                } else {
                    unsavedList.add(entry);
                }
            }

            // Each section is sorted by RSSI from strongest to weakest, so -40 comes before -70.
            Collections.sort(disabledList, (entry1, entry2)
                    -> entry2.scanResult.getRssi() - entry1.scanResult.getRssi());
            Collections.sort(enabledList, (entry1, entry2)
                    -> entry2.scanResult.getRssi() - entry1.scanResult.getRssi());
            Collections.sort(unsavedList, (entry1, entry2)
                    -> entry2.scanResult.getRssi() - entry1.scanResult.getRssi());

            if (connectedEntry != null) {
                // The connected row gets item type 2 when it has no cached configuration and 1
                // when it has one.
                int itemType = connectedEntry.cachedPoint == null ? 2 : 1;
                String ssid = connectedEntry.scanResult.getSsidStr();
                String summary = connectedEntry.scanResult.getSummary();
                // Maps the signal onto three levels and adds one, giving 1 to 3 bars, assuming
                // getSignalLevel returns 0 up to one below its argument.
                int strength = connectedEntry.scanResult.getSignalLevel(3) + 1;
                // States 0 and 1 count as connecting and state 3 as checking; states 2, 5 and 6
                // are passed through as separate flags.
                boolean connecting = connected.state() == 1 || connected.state() == 0;
                boolean checking = connected.state() == 3;
                boolean connectedState = connected.isConnectedState();
                // A network with no measured timing gets 0.
                long timing = com.google.common.base.MoreObjects.firstNonNull(speedRates.get(ssid), 0L);
                items.add(WifiItem.create(connectedEntry, itemType, connecting, connectedState,
                        connected.state() == 2, connected.state() == 5, connected.state() == 6, checking,
                        ssid, summary, strength,
                        connectedEntry.scanResult.hasPendingConfig(), false, timing));
                items.add(EmptyStateItem.create());
            }

            // Saved networks share one section, with disabled entries first and then enabled ones;
            // only the first disabled row is flagged as first.
            if (disabledList.size() > 0 || enabledList.size() > 0) {
                items.add(WifiSectionItem.create(2));
                boolean first = true;
                for (WifiScanEntry entry : disabledList) {
                    // A disabled saved network shows 70 plus its level on a 20-step scale; an
                    // enabled one shows the level plus 20. A level of 10 gives 80 and 30.
                    int successRate = 70 + entry.scanResult.getSignalLevel(20);
                    String subtitle =
                            WifiApplication.getInstance().getResources().getString(R.string.wifi_subtitle_success_rate, successRate);
                    items.add(WifiItem.create(entry, 1, false, false, false, false, false, false,
                            entry.scanResult.getSsidStr(), subtitle,
                            entry.scanResult.getSignalLevel(3) + 1,
                            entry.scanResult.hasPendingConfig(), first, 0L));
                    first = false;
                }
                for (WifiScanEntry entry : enabledList) {
                    int successRate = entry.scanResult.getSignalLevel(20) + 20;
                    String subtitle =
                            WifiApplication.getInstance().getResources().getString(R.string.wifi_subtitle_success_rate, successRate);
                    items.add(WifiItem.create(entry, 1, false, false, false, false, false, false,
                            entry.scanResult.getSsidStr(), subtitle,
                            entry.scanResult.getSignalLevel(3) + 1,
                            entry.scanResult.hasPendingConfig(), false, 0L));
                }
                items.add(EmptyStateItem.create());
            }

            if (unsavedList.size() > 0) {
                // Unsaved networks get their own section, with type 2 rows and no subtitle.
                items.add(WifiSectionItem.create(1));
                for (WifiScanEntry entry : unsavedList) {
                    items.add(WifiItem.create(entry, 2, false, false, false, false, false, false,
                            entry.scanResult.getSsidStr(), null,
                            entry.scanResult.getSignalLevel(3) + 1,
                            entry.scanResult.hasPendingConfig(), false, 0L));
                }
                items.add(EmptyStateItem.create());
            }
        }
        return items;
    }

    /**
     * Replaces the list wholesale and redraws every row with notifyDataSetChanged.
     */
    private void updateSheetItems(List<Object> items) {
        sheetItems = items;
        connectAdapter.setItems(items);
        connectAdapter.notifyDataSetChanged();
    }

    /**
     * Wi-Fi on, permission granted and location on give RUNNING, or IDLE on a first run that was
     * told not to start the radar. Wi-Fi off or a permission never requested gives NO_RADAR. Any
     * other combination gives BLANK.
     */
    private void applyConnectState(ConnectState state) {
        boolean wifiEnabled = state.isWifiEnabled();
        boolean hasLocationPermission = state.hasLocationPermission();
        boolean permissionRequested = state.isPermissionRequested();
        // Keeps the toolbar switch in step with the real Wi-Fi state, including after toggleWifi
        // reports a failure.
        wifiSwitch.setChecked(wifiEnabled, false);
        int newState;
        if (wifiEnabled && hasLocationPermission && state.isLocationEnabled()) {
            newState = firstRun && !runRadarOnStart ? IDLE : RUNNING;
        } else if (!wifiEnabled || !permissionRequested) {
            newState = NO_RADAR;
        } else {
            newState = BLANK;
        }
        // Only the first state can take the IDLE branch; every later one with everything enabled
        // starts the radar.
        if (firstRun) {
            firstRun = false;
        }
        setRadarState(newState);
    }

    /**
     * Returns early for an unchanged state, so repeated RUNNING states never restart the search. A
     * change tears down pending layout, animation and idle work before laying out the new header.
     */
    private void setRadarState(int newState) {
        if (radarState == newState) {
            return;
        }
        radarState = newState;

        if (radarLayoutListener != null) {
            radarBackground.getViewTreeObserver().removeOnGlobalLayoutListener(radarLayoutListener);
            radarLayoutListener = null;
        }

        if (radarAnimation.isRunning()) {
            radarAnimation.cancel();
        }

        // Emits false before true, so switchMap always cancels the previous search before a new
        // one starts.
        radarActiveSubject.onNext(false);
        if (newState == RUNNING) {
            radarActiveSubject.onNext(true);
        }

        mainHandler.removeCallbacks(idleStateRunnable);

        ViewGroup container = (ViewGroup) appBarLayout.getParent();
        // Ends any running header transition first, so the new one starts from settled layout
        // values.
        TransitionManager.endTransitions(container);

        // Once the container is laid out, the transition records the current layout and animates
        // the visibility and size changes below, and its end listener places the icons. Before the
        // first layout, only RUNNING needs to wait for a measured radar.
        if (android.support.v4.view.ViewCompat.isLaidOut(container)) {
            TransitionManager.beginDelayedTransition(container, radarTransition);
        } else {
            if (newState == RUNNING) {
                // wait for the radar to be measured before placing the icons
                radarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // Layout passes that leave the radar background zero-width are ignored;
                        // the listener stays registered until a real size arrives.
                        if (radarBackground.getWidth() <= 0) {
                            return;
                        }
                        radarBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        radarLayoutListener = null;
                        layoutRadarWifiIcons();
                    }
                };
                radarBackground.getViewTreeObserver().addOnGlobalLayoutListener(radarLayoutListener);
            }
        }

        // Only NO_RADAR hides the whole header.
        connectHeader.setVisibility(newState == NO_RADAR ? View.GONE : View.VISIBLE);

        // RUNNING shows a full-height header with the radar background and both texts; the icons
        // stay invisible until showRadarResults reveals them.
        if (newState == RUNNING) {
            setHeaderExpanded(true);
            setHeaderIconVisibility(View.INVISIBLE);
            radarBackground.setVisibility(View.VISIBLE);
            setRadarViewsVisibility(View.INVISIBLE);
            headerTitle.setVisibility(View.VISIBLE);
            headerSummary.setVisibility(View.VISIBLE);
        } else if (newState == NO_RADAR || newState == IDLE) {
            // NO_RADAR and IDLE share the collapsed header: Lottie icon and texts visible, radar
            // gone.
            setHeaderExpanded(false);
            setHeaderIconVisibility(View.VISIBLE);
            radarBackground.setVisibility(View.GONE);
            setRadarViewsVisibility(View.GONE);
            headerTitle.setVisibility(View.VISIBLE);
            headerSummary.setVisibility(View.VISIBLE);
        } else if (newState == BLANK) {
            // BLANK keeps the full height but makes everything in the header invisible, so the
            // space stays reserved while nothing is drawn.
            setHeaderExpanded(true);
            setHeaderIconVisibility(View.INVISIBLE);
            radarBackground.setVisibility(View.INVISIBLE);
            setRadarViewsVisibility(View.INVISIBLE);
            headerTitle.setVisibility(View.INVISIBLE);
            headerSummary.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expanded makes the app bar fill its parent and gives the header the remaining weight;
     * collapsed makes both wrap their content.
     */
    private void setHeaderExpanded(boolean expanded) {
        CoordinatorLayout.LayoutParams barParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) connectHeader.getLayoutParams();
        if (expanded) {
            barParams.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            headerParams.weight = 1f;
            headerParams.height = 0;
        } else {
            barParams.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            headerParams.weight = 0f;
            headerParams.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        }
        // The header params are changed in place; setting the app bar's params requests the new
        // layout.
        appBarLayout.setLayoutParams(barParams);
    }

    /**
     * Starts the arc drawable and fits three rings to the smaller side of the radar background.
     * For example, 600 by 700 with a spacing of 20 gives radii 400, 360 and 320.
     */
    private void layoutRadarWifiIcons() {
        ArcLoadingDrawable drawable = (ArcLoadingDrawable) radarBackground.getDrawable();
        drawable.start();

        int bgSize = Math.min(radarBackground.getWidth(), radarBackground.getHeight());
        int spacing = getResources().getDimensionPixelOffset(R.dimen.radar_radius_spacing);
        int radius1 = bgSize / 2 + spacing * 5;
        int radius2 = bgSize / 2 + spacing * 3;
        int radius3 = bgSize / 2 + spacing;
        drawable.setRadii(radius1, radius2, radius3);

        ConstraintLayout.LayoutParams radarLp1 = (ConstraintLayout.LayoutParams) radarWifi1.getLayoutParams();
        ConstraintLayout.LayoutParams radarLp2 = (ConstraintLayout.LayoutParams) radarWifi2.getLayoutParams();
        ConstraintLayout.LayoutParams radarLp3 = (ConstraintLayout.LayoutParams) radarWifi3.getLayoutParams();
        // These set each icon's distance from its circle constraint centre, so the icons sit on
        // the rings just drawn.
        radarLp1.circleRadius = radius1;
        radarLp2.circleRadius = radius2;
        radarLp3.circleRadius = radius3;
    }

    /**
     * Ends the search, stops the arcs and reveals up to three SSIDs in list order; unused slots
     * keep the INVISIBLE set by setRadarState. An empty list reveals nothing, but the animation
     * still runs and leads to IDLE.
     */
    private void showRadarResults(List<String> list) {
        // Emitting false makes the header show the network count instead of the searching title.
        radarActiveSubject.onNext(false);
        ((ArcLoadingDrawable) radarBackground.getDrawable()).stop();

        if (list.size() > 0) {
            radarWifi1.setVisibility(View.VISIBLE);
            radarTitle1.setVisibility(View.VISIBLE);
            radarTitle1.setText(list.get(0));
        }
        if (list.size() > 1) {
            radarWifi2.setVisibility(View.VISIBLE);
            radarTitle2.setVisibility(View.VISIBLE);
            radarTitle2.setText(list.get(1));
        }
        if (list.size() > 2) {
            radarWifi3.setVisibility(View.VISIBLE);
            radarTitle3.setVisibility(View.VISIBLE);
            radarTitle3.setText(list.get(2));
        }

        // All six views restart from zero scale, so the animation grows them from nothing even
        // when they were shown before.
        radarTitle1.setScaleX(0);
        radarTitle2.setScaleX(0);
        radarTitle3.setScaleX(0);
        radarWifi1.setScaleX(0);
        radarWifi2.setScaleX(0);
        radarWifi3.setScaleX(0);
        radarTitle1.setScaleY(0);
        radarTitle2.setScaleY(0);
        radarTitle3.setScaleY(0);
        radarWifi1.setScaleY(0);
        radarWifi2.setScaleY(0);
        radarWifi3.setScaleY(0);

        // When this animation finishes on its own, the header collapses to IDLE 800 ms later.
        radarAnimation.start();
    }

    /**
     * Plays the Lottie icon only when it becomes visible and cancels it when hidden; an unchanged
     * visibility leaves a running animation alone.
     */
    private void setHeaderIconVisibility(int visibility) {
        if (headerIcon.getVisibility() == visibility) {
            return;
        }
        headerIcon.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            headerIcon.playAnimation();
        } else {
            headerIcon.cancelAnimation();
        }
    }

    private void setRadarViewsVisibility(int visibility) {
        radarTitle1.setVisibility(visibility);
        radarTitle2.setVisibility(visibility);
        radarTitle3.setVisibility(visibility);
        radarWifi1.setVisibility(visibility);
        radarWifi2.setVisibility(visibility);
        radarWifi3.setVisibility(visibility);
    }

    /* speed test operations */
    private void openSpeedTest() {
        Intent intent = new Intent(getContext(), SpeedTestActivity.class);
        startActivity(intent);
    }

    /* url/web operations */
    private void openUrl(String url) {
        // The URL opens inside WebViewActivity as its intent data, not in an external browser.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /* WiFi operations */
    private void showWifiOptions(WifiItem item) {
        // Offers connect only for a network that is not active and forget only for a saved one;
        // details are always offered.
        Context context = getContext();
        WifiScanEntry entry = item.getScanEntry();
        AccessPoint accessPoint = entry.scanResult;
        List<Integer> actions = new ArrayList<>(3);
        if (!accessPoint.isActive()) {
            actions.add(R.string.action_connect);
        }
        if (accessPoint.isSaved()) {
            actions.add(R.string.action_forget);
        }
        actions.add(R.string.action_detail);

        // The dialog passes back a position, so the resource ids are kept in an array in the same
        // order as the labels.
        final int[] actionResArray = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            actionResArray[i] = actions.get(i);
        }
        String[] labels = new String[actionResArray.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getResources().getString(actionResArray[i]);
        }

        CharSequence titleCs = accessPoint.getSsid().toString();
        if (accessPoint.isSaved()) {
            String tagString = getResources().getString(R.string.wifi_subtitle_saved).toLowerCase();
            String title = titleCs.toString() + " " + tagString;
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            // The tag span covers the text after the separating space. For an SSID of length 4 it
            // runs from 5 to 5 plus the tag length.
            ssb.setSpan(new RoundedTagSpan(), titleCs.length() + 1,
                    titleCs.length() + 1 + tagString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleCs = ssb;
        }

        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(titleCs)
                .setItems(labels, (dialog, which) -> {
                    // Dispatches on the chosen label's resource id, not on its position.
                    switch (actionResArray[which]) {
                        case R.string.action_connect:
                            connectWifi(entry);
                            break;
                        case R.string.action_forget:
                            forgetWifi(accessPoint);
                            break;
                        case R.string.action_detail:
                            openWifiDetail(accessPoint);
                            break;
                        default:
                            break;
                    }
                })
                .create()
                .show();
    }

    /**
     * A pending configuration is applied and used as type 0. A cached entry that the system has
     * not saved is used as type 2 when pending and 3 otherwise. A saved network uses its own
     * configuration, type 0 when open and 1 when secured. Anything else opens the add-network
     * screen, except EAP networks, which are refused.
     */
    private void connectWifi(WifiScanEntry entry) {
        WifiConfigurationExtra wifiConfigurationExtra = null;

        AccessPoint accessPoint = entry.scanResult;
        if (accessPoint.hasPendingConfig()) {
            accessPoint.applyPendingConfig();
            wifiConfigurationExtra = WifiConfigurationExtra.create(accessPoint.getConfig(), null, 0);
        } else {
            if (entry.cachedPoint != null && !accessPoint.isSaved()) {
                final int type = entry.isPending() ? 2 : 3;
                wifiConfigurationExtra = WifiConfigurationExtra.create(entry.getWifiConfiguration(),
                        entry.getSsid(), type);
            } else {
                if (accessPoint.isSaved()) {
                    WifiConfiguration wifiConfiguration = accessPoint.getConfig();
                    // A saved network with no configuration leaves wifiConfigurationExtra null,
                    // which ends in the connect-failed message below.
                    if (wifiConfiguration == null) {
                        timber.log.Timber.w("AccessPoint#isSaved return true, but AccessPoint#getConfig return false");
                    } else {
                        final int type = accessPoint.getSecurity() == AccessPoint.SECURITY_NONE ? 0 : 1;
                        wifiConfigurationExtra = WifiConfigurationExtra.create(
                                wifiConfiguration, null, type);
                    }
                } else {
                    if (accessPoint.getSecurity() == AccessPoint.SECURITY_EAP) {
                        Toast.makeText(getContext().getApplicationContext(),
                                R.string.msg_not_support_eap_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    /* start add wifi activity */
                    Intent intent = AddWifiActivity.createIntent(getContext(), entry.scanResult);
                    // Request code 1 is what onActivityResult checks before scrolling to the top.
                    startActivityForResult(intent, 1);
                    return;
                }
            }
        }
        if (wifiConfigurationExtra != null) {
            WifiConnectionMonitor.getInstance().connect(wifiConfigurationExtra);
            // Records the network and SSID so the connection subscription can recognise this
            // attempt's outcome, then scrolls up to where the connected row appears.
            waitingNetworkId = wifiConfigurationExtra.configuration().networkId;
            waitingConnectSsid = wifiConfigurationExtra.getDecodedSsid();
            scrollToTop();
        } else {
            String message = getString(R.string.msg_connect_wifi_failed, accessPoint.getSsidStr());
            Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns silently when detached; a failed forget is reported by name in a short toast.
     */
    private void forgetWifi(AccessPoint accessPoint) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean result = WifiConnectionMonitor.getInstance().forget(accessPoint);
        if (!result) {
            final String title = accessPoint.getSsid().toString();
            String msg = getResources().getString(R.string.msg_forget_wifi_failed, title);
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns silently when detached; a failed disconnect is reported by name in a short toast.
     */
    private void disconnectWifi(AccessPoint accessPoint) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean result = WifiConnectionMonitor.getInstance().disconnect(accessPoint);
        if (!result) {
            String title = accessPoint.getSsid().toString();
            String msg = getResources().getString(R.string.msg_disconnect_wifi_failed, title);
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void openWifiDetail(AccessPoint accessPoint) {
        Intent intent = new Intent(getContext(), WifiDetailActivity.class);
        // The detail screen receives only the SSID string under EXTRA_SSID.
        intent.putExtra("EXTRA_SSID", accessPoint.getSsidStr());
        startActivity(intent);
    }

    /* social operations */
    private void shareApp() {
        // The share subscription is kept in resultDisposables, so it is disposed together with the
        // view.
        resultDisposables.add(ApkSharer.shareApk(getContext()));
        AnalyticsTracker.getInstance(getContext()).logEvent("share_app_from_connect_result");
    }

    /* captive portal */
    private void openCaptivePortal() {
        Intent intent = new Intent(getContext(), CaptivePortalActivity.class);
        startActivity(intent);
    }

    /* scrolling operations */
    private void scrollToTop() {
        // Scrolls the main list to position 0, where buildSheetItems places the connected
        // network's row.
        RecyclerScroller.smoothScrollTo(connectRv, 0);
    }
}
