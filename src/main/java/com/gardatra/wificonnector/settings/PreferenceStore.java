package com.gardatra.wificonnector.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.a.a.a.e;
import com.gardatra.wificonnector.WifiApplication;

import io.reactivex.i_2;

public class PreferenceStore {

    @SuppressLint("StaticFieldLeak")
    private static final PreferenceStore instance = new PreferenceStore();

    private Context context;
    private SharedPreferences preferences;
    private e rxPreferences;

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Runs while the class loads, through the static field. WifiApplication.getInstance() must
     * already return the application before the store is first used.
     */
    private PreferenceStore() {
        this.context = WifiApplication.getInstance();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.rxPreferences = e.a(preferences);
    }

    public i_2<Boolean> observeWifiMonitor() {
        // Only the wifi monitor and the two DAU flags default to true; every other flag defaults
        // to false.
        return rxPreferences.a("pref_key_wifi_monitor", true).a();
    }

    public i_2<Boolean> observeSpeedTestShortcutCreated() {
        return rxPreferences.a("pref_key_speed_test_shortcut_created", false).a();
    }

    public void setSpeedTestShortcutCreated(boolean enabled) {
        // Each observe and set pair repeats its key and default. Both strings must stay identical,
        // or the setter writes a value the observer never reads.
        rxPreferences.a("pref_key_speed_test_shortcut_created", false).a(enabled);
    }

    public i_2<Boolean> observeMainShortcutCreated() {
        return rxPreferences.a("pref_key_main_shortcut_created", false).a();
    }

    public void setMainShortcutCreated(boolean enabled) {
        rxPreferences.a("pref_key_main_shortcut_created", false).a(enabled);
    }

    public i_2<Boolean> observeDauNew() {
        return rxPreferences.a("pref_key_dau_new", true).a();
    }

    public void setDauNew(boolean enabled) {
        rxPreferences.a("pref_key_dau_new", true).a(enabled);
    }

    public i_2<Boolean> observeActiveDauNew() {
        return rxPreferences.a("pref_key_active_dau_new", true).a();
    }

    public void setActiveDauNew(boolean enabled) {
        rxPreferences.a("pref_key_active_dau_new", true).a(enabled);
    }

    public i_2<Boolean> observeUserAgreementAgreed() {
        return rxPreferences.a("pref_key_user_agreement_agreed", false).a();
    }

    public void setUserAgreementAgreed(boolean enabled) {
        rxPreferences.a("pref_key_user_agreement_agreed", false).a(enabled);
    }
}
