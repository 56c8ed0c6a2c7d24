/*
 * Subclasses that install a toolbar as the action bar get the Up arrow turned on automatically.
 * When no action bar results, nothing else is changed.
 */
package com.gardatra.wificonnector.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * <strong>convenience class for the setup of the {@link Toolbar}</strong>
 */
public class ToolbarActivity extends AppCompatActivity {
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
