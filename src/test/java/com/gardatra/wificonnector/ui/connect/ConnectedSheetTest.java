/*
 * Covers the bottom sheet that opens after connecting to a network: its site tiles, speed test,
 * share and disconnect actions. It also checks that only one launcher shortcut is made across
 * reopenings, and that a scan no longer listing the network leaves the sheet's placeholder in
 * place. Two smaller tests drive ConnectItemAnimator directly on SiteListAdapter rows. They check
 * that animations started while others are still running all finish, and that ending animations
 * before they begin still leaves rows fully opaque.
 */
package com.gardatra.wificonnector.ui.connect;

import static com.gardatra.wificonnector.ui.UiSteps.handles;
import static com.gardatra.wificonnector.ui.connect.ConnectScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.SeparatorItem;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConnectedSheetTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Searches only attached tiles for a site_name label equal to the given name and fails with
     * that name if none is found.
     */
    private static View tile(RecyclerView sheet, String name) {
        for (int i = 0; i < sheet.getChildCount(); i++) {
            TextView title = sheet.getChildAt(i).findViewById(R.id.site_name);
            if (title != null && name.contentEquals(title.getText())) return sheet.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    /**
     * Counts every launcher install-shortcut broadcast sent since the test began, so the count is
     * cumulative, not per step.
     */
    private static long shortcuts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    /**
     * Waits for a launch and then removes it from the queue, so the next call only sees activities
     * started after this one.
     */
    private static Intent started() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Job 6: the connected sheet's disconnect, speed test, share and site tiles; one main shortcut. */
    @Test
    public void connectedSheet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        wifi().addNetwork(home);
        MainActivity main = start(true, scan("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40));
        await(() -> rows(main).contains("Home"));
        row(main, "Home").performClick();
        RecyclerView sheet = main.findViewById(R.id.connected_sheet_list);
        // The sheet's state is read through its BottomSheetBehavior and polled, because expanding
        // and hiding happen over several frames.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
        await(() -> sheet.findViewById(R.id.disconnect) != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("Home", ((TextView) sheet.findViewById(R.id.connected_title)).getText().toString());
        // The first connection from this screen makes exactly one shortcut; the same count is
        // checked again after the sheet is reopened.
        assertEquals(1, shortcuts());

        tile(sheet, "Google").performClick();
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://google.com", web.getDataString());
        // With a package registered for this launcher intent, the video tile is expected to start
        // that package rather than a web page.
        handles(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"),
                "com.google.android.youtube");
        tile(sheet, "Youtube").performClick();
        assertEquals("com.google.android.youtube", started().getComponent().getPackageName());
        sheet.findViewById(R.id.speed_test).performClick();
        assertEquals(SpeedTestActivity.class.getName(), started().getComponent().getClassName());
        // A handler for multi-file sends is registered first so that the share action has
        // something to start.
        handles(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream"), "com.example.share");
        sheet.findViewById(R.id.text_share).performClick();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started().getAction());

        // Back hides the sheet; the connected row opens it again, and no second shortcut is made
        main.onBackPressed();
        // Back hides the sheet rather than leaving the activity.
        await(() -> behavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
        row(main, "Home").performClick();
        await(() -> behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(1, shortcuts());

        sheet.findViewById(R.id.disconnect).performClick();
        // Disconnecting both clears the network id to -1 and hides the sheet; the test waits for
        // both in the same poll.
        await(() -> wifi().getConnectionInfo().getNetworkId() == -1 && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN);

        // Joined again, the sheet opens with its placeholder; a scan that no longer lists the
        // network before the sites come leaves the placeholder there.
        row(main, "Home").performClick();
        // The state image is the placeholder row shown before the site tiles arrive.
        await(() -> sheet.findViewById(R.id.connected_state_image) != null);
        shadowOf(wifi()).setScanResults(Collections.emptyList());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Two seconds of looper time give the empty scan time to reach the sheet before its item
        // count is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One item means only the placeholder remains; no site tiles were added and the
        // placeholder was not removed.
        assertEquals(1, sheet.getAdapter().getItemCount());
    }

    private static void frames(int ms) {
        // Advances the clock in 16 ms frames, rounding up, so frames(100) runs 7 frames, or 112
        // ms.
        for (int t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** A second batch of rows comes while the first still animates in; all end in place. */
    @Test
    public void rowsAddedWhileOthersAnimateInAllEndInPlace() {
        // With the choreographer paused, each 16 ms of clock time runs one frame. Without it, the
        // animations would run to the end at once and could not overlap.
        ShadowChoreographer.setPaused(true); // a frame each 16 ms of the clock, not all at once
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list, new FrameLayout.LayoutParams(600, 1200));
        List<Object> items = new ArrayList<>();
        // No listener is given because nothing in this test is tapped.
        SiteListAdapter adapter = new SiteListAdapter(null);
        adapter.setItems(items);
        ConnectItemAnimator animator = new ConnectItemAnimator();
        list.setLayoutManager(new GridLayoutManager(activity, 1));
        list.setAdapter(adapter);
        list.setItemAnimator(animator);
        frames(100);

        items.add(SeparatorItem.create());
        adapter.notifyItemInserted(0);
        // 450 ms gives 29 frames (464 ms), after which the second insert is expected to arrive
        // while the first row is still animating.
        frames(450);
        items.add(EmptyStateItem.create());
        adapter.notifyItemInserted(1);
        // 1000 ms gives 63 frames (1008 ms) for both animations to end.
        frames(1000);

        assertFalse(animator.isRunning());
        for (int i = 0; i < list.getChildCount(); i++) {
            // A zero tolerance means every row must end at exactly full alpha, not merely close to
            // it.
            assertEquals(1f, list.getChildAt(i).getAlpha(), 0f);
        }
    }

    /** Animations ended in the frame that queued them, before they start: the rows are finished. */
    @Test
    public void additionsEndedBeforeTheyStartAreFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View picture = new FrameLayout(activity);
        activity.setContentView(picture);
        ConnectItemAnimator animator = new ConnectItemAnimator();
        // The holder wraps a bare FrameLayout that is not attached to any RecyclerView, so only
        // the animator's own bookkeeping decides the outcome.
        animator.animateAdd(new SiteListAdapter.ConnectedStateViewHolder(picture));
        animator.runPendingAnimations();
        // End is called right after the pending animations are queued, before any frame runs,
        // which is the case the test name describes.
        animator.endAnimations();

        assertFalse(animator.isRunning());
        assertEquals(1f, picture.getAlpha(), 0f);
    }
}
