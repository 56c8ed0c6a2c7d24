/*
 * Hosts the connect and tools tabs, swapping the matching fragment into the content container and
 * keeping the tab labels checked to match. onCreate first sends users who have not accepted the
 * agreement to onboarding. It then picks the start tab from saved state or from the launching
 * intent. Later changes come from tab clicks, gated by started and stopped signals on
 * startedSubject, or from a new intent. currentTab is the state that updateTabSelection,
 * showFragment and onSaveInstanceState all read, and runRadar is a one-shot flag consumed by the
 * first connect fragment built.
 */
package com.gardatra.wificonnector.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.connect.ConnectFragment;
import com.gardatra.wificonnector.ui.onboarding.OnboardingActivity;
import com.gardatra.wificonnector.ui.tools.ToolsFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Observable;

public class MainActivity extends ToolbarActivity {
    static {
        // Enables AppCompat's handling of vector drawables referenced from resources; being
        // static, it runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Implemented by the fragment in the content container to intercept back presses;
     * onBackPressed asks it before falling back to the default behaviour.
     */
    public interface BackPressHandler {
        /**
         * @return {@code true} if pressing back has been consumed.
         * {@code false} if Activity needs to handle the event itself
         */
        boolean handleBackPress();
    }

    /**
     * Bundle key under which currentTab survives recreation.
     */
    private static final String STATE_KEY_CURRENT_TAB_ID = "STATE_KEY_CURRENT_TAB_ID";
    /**
     * Intent extra carrying a tab view id. onCreate defaults it to the connect tab, while
     * onNewIntent reads a missing value as -1 and ignores it.
     */
    private static final String EXTRA_TAB = "EXTRA_TAB";
    /**
     * Intent extra asking the first connect fragment to run its radar; when absent, it counts as
     * true.
     */
    private static final String EXTRA_RUN_RADAR = "EXTRA_RUN_RADAR";

    // Tab selection
    private int currentTab = R.id.navigation_connect;

    private CheckedTextView connectItem;
    private CheckedTextView toolsItem;
    private ViewGroup connectTab;
    private ViewGroup toolsTab;
    /**
     * One-shot flag: showFragment passes it to the next ConnectFragment and then clears it, so
     * only the first connect tab shown after a fresh launch can receive true.
     */
    private boolean runRadar;

    /**
     * Receives true from onStart and false from onStop, opening and closing the valve on the tab
     * click stream.
     */
    private PublishProcessor<Boolean> startedSubject = PublishProcessor.create();

    private CompositeDisposable disposables = new CompositeDisposable();
    private View.OnClickListener tabClickListener = (view) -> selectTab(view.getId());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // blockingFirst waits on the main thread for the stored agreement flag. When it is false
        // the activity finishes before setContentView, so none of the view fields are assigned.
        if (!PreferenceStore.getInstance().observeUserAgreementAgreed().blockingFirst()) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        connectTab = findViewById(R.id.navigation_connect);
        toolsTab = findViewById(R.id.navigation_tools);
        connectItem = findViewById(R.id.navigation_item_connect);
        toolsItem = findViewById(R.id.navigation_item_tools);

        connectTab.setOnClickListener(tabClickListener);
        toolsTab.setOnClickListener(tabClickListener);
        // Tab clicks are only handled while the activity is started
        disposables.add(Observable.merge(com.jakewharton.rxbinding2.view.RxView.clicks(connectTab)
                        .map((click) -> connectTab.getId()),
                com.jakewharton.rxbinding2.view.RxView.clicks(toolsTab)
                        .map((click) -> toolsTab.getId()))
                        .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(startedSubject, false, 1))
                        .subscribe((tab) -> selectTab(tab)));

        // Setup tab icon color
        setTabIcon(connectItem, R.drawable.ic_wifi_signal_24dp);
        setTabIcon(toolsItem, R.drawable.ic_wifi_tools_24dp);

