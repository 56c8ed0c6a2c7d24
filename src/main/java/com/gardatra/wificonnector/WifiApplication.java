/*
 * Bootstraps the app process: crash reporting and logging are set up first in every process, and
 * processes named with the :webview suffix or run by the leak analyzer stop there. The main
 * process then reads its install channel, starts the launcher and Wi-Fi core, and prepares
 * notifications. It also loads the vendor table in the background, records an event when the
 * system language is English, and starts the connection watcher. A static reference to the running
 * instance is kept for code that has no Context.
 */
package com.gardatra.wificonnector;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.core.CrashlyticsCore;
import com.meituan.android.walle.WalleChannelReader;
import com.gardatra.core.Launcher;
import com.gardatra.sdk.core.wifi.WifiCore;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.glide.CrashlyticsTree;
import com.gardatra.wificonnector.notify.NotificationChannelHelper;
import com.gardatra.wificonnector.notify.WifiNotificationManager;
import com.gardatra.wificonnector.util.AppHelper;
import com.gardatra.wificonnector.util.ConnectionWatcher;
import com.gardatra.wificonnector.wifi.MacVendorLookup;

import timber.log.Timber;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class WifiApplication extends MultiDexApplication {

    private static WifiApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance() works for singletons built later in onCreate;
        // it stays null until this line runs.
        instance = this;

        // Runs before the process checks so crashes in the webview and analyzer processes are
        // still reported.
        initCrashReporting();
        initLoggers();

        if (isWebviewProcess(this)) {
            Timber.d("Process is :webview, skip initialize");
            return;
        }

        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            Timber.d("Process is :leakcanary, skip initialize");
            return;
        }

        // The channel and the lc extra are read from the installed APK and passed to
        // Launcher.start, which must run before enable().
        String channel = WalleChannelReader.getChannel(this);
        String lc = WalleChannelReader.get(this, "lc");
        Timber.i("init, channel=%s, lc=%s", channel, lc);

        com.squareup.leakcanary.LeakCanary.install(this);

        Launcher.start(this, channel, lc);
        Launcher.enable();

        WifiCore.init(this);
        NotificationChannelHelper.getInstance().createChannel(this);
        WifiNotificationManager.getInstance();
        MacVendorLookup.loadOuiTableAsync(this);

        // Compares language codes only, so any English region such as en-GB or en-US counts; the
        // system configuration is read, not the app's own resources.
        if (Locale.ENGLISH.getLanguage().equals(Resources.getSystem().getConfiguration().locale.getLanguage())) {
            AnalyticsTracker.getInstance(this).logEvent("app_lang_english");
        }

        new ConnectionWatcher().watch(this);
    }

    private void initLoggers() {
        Timber.plant(new Timber.DebugTree());
        Timber.plant(new CrashlyticsTree());
    }

    private void initCrashReporting() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new com.crashlytics.android.Crashlytics.Builder()
                .core(core)
                .build());
        // Captured after Fabric.with, so the wrapper delegates to whichever handler was the
        // default at that point.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Swallow finalizer watchdog timeouts, pass everything else on
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (e instanceof TimeoutException
                    && e.getMessage() != null
                    && e.getMessage().contains(".finalize() timed out after 10 seconds")) {
                return;
            }
            defaultHandler.uncaughtException(t, e);
        });
    }

    private static boolean isWebviewProcess(Context context) {
        // For a package com.example this matches only the process named com.example:webview, not
        // the main process.
        String expected = context.getPackageName() + ":webview";
        String actual = AppHelper.getCurrentProcessName(context);
        return expected.equals(actual);
    }

    public static WifiApplication getInstance() {
        return instance;
    }
}
