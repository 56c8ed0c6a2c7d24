/*
 * Drives two notifications from reactive streams. The monitor stream combines the monitor
 * preference, Wi-Fi on, Wi-Fi connected, the SSID, mobile data and per-second traffic into a
 * WifiMonitorState. While enabled, it keeps WifiMonitorService in the foreground with a custom
 * notification showing traffic and a speed icon. The found stream combines nearby SSIDs, Wi-Fi
 * state and whether any activity is started into a WifiFoundState, which posts or cancels a second
 * notification. That notification becomes high priority once per new SSID list while the app is in
 * the background. The constructor subscribes to every stream, and the notification work runs on
 * the main thread.
 */
package com.gardatra.wificonnector.notify;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.Pair;
import android.widget.RemoteViews;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.gardatra.wifi.compat.WifiInfoCompat;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.WifiApplication;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.notify.state.WifiFoundState;
import com.gardatra.wificonnector.notify.state.WifiMonitorState;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.traffic.TrafficMonitor;
import com.gardatra.wificonnector.ui.LaunchResolverActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WifiNotificationManager {
    /**
     * Values for the EXTRA_FROM extra, which tell the launched activity which notification was
     * tapped.
     */
    private static final String FROM_NOTIFICATION_WIFI_MONITOR = "FROM_NOTIFICATION_WIFI_MONITOR";
    private static final String FROM_NOTIFICATION_WIFI_FOUND = "FROM_NOTIFICATION_WIFI_FOUND";

    private static final WifiNotificationManager INSTANCE = new WifiNotificationManager();

    /**
     * Vibration pattern for high-priority found notifications: it holds only a zero initial delay,
     * with no vibrate durations after it.
     */
    private static final long[] vibrationPattern = new long[]{0L};

    private Context context;
    private NotificationManager notificationManager;

    /**
     * resolveDarkTheme sets these on the first notification build and never resets them, so the
     * theme is probed only once per process.
     */
    private boolean themeResolved;
    private boolean darkTheme;

    private Observable<Boolean> monitorEnabledFlow;
    private Observable<Boolean> wifiConnectedFlow;
    private Observable<String> connectedSsidFlow;
    private Observable<Boolean> networkEnabledFlow;
    /**
     * Starts false, and emits true while at least one activity is started, as tracked by the
     * lifecycle callbacks below.
     */
    private io.reactivex.subjects.BehaviorSubject<Boolean> foregroundSubject = io.reactivex.subjects.BehaviorSubject.createDefault(false);
    private Observable<Boolean> mobileNetworkFlow;

    private Observable<Long> trafficFlow;
    private Observable<Pair<Long, Long>> speedDeltaFlow;

    private Observable<WifiMonitorState> monitorStateFlow;

    private WifiMonitorService service;
    private int monitorNotificationId = R.id.notification_id_wifi_monitor;
    private int foundNotificationId = R.id.notification_id_wifi_found;

    /**
     * The SSID list that last produced a high-priority found notification; the lock on
     * evaluateFoundState guards it.
     */
    private List<String> notifiedSsids = new ArrayList<>(10);
    /**
     * The last enabled monitor state, or null when the monitor is disabled; setService replays it
     * when the service is created.
     */
    private WifiMonitorState monitorState;

    /**
     * The time the found notification first appeared in its current run, used as its timestamp; it
     * is -1 while no found notification is shown.
     */
    private long foundSince = -1L;

    public static WifiNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs WifiApplication.getInstance() to return the application. INSTANCE is built when the
     * class loads, so the class must not load before the application exists.
     */
    private WifiNotificationManager() {
        this.context = WifiApplication.getInstance();
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // startedCount counts started activities; started holds the last value sent to
            // foregroundSubject.
            private int startedCount;
            private boolean started;

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
                startedCount++;
                dispatch(true);
            }

            @Override public void onActivityResumed(Activity activity) {
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            // Only the last stop reports background. When moving from activity A to activity B, B
            // starts before A stops, so the count never reaches 0 and no false is sent.
            @Override public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0) {
                    dispatch(false);
                }
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }

            // Emits only on a change, so several activities starting in a row send true once.
            private void dispatch(boolean started) {
                if (this.started != started) {
                    this.started = started;
                    foregroundSubject.onNext(started);
                }
            }
        });

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Monitor Flows
        this.monitorEnabledFlow = PreferenceStore.getInstance()
                                           .observeWifiMonitor()
                                           .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
        // True only when optional.isPresent() holds and the supplicant state is COMPLETED; any other state
        // counts as not connected.
        this.wifiConnectedFlow = WifiConnectionMonitor.getInstance()
                                                      .observeWifiInfo()
                                                      .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                                      .map(optional -> optional.isPresent() && optional.get().getSupplicantState() == SupplicantState.COMPLETED)
                                                      .distinctUntilChanged()
                                                      .replay(1)
                                                      .refCount();
        // Missing info or a null SSID becomes "", because RxJava 2 streams cannot carry null;
        // distinctUntilChanged then passes only real SSID changes.
        this.connectedSsidFlow = WifiConnectionMonitor.getInstance()
                                                      .observeWifiInfo()
                                                      .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                                      .map(optional -> {
                                                          String ssid = optional.isPresent() ? WifiInfoCompat.getNormalizedSsid(optional.get()) : null;
                                                          return ssid == null ? "" : ssid;
                                                      })
                                                      .distinctUntilChanged();
        // replay(1).refCount() shares one upstream subscription between the monitor and found
        // streams and gives a late subscriber the latest value.
        this.networkEnabledFlow = WifiConnectionMonitor.getInstance()
                                                       .getWifiOnStream()
                                                       .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                                       .replay(1)
                                                       .refCount();
        // True when the reported connectivity type is mobile; every other type gives false.
        this.mobileNetworkFlow = ReactiveNetwork.observeNetworkConnectivity(this.context)
                                  .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                  .map(connectivity -> connectivity.type() == ConnectivityManager.TYPE_MOBILE)
                                  .distinctUntilChanged();

        // Each ticker emits the running byte total for its interface at once and then every
        // second; the totals are cumulative, not per tick.
        Observable<Long> wifiTrafficFlow = Observable.interval(0L, 1, TimeUnit.SECONDS)
                                    .map(tick -> TrafficMonitor.getInstance().getRxBytes()
                                            + TrafficMonitor.getInstance().getTxBytes())
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
        Observable<Long> mobileTrafficFlow = Observable.interval(0L, 1, TimeUnit.SECONDS)
                                       .map(tick -> TrafficMonitor.getInstance().getMobileRxBytes()
                                               + TrafficMonitor.getInstance().getMobileTxBytes())
                                       .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
        // Used when neither Wi-Fi nor mobile is connected, so the traffic shown drops to 0 and no
        // counters are polled.
        Observable<Long> emptyTrafficFlow = Observable.just(0L);
        // Wi-Fi counters win when Wi-Fi is connected. Mobile counters are used only when
        // mobileNetworkFlow is true. Otherwise the constant 0 is used.
        this.trafficFlow = Observable.combineLatest(wifiConnectedFlow, mobileNetworkFlow, Pair::create)
                            .switchMap(connection -> {
                                // switchMap drops the previous ticker whenever the connection pair
                                // changes, so only one counter is polled at a time.
                                if (connection.first) {
                                    return wifiTrafficFlow;
                                } else if (connection.second) {
                                    return mobileTrafficFlow;
                                } else {
                                    return emptyTrafficFlow;
                                }
                            });
        // Folds cumulative totals into pairs of (total, bytes since the previous tick), and scan
        // emits the (0, 0) seed first. Example: totals 5000 then 7048 give (5000, 0), because the
        // previous total was 0, then (7048, 2048). A total that falls, as when switching counters
        // or switching to the constant 0, clamps to 0, and the tick right after a 0 total also
        // reports 0.
        this.speedDeltaFlow = this.trafficFlow.scan(Pair.create(0L, 0L), (previous, total) -> {
            return Pair.create(total, previous.first > 0L ? Math.max(0L, total - previous.first) : 0L); // skip invalid speed
        });

        // This subscription is never disposed, so it lasts as long as the singleton, and
        // handleMonitorState runs on the main thread.
        this.monitorStateFlow = createMonitorFlow();
        this.monitorStateFlow.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                             .subscribe(this::handleMonitorState);

        // Found Flows
        Observable.combineLatest(
                WifiConnectionMonitor.getInstance()
                                     .observeFoundSsids()
                                     .flatMap(list -> Observable.fromIterable(list)
                                                   .toSortedList()
                                                   .toObservable())
                                     .distinctUntilChanged()
                                     .subscribeOn(io.reactivex.schedulers.Schedulers.computation()),
                networkEnabledFlow,
                wifiConnectedFlow,
                foregroundSubject.debounce(300, TimeUnit.MILLISECONDS),
                this::evaluateFoundState
           )
           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
           .distinctUntilChanged()
           .subscribe(this::handleFoundState);
    }

    /**
     * While the preference is off, switchMap emits EMPTY and unsubscribes the inner combination,
     * which stops the traffic tickers. While it is on, monitorEnabledFlow is subscribed again
     * inside combineLatest so that ofPair also receives the flag. throttleLast keeps only the
     * newest state in each 300 ms window, which limits rebuilds of the notification to about three
     * a second. distinctUntilChanged then skips repeated states.
     */
    private Observable<WifiMonitorState> createMonitorFlow() {
        return monitorEnabledFlow.switchMap(monitorEnabled ->
                monitorEnabled
                        ? Observable.combineLatest(
                monitorEnabledFlow,
                networkEnabledFlow,
                wifiConnectedFlow,
                connectedSsidFlow,
                mobileNetworkFlow,
                speedDeltaFlow,
                WifiMonitorState::ofPair
                                             )
                        : Observable.just(WifiMonitorState.EMPTY)
                          )
                           .throttleLast(300, TimeUnit.MILLISECONDS)
                           .distinctUntilChanged();
    }

    /**
     * The found stream calls this with the nearby SSIDs sorted, so the same set in another order
     * is not a change, and with the foreground flag debounced by 300 ms. The count is zeroed when
     * Wi-Fi is off. High priority needs Wi-Fi on, no connection and the app in the background, and
     * is dropped if any SSID in the list was in the last notified list. Example: with notified
     * [A], the list [A, B] gives normal priority, while the list [C] gives high priority and
     * notified becomes [C].
     */
    private synchronized WifiFoundState evaluateFoundState(List<String> list,
                                                           boolean networkEnabled,
                                                           boolean wifiConnected,
                                                           boolean foreground) {
        int count = list.size();
        if (!networkEnabled) {
            count = 0;
        }
        boolean highPriority = networkEnabled
                && !wifiConnected
                && !foreground;
        for (String ssid : list) {
            if (notifiedSsids.contains(ssid)) {
                // already notify highPriority
                highPriority = false;
            }
        }
        // With an empty list and the conditions met, highPriority stays true and notifiedSsids is
        // emptied, so any later SSID can raise an alert again.
        if (highPriority) {
            notifiedSsids.clear();
            notifiedSsids.addAll(list);
        }
        return WifiFoundState.of(count, highPriority);
    }

    /**
     * Exceptions are caught here and passed to timber.log.Timber.e instead of reaching the caller.
     */
    private void handleMonitorState(WifiMonitorState state) {
        // An enabled state is stored before the service starts, because the service's onCreate
        // calls setService, which replays monitorState into this method and then calls
        // startForeground. A disabled state clears monitorState first, so a service created later
        // is not promoted to the foreground.
        try {
            if (state.isEnable()) {
                monitorState = state;
                if (getService() == null) {
                    WifiMonitorService.ForegroundLauncher.start(context);
                } else {
                    Notification notification = buildMonitorNotification(state);
                    getService().startForeground(monitorNotificationId, notification);
                }
            } else {
                monitorState = null;
                if (getService() != null) {
                    WifiMonitorService.ForegroundLauncher.stop(context);
                }
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * foundSince is set only on the first positive count of a run, so later updates keep the
     * original timestamp; a zero count resets it and removes the notification. The analytics event
     * fires for each high-priority state delivered, and the stream's distinctUntilChanged limits
     * those to changes.
     */
    private void handleFoundState(WifiFoundState state) {
        try {
            if (state.count() > 0) {
                if (foundSince == -1L) {
                    foundSince = System.currentTimeMillis();
                }
                notificationManager.notify(
                        foundNotificationId,
                        buildFoundNotification(state)
                                          );
                if (state.highPriority()) {
                    AnalyticsTracker.getInstance(context).logEvent("wifi_found_notification_notified");
                }
            } else {
                foundSince = -1L;
                notificationManager.cancel(foundNotificationId);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    private void resolveDarkTheme() {
        if (!themeResolved) {
            themeResolved = true;
            darkTheme = ThemeColorUtils.isDarkTheme(context);
        }
    }

    /**
     * Rebuilt for every monitor state. The title shows the formatted traffic total, and the text
     * shows the SSID or a tap-to-connect prompt. The icon background and icon follow the
     * connection type: mobile, none or Wi-Fi. connected stays true in the mobile case, so only the
     * no-connection case skips the highlight color on the title.
     */
    private Notification buildMonitorNotification(WifiMonitorState state) {
        resolveDarkTheme();

        Intent intent = new Intent(context, LaunchResolverActivity.class);
        intent.setAction("ACTION_LAUNCH_MAIN");
        intent.putExtra("EXTRA_FROM", FROM_NOTIFICATION_WIFI_MONITOR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent launch = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String content = state.connectedWifi();
        int accentColor;
        String traffic = Formatter.formatShortFileSize(context, state.traffic());
        String title;
        @DrawableRes int background;
        @DrawableRes int icon;
        boolean connected = true;
        accentColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorNotification);
        if (!state.isWifiConnected()) {
            content = context.getString(R.string.notify_content_tap_to_connect);
        }
        if (!state.isWifiConnected() && state.isMobileNetWork()) {
            title = context.getString(R.string.notify_title_mobile, traffic);
            background = R.drawable.bg_notify_monitor_mobile;
            icon = R.drawable.ic_stat_monitor_mobile;
        } else if (!state.isWifiConnected()) {
            title = context.getString(R.string.notify_title_wifi, traffic);
            background = R.drawable.bg_notify_monitor_none;
            icon = R.drawable.ic_stat_monitor_none;
            connected = false;
        } else {
            title = context.getString(R.string.notify_title_wifi, traffic);
            background = R.drawable.bg_notify_monitor_wifi;
            icon = R.drawable.ic_stat_monitor_wifi;
        }

        @DrawableRes int smallIcon;
        // Picks the status-bar icon by adding an offset to a base drawable id, so each icon series
        // must have consecutive ids. speed() is cut to whole KiB. For example, 250 KiB gives
        // minus100 1 and minus10 5, so tk11_90 + 15; 2048 KiB is 2.0 MiB, so tm01_90 + 10. Speeds
        // of 1024 to 1125 KiB use tm010, and 10240 KiB or more use tm100.
        if (state.speed() == 0) {
            smallIcon = R.drawable.tk000;
        } else {
            int speedInKiloByte = (int) (state.speed() / 1024L);
            if (speedInKiloByte < 110) {
                // Steps of one whole KiB below 110: 2 KiB selects tk01 + 1, and 100 to 109 KiB
                // also land here.
                smallIcon = R.drawable.tk01 + (speedInKiloByte - 1);
            } else if (speedInKiloByte < 1024) {
                int minus100 = speedInKiloByte / 100 - 1;
                int minus10 = speedInKiloByte % 100 / 10;
                smallIcon = R.drawable.tk11_90 + minus100 * 10 + minus10;
            } else if (speedInKiloByte < 1126) {
                smallIcon = R.drawable.tm010;
            } else if (speedInKiloByte < 10240) {
                float speedInMegaByte = speedInKiloByte / 1024.f;
                smallIcon = R.drawable.tm01_90 + (int) (speedInMegaByte * 10) - 10;
            } else {
                smallIcon = R.drawable.tm100;
            }
        }

        // Both buttons use request code 0, like the launch intent; their different intents keep
        // the three PendingIntents apart.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_wifi_monitor);
        PendingIntent testSpeed = createSpeedTestIntent(context);
        PendingIntent hotspot = createHotspotIntent(context);
        contentView.setOnClickPendingIntent(R.id.text_speed_test, testSpeed);
        contentView.setOnClickPendingIntent(R.id.text_hotspot, hotspot);

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, content);
        contentView.setInt(R.id.icon, "setBackgroundResource", background);
        contentView.setImageViewResource(R.id.icon, icon);
        // On a dark background, the title, text, dividers and button icons get light assets; the
        // light branch mirrors this with dark ones.
        if (darkTheme) {
            contentView.setTextColor(R.id.title, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_title_text_dark));
            contentView.setTextColor(R.id.text, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_content_text_dark));
            contentView.setTextViewCompoundDrawablesRelative(
                    R.id.text_speed_test,
                    0,
                    R.drawable.ic_notify_wifi_speed_test_light_24dp,
                    0,
                    0
                                                            );
            contentView.setTextColor(R.id.text_speed_test, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_text_dark));
            contentView.setTextViewCompoundDrawablesRelative(
                    R.id.text_hotspot,
                    0,
                    R.drawable.ic_notify_wifi_hotspot_light_24dp,
                    0,
                    0
                                                            );
            contentView.setTextColor(R.id.text_hotspot, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_text_dark));
            contentView.setInt(R.id.split_test_speed, "setBackgroundResource", R.color.color_notify_split_line_dark);
            contentView.setInt(R.id.split_hotspot, "setBackgroundResource", R.color.color_notify_split_line_dark);
        } else {
            contentView.setTextColor(R.id.title, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_title_text_light));
            contentView.setTextColor(R.id.text, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_content_text_light));
            contentView.setTextViewCompoundDrawablesRelative(
                    R.id.text_speed_test,
                    0,
                    R.drawable.ic_notify_wifi_speed_test_dark_24dp,
                    0,
                    0
                                                            );
            contentView.setTextColor(R.id.text_speed_test, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_text_light));
            contentView.setTextViewCompoundDrawablesRelative(
                    R.id.text_hotspot,
                    0,
                    R.drawable.ic_notify_wifi_hotspot_dark_24dp,
                    0,
                    0
                                                            );
            contentView.setTextColor(R.id.text_hotspot, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_text_light));
            contentView.setInt(R.id.split_test_speed, "setBackgroundResource", R.color.color_notify_split_line_light);
            contentView.setInt(R.id.split_hotspot, "setBackgroundResource", R.color.color_notify_split_line_light);
        }
        // Must run after the theme colors, so that the highlight overrides the title color set
        // above.
        if (connected) {
            contentView.setTextColor(R.id.title, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_highlight));
        }

        // "wifi" is the channel that NotificationChannelHelper creates; setWhen uses the current
        // time, so the time shown moves forward with each update.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wifi");
        builder.setWhen(System.currentTimeMillis());
        return builder
                .setSmallIcon(smallIcon)
                .setContent(contentView)
                .setContentIntent(launch)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(accentColor)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build();
    }

    /**
     * Uses foundSince as the notification's time, so it keeps the first detection time across
     * updates. A high-priority state adds ticker text, default lights, the vibration pattern and
     * PRIORITY_HIGH. The same RemoteViews serves as both the collapsed and the expanded view, and
     * tapping the notification dismisses it.
     */
    private Notification buildFoundNotification(WifiFoundState state) {
        resolveDarkTheme();

        Intent intent = new Intent(context, LaunchResolverActivity.class);
        intent.setAction("ACTION_LAUNCH_MAIN");
        intent.putExtra("EXTRA_FROM", FROM_NOTIFICATION_WIFI_FOUND);
        // Same component and action as the monitor launch intent, but its own request code, so
        // each PendingIntent keeps its EXTRA_FROM.
        PendingIntent launch = PendingIntent.getActivity(context, foundNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_wifi_found);
        if (darkTheme) {
            contentView.setTextColor(R.id.text, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_content_text_dark));
        } else {
            contentView.setTextColor(R.id.text, android.support.v4.content.ContextCompat.getColor(context, R.color.color_notify_content_text_light));
        }

        int accentColor;
        String title;
        accentColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorNotification);
        title = context.getString(R.string.msg_found_unlocked_wifi, state.count());
        contentView.setTextViewText(R.id.title, title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wifi");
        builder.setWhen(foundSince);
        if (state.highPriority()) {
            builder.setTicker(title)
                   .setDefaults(Notification.DEFAULT_LIGHTS)
                   .setVibrate(vibrationPattern)
                   .setPriority(Notification.PRIORITY_HIGH);
        }
        return builder
                .setSmallIcon(R.drawable.ic_notify_wifi_24dp)
                .setAutoCancel(true)
                .setCustomContentView(contentView)
                .setContentIntent(launch)
                .setCustomBigContentView(contentView)
                .setContentTitle(title)
                .setColor(accentColor)
                .build();
    }


    /**
     * Opens the speed test screen, with EXTRA_FROM marking the monitor notification as the source.
     */
    private static PendingIntent createSpeedTestIntent(Context context) {
        Intent intent = new Intent(context, LaunchResolverActivity.class);
        intent.setAction("ACTION_LAUNCH_SPEED_TEST");
        intent.putExtra("EXTRA_FROM", FROM_NOTIFICATION_WIFI_MONITOR);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the system wireless settings screen.
     */
    private static PendingIntent createHotspotIntent(Context context) {
        Intent hotspot = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        return PendingIntent.getActivity(context, 0, hotspot, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private WifiMonitorService getService() {
        return service;
    }

    /**
     * WifiMonitorService calls this from onCreate with itself and from onDestroy with null. A new
     * service re-runs the last enabled state, so it enters the foreground at once; with no saved
     * state it stays a plain started service.
     */
    void setService(WifiMonitorService service) {
        this.service = service;
        if (this.service != null) {
            if (monitorState != null) {
                handleMonitorState(monitorState);
            }
        }
    }

}