        // A restored instance keeps the tab it was showing; a fresh launch uses the intent's tab
        // and defaults to connect.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(STATE_KEY_CURRENT_TAB_ID);
        } else {
            currentTab = getIntent().getIntExtra(EXTRA_TAB, R.id.navigation_connect);
        }

        // Radar runs only on a fresh launch that starts on the connect tab and was not told
        // otherwise; for example, EXTRA_TAB set to tools gives false even when EXTRA_RUN_RADAR is
        // true. After recreation it stays false, so the radar is not restarted.
        if (savedInstanceState != null) {
            runRadar = false;
        } else {
            runRadar = getIntent().getBooleanExtra(EXTRA_RUN_RADAR, true)
                    && currentTab == R.id.navigation_connect;
        }

        // On recreation the fragment manager restores the previous fragment itself, so a new one
        // is added only on a fresh launch. The tab checks still need refreshing in both cases.
        if (savedInstanceState == null) {
            showFragment(currentTab);
        }
        updateTabSelection();

        // Entry events are logged once per fresh launch, not again on recreation.
        if (savedInstanceState == null) {
            if(currentTab == R.id.navigation_tools) {
                AnalyticsTracker.getInstance(MainActivity.this).logEvent("tools_enter_from_all");
            }else if(currentTab == R.id.navigation_connect) {
                AnalyticsTracker.getInstance(MainActivity.this).logEvent("connect_enter_from_all");
            }
        }
    }

    /**
     * Puts a tinted copy of the vector icon at the start of the tab label, or leaves the label
     * without an icon when the resource cannot be loaded.
     */
    private void setTabIcon(CheckedTextView view, @DrawableRes int drawableRes) {
        Drawable originalDrawable  = VectorDrawableCompat.create(getResources(),
                drawableRes, getTheme());

        //avoid NPE
        if(originalDrawable == null) {
            return;
        }

        // Taking the label's colour state list makes the icon change colour under the same states
        // as the text, such as checked.
        ColorStateList iconTint = view.getTextColors();

        Drawable.ConstantState constantState = originalDrawable.getConstantState();
        // A fresh drawable from the constant state, together with mutate below, keeps the tint
        // from spreading to other users of the same resource.
        Drawable newDrawable = constantState != null ? constantState.newDrawable() : originalDrawable;

        Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(newDrawable).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, iconTint);
        // Compound drawables are drawn at their bounds, so the intrinsic size is set before
        // attaching.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        TextViewCompat.setCompoundDrawablesRelative(view, drawable, null, null, null);
    }

    private void updateTabSelection() {
        // One item is checked when currentTab matches either tab id; any other value leaves both
        // unchecked.
        connectItem.setChecked(currentTab == R.id.navigation_connect);
        toolsItem.setChecked(currentTab == R.id.navigation_tools);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY_CURRENT_TAB_ID, currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedSubject.onNext(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the valve, so tab clicks are not acted on while the activity is stopped.
        startedSubject.onNext(false);
    }

    @Override
    public void onBackPressed() {
        // Gives the fragment now in the content container the first chance to consume back; the
        // instanceof check also rules out null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof BackPressHandler) {
            if (((BackPressHandler) fragment).handleBackPress()) {
                // Consumed. Ignore
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 marks an intent without a tab extra, which leaves the current tab alone.
        int tab = intent.getIntExtra(EXTRA_TAB, -1);
        if (tab != -1) {
            selectTab(tab);
        }
    }

    /**
     * Selecting the tab already shown does nothing, so repeated clicks neither rebuild the
     * fragment nor log twice.
     */
    private void selectTab(int tab) {
        if (currentTab == tab) {
            // Tab already selected
            return;
        }
        currentTab = tab;
        updateTabSelection();
        showFragment(currentTab);

        // Each switch logs the general entry event, which onCreate also logs on launch, plus an
        // event specific to tab switches.
        if(currentTab == R.id.navigation_tools) {
            AnalyticsTracker.getInstance(MainActivity.this).logEvent("tools_enter_from_all");
            AnalyticsTracker.getInstance(MainActivity.this).logEvent("tools_enter_from_tabs");
        }else if(currentTab == R.id.navigation_connect) {
            AnalyticsTracker.getInstance(MainActivity.this).logEvent("connect_enter_from_all");
            AnalyticsTracker.getInstance(MainActivity.this).logEvent("connect_enter_from_tabs");
        }
    }

    /**
     * Replaces whatever is in R.id.content with a new fragment for the tab; an unknown id changes
     * nothing.
     */
    private void showFragment(int tab) {
        switch (tab) {
            case R.id.navigation_connect:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, ConnectFragment.newInstance(runRadar))
                        .commit();
                // Cleared after first use, so a later switch back to connect builds a fragment
                // with the radar off.
                runRadar = false;
                break;
            case R.id.navigation_tools:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new ToolsFragment())
                        .commit();
                break;
            default:
                break;
        }
    }
}
