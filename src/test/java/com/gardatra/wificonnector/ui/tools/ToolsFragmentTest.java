package com.gardatra.wificonnector.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.gardatra.core.sdk.api.BaseApi;
import com.gardatra.core.sdk.api.WifiApi;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.settings.SettingsActivity;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.robinhood.ticker.TickerView;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {
    static ResolveInfo activity(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /** Clicks the row and returns the class (or action) of the screen it opened. */
    private static String clicked(RecyclerView list, int position) throws InterruptedException {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started == null ? null : started.getComponent() == null ? started.getAction()
                : started.getComponent().getClassName();
    }

    @Test
    public void toolsOpenTheirScreensSitesOpenAppOrWebAndTheTickerCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"),
                activity("com.google.android.youtube"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("application/octet-stream"), activity("com.example.share"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("EXTRA_TAB", R.id.navigation_tools)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = main.findViewById(R.id.rv);
        assertEquals(SpeedTestActivity.class.getName(), clicked(tools, 0));
        assertEquals(SettingsActivity.class.getName(), clicked(tools, 2));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, clicked(tools, 1));
        assertTrue(FirebaseAnalytics.loggedEvents().contains("share_app_from_tools"));

        RecyclerView sites = tools.findViewById(R.id.sites_list);
        assertEquals(null, clicked(sites, 0));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(WebViewActivity.class.getName(), clicked(sites, 1));
        assertEquals("com.google.android.youtube.Main", clicked(sites, 2));

        long[] token = new long[1];
        WifiApi.computeToken(new BaseApi.Callback<Long>() {
            @Override public void onSuccess(Long result) { token[0] = result; }
            @Override public void onError(Exception e) { }
        });
        TickerView ticker = main.findViewById(R.id.text_header_title);
        for (int i = 0; i < 100 && ticker.getText().equals("0"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(NumberFormat.getNumberInstance(Locale.US).format(token[0]), ticker.getText());
    }
}
