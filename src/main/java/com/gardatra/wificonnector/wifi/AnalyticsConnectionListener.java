/*
 * Turns connection-attempt callbacks into analytics events. Each attempt, association success and
 * network success logs an overall event and, for item types 0 to 3, one type-specific event. Any
 * other type value logs only the overall event, and failures and cancellations log nothing.
 */
package com.gardatra.wificonnector.wifi;

import android.content.Context;

import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;

public class AnalyticsConnectionListener implements WifiConnectionMonitor.ConnectionListener {

    Context context;

    public AnalyticsConnectionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAttempt(WifiConfigurationExtra item) {
        // Example: an attempt with type 2 logs wifi_connect_all and then
        // wifi_connect_pass_accutance; type 7 would log only wifi_connect_all.
        AnalyticsTracker.getInstance(context).logEvent("wifi_connect_all");
        if (item.type() == 0) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_open");
        } else if (item.type() == 1) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_encrypted");
        } else if (item.type() == 2) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_pass_accutance");
        } else if (item.type() == 3) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_pass_blurry");
        }
    }

    @Override
    public void onSuccess(WifiConfigurationExtra item) {
        // Called by the monitor when the attempted SSID reaches connected code 2, before any
        // captive portal result, and the attempt stays open afterwards.
        AnalyticsTracker.getInstance(context).logEvent("wifi_connect_success_all");
        if (item.type() == 0) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_success_open");
        } else if (item.type() == 1) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_success_encrypted");
        } else if (item.type() == 2) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_success_pass_accutance");
        } else if (item.type() == 3) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_success_pass_blurry");
        }
    }

    @Override
    public void onNetworkSuccess(WifiConfigurationExtra item) {
        // Called when the portal check for the attempted SSID reports no-content code 4, after
        // which the monitor drops the attempt.
        AnalyticsTracker.getInstance(context).logEvent("wifi_connect_net_success_all");
        if (item.type() == 0) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_net_success_open");
        } else if (item.type() == 1) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_net_success_encrypted");
        } else if (item.type() == 2) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_net_success_pass_accutance");
        } else if (item.type() == 3) {
            AnalyticsTracker.getInstance(context).logEvent("wifi_connect_net_success_pass_blurry");
        }
    }

    @Override
    public void onFailure(WifiConfigurationExtra item) {

    }

    @Override
    public void onCancel(WifiConfigurationExtra item) {

    }
}
