/*
 * Checks which listener callback the status row's button calls for each combination of location,
 * permission and Wi-Fi flags. Each call builds a fresh activity and list around the same adapter
 * and records the callback it fires. The expected call list shows that the button acts on the
 * first condition that is missing.
 */
package com.gardatra.wificonnector.ui.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.connect.state.ConnectState;
import com.gardatra.wificonnector.ui.items.ConnectStateItem;
import com.gardatra.wificonnector.ui.items.WifiItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiListAdapterTest {
    /**
     * Callbacks are appended in the order they fire, so the final assertion checks both which
     * callbacks fired and their order.
     */
    private final List<String> calls = new ArrayList<>();
    private final WifiListAdapter adapter = new WifiListAdapter(new WifiListAdapter.WifiListListener() {
        @Override public void onWifiClick(WifiItem item) { calls.add("click"); }
        @Override public void onWifiEnableRequested() { calls.add("wifi"); }
        @Override public void onPermissionRequested() { calls.add("permission"); }
        @Override public void onLocationRequested() { calls.add("location"); }
        @Override public void onWifiLongClick(WifiItem item) { calls.add("long"); }
        @Override public void onSpeedTestRequested() { calls.add("speed"); }
    });

    /** Lays out a list holding the one status row for these flags and returns the row's button. */
    private Button statusButton(boolean location, boolean permission, boolean wifi) {
        // The third ConnectState flag is always false in these cases.
        adapter.setItems(Collections.singletonList(
                ConnectStateItem.create(ConnectState.create(location, permission, false, wifi))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Running the main looper lets the RecyclerView lay out, so child 0 exists before its
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0).findViewById(R.id.wifi_state_button);
    }

    @Test
    public void statusRowActsOnTheFirstMissingCondition() {
        Button button = statusButton(false, false, false);
        // With everything off, the button reads Grant, and its click should be reported as the
        // permission callback.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_grant), button.getText());
        button.performClick();
        // With permission granted but Wi-Fi and location off, Wi-Fi is the first missing
        // condition.
        statusButton(false, true, false).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // With only location missing, the click should request location.
        statusButton(false, true, true).performClick();
        // Everything on and nothing in range: "Try again" does nothing.
        statusButton(true, true, true).performClick();
        // Four clicks produce three calls: permission is checked before Wi-Fi, Wi-Fi before
        // location, and with all three on the click adds nothing.
        assertEquals(Arrays.asList("permission", "wifi", "location"), calls);
    }
}
