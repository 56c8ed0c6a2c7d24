package com.gardatra.wificonnector.ui;

import android.support.v7.app.c_2;
import android.support.v7.widget.Toolbar;

/**
 * <strong>convenience class for the setup of the {@link Toolbar}</strong>
 */
public class ToolbarActivity extends c_2 {
    /**
     * Extra setup runs only when the base call leaves a non-null bar.
     */
    @Override
    public void a(Toolbar toolbar) {
        super.a(toolbar);
        android.support.v7.app.a_2 actionBar = h();
        if (actionBar != null) {
            actionBar.a(true);
        }
    }
}
