/*
 * Opens the main screen on its tools tab and checks where each entry leads. Tool rows open their
 * activities or a share. Site rows open the site's app when a launcher for it resolves, the in-app
 * web view on the site's address otherwise, and a toast alone when the app a row expects is
 * missing. It ends by computing the token the header ticker counts up to and checking the ticker's
 * text against it in US number format.
 */
package com.gardatra.wificonnector.ui.tools;

import static com.gardatra.wificonnector.ui.UiSteps.await;
import static com.gardatra.wificonnector.ui.UiSteps.handles;
import static com.gardatra.wificonnector.ui.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {
    /**
     * Gives the class name of the component the tapped row starts. An intent without a component
     * makes this throw, failing the test.
     */
    private static String opened(RecyclerView list, String text) throws InterruptedException {
        return tap(list, text).getComponent().getClassName();
    }

    @Test
    public void toolsOpenTheirScreensSitesOpenAppOrWebAndTheTickerCounts() throws Exception {
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        // Makes a launcher activity of that package resolvable, so that site's row opens the app
        // instead of the web view.
        handles(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.google.android.youtube"), "com.google.android.youtube");
        handles(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream"), "com.example.share");
        // The extra selects the tools tab at start, so the list with id rv is the tools list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("EXTRA_TAB", R.id.navigation_tools)).setup().get();
        RecyclerView tools = main.findViewById(R.id.rv);
        // Rows bind after setup; waits until at least one exists before tapping.
        await(() -> tools.getChildCount() > 0 ? tools : null);
        assertEquals(SpeedTestActivity.class.getName(), opened(tools, "Speed test"));
        assertEquals(SettingsActivity.class.getName(), opened(tools, "Settings"));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, tap(tools, "Share app").getAction());
        assertTrue(FirebaseAnalytics.loggedEvents().contains("share_app_from_tools"));

        // The sites list sits inside the tools list, so it is looked up from there.
        RecyclerView sites = tools.findViewById(R.id.sites_list);
        // No app resolves for this row, so nothing starts and a toast names the missing app.
        assertNull(tap(sites, "WhatsApp"));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        // This row falls back to the in-app web view, carrying the https address as its data.
        Intent web = tap(sites, "Facebook");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://facebook.com", web.getDataString());
        // The launcher handler registered at the start is the activity this row opens.
        assertEquals("com.google.android.youtube.Main", opened(sites, "Youtube"));

        // A one-element array lets the anonymous callback write the token back; the error path
        // leaves it at 0.
        long[] token = new long[1];
        WifiApi.computeToken(new BaseApi.Callback<Long>() {
            @Override public void onSuccess(Long result) { token[0] = result; }
            @Override public void onError(Exception e) { }
        });
        TickerView ticker = main.findViewById(R.id.text_header_title);
        // Waits until the ticker has left its starting text 0.
        await(() -> ticker.getText().equals("0") ? null : ticker);
        // The ticker groups digits US-style, for example 1234567 as 1,234,567.
        assertEquals(NumberFormat.getNumberInstance(Locale.US).format(token[0]), ticker.getText());
    }
}
