/*
 * Single shared access point to the app's default SharedPreferences, wrapped in
 * RxSharedPreferences so each boolean flag can be read as an Observable and written through a
 * setter. Each flag is looked up by a string key with a default. An observe method and its setter
 * use the same key and the same default, so a write is seen by subscribers of that key.
 */
package com.gardatra.wificonnector.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.gardatra.wificonnector.WifiApplication;

import io.reactivex.Observable;

public class PreferenceStore {

    /**
     * Created eagerly at class initialization; the lint suppression covers the Context this
     * instance keeps reachable from a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static final PreferenceStore instance = new PreferenceStore();

    private Context context;
    private SharedPreferences preferences;
    private RxSharedPreferences rxPreferences;

    public static PreferenceStore getInstance() {
        return instance;
    }

    private PreferenceStore() {
        // Runs at class initialization, so WifiApplication.getInstance() must already return a
        // Context by the first getInstance call.
        this.context = WifiApplication.getInstance();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.rxPreferences = RxSharedPreferences.create(preferences);
    }

    public Observable<Boolean> observeWifiMonitor() {
        // Reads true while the key is unset; this class has no setter for it.
        return rxPreferences.getBoolean("pref_key_wifi_monitor", true).asObservable();
    }

    public Observable<Boolean> observeSpeedTestShortcutCreated() {
        return rxPreferences.getBoolean("pref_key_speed_test_shortcut_created", false).asObservable();
    }

    public void setSpeedTestShortcutCreated(boolean enabled) {
        rxPreferences.getBoolean("pref_key_speed_test_shortcut_created", false).set(enabled);
    }

    public Observable<Boolean> observeMainShortcutCreated() {
        return rxPreferences.getBoolean("pref_key_main_shortcut_created", false).asObservable();
    }

    public void setMainShortcutCreated(boolean enabled) {
        rxPreferences.getBoolean("pref_key_main_shortcut_created", false).set(enabled);
    }

    public Observable<Boolean> observeDauNew() {
        // Unlike the shortcut and agreement flags, both DAU flags default to true.
        return rxPreferences.getBoolean("pref_key_dau_new", true).asObservable();
    }

    public void setDauNew(boolean enabled) {
        rxPreferences.getBoolean("pref_key_dau_new", true).set(enabled);
    }

    public Observable<Boolean> observeActiveDauNew() {
        return rxPreferences.getBoolean("pref_key_active_dau_new", true).asObservable();
    }

    public void setActiveDauNew(boolean enabled) {
        rxPreferences.getBoolean("pref_key_active_dau_new", true).set(enabled);
    }

    public Observable<Boolean> observeUserAgreementAgreed() {
        return rxPreferences.getBoolean("pref_key_user_agreement_agreed", false).asObservable();
    }

    public void setUserAgreementAgreed(boolean enabled) {
        rxPreferences.getBoolean("pref_key_user_agreement_agreed", false).set(enabled);
    }
}
