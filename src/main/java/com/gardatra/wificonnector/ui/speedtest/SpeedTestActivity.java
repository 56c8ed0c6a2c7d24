/*
 * Shows the speed test fragment in R.id.content and, on each creation, reads a stored flag once,
 * calling the shortcut helper and then setting the flag to true only when it is false.
 */
package com.gardatra.wificonnector.ui.speedtest;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.LaunchResolverActivity;
import com.gardatra.wificonnector.ui.ToolbarActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SpeedTestActivity extends ToolbarActivity {

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        // Added only on first creation; after recreation the fragment manager restores the
        // previous fragment, so no second instance is made.
        if (savedInstanceState == null) {
            final Fragment fragment = SpeedTestFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        // first(false) turns the stream into one value, false if it completes empty; the read runs
        // on the io scheduler and the shortcut work on the main thread.
        disposables.add(PreferenceStore.getInstance()
                .observeSpeedTestShortcutCreated()
                .first(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean created) -> {
                    if (!created) {
                        LaunchResolverActivity.createSpeedTestShortcut(getApplicationContext());
                        PreferenceStore.getInstance().setSpeedTestShortcutCreated(true);
                    }
                })
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the flag read if the activity is destroyed before it delivers.
        disposables.clear();
    }
}
