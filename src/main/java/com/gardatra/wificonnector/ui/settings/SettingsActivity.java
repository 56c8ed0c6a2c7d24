/*
 * Screen that inflates the settings layout and installs its toolbar as the action bar. It places
 * the main settings fragment into the content container on first creation only.
 */
package com.gardatra.wificonnector.ui.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.ToolbarActivity;

/**
 * Hosts the settings screen under a toolbar whose back arrow closes it.
 */
public class SettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the navigation icon finishes the activity, which returns to the screen below it.
        toolbar.setNavigationOnClickListener(view -> finish());

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Uses replace rather than add, so whatever sits in the content container is swapped
            // out.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, MainSettingsFragment.newInstance())
                    .commit();
        }
    }
}
