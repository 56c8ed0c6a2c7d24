package com.gardatra.wificonnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.widget.CheckedTextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.connect.ConnectFragment;
import com.gardatra.wificonnector.ui.tools.ToolsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardatra.wificonnector.ui.onboarding.OnboardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void firstRunOnboardsAndAcceptOpensMainThenNextStartGoesStraightToMain() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent onboarding = shadowOf(app).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox checkBox = pager.findViewById(R.id.page_checkbox);
        Button accept = pager.findViewById(R.id.page_button);
        checkBox.performClick();
        assertFalse(accept.isEnabled());
        checkBox.performClick();
        assertTrue(accept.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(next.isFinishing());
        assertTrue(content(next) instanceof ConnectFragment);
    }

    private static Fragment content(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void tabsSwitchTheFragmentBackGoesToTheFragmentFirstAndExtraTabSelects() {
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CheckedTextView toolsItem = activity.findViewById(R.id.navigation_item_tools);
        assertTrue(content(activity) instanceof ConnectFragment);
        activity.findViewById(R.id.navigation_tools).performClick();
        assertTrue(content(activity) instanceof ToolsFragment);
        assertTrue(toolsItem.isChecked());
        assertTrue(FirebaseAnalytics.loggedEvents().contains("tools_enter_from_tabs"));

        controller.newIntent(new Intent().putExtra("EXTRA_TAB", R.id.navigation_connect));
        ConnectFragment connect = (ConnectFragment) content(activity);
        assertFalse(toolsItem.isChecked());
        connect.setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
