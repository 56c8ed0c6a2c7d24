/*
 * Builds the settings list from the preference XML and restyles its RecyclerView. Default dividers
 * are switched off, and one item decoration both reserves space and paints gap strips, row
 * backgrounds and the screen background. Three preferences are wired to actions: the store
 * listing, a feedback form, and sharing the APK when that preference exists. onStart() writes the
 * installed version into the update preference's summary each time the screen becomes visible.
 */
package com.gardatra.wificonnector.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.util.ApkSharer;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Settings screen built from R.xml.preference. An item decoration paints shadow gaps between rows,
 * and the subscriptions it starts are held in disposables, which onDestroy() passes to disposables.clear().
 */
public class MainSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Collects the wifi-monitor subscription from onCreate() and one more subscription per share
     * click, so holding several entries at once is normal.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static MainSettingsFragment newInstance() {
        return new MainSettingsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No subscribeOn or observeOn is applied, so the callback runs on whatever thread the
        // store emits on; only a false value logs an event, and true values are ignored.
        disposables.add(PreferenceStore.getInstance().observeWifiMonitor()
                .subscribe(enabled -> {
                    if (!enabled) {
                        AnalyticsTracker.getInstance(getContext()).logEvent("wifi_monitor_notification_disable_click");
                    }
                })
        );
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default dividers are zeroed so the decoration's gap strips are the only separators
        // between rows.
        setDividerHeight(0);
        // mutate() gives this drawable its own state, so the color filter below does not tint
        // other uses of the same resource.
        final Drawable gap = ContextCompat.getDrawable(getContext(), R.drawable.bg_gap).mutate();
        // MULTIPLY with opaque black turns every color channel black while keeping the drawable's
        // alpha, so the gap image is drawn as a shadow.
        gap.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        final Drawable gapBottom = ContextCompat.getDrawable(getContext(), R.drawable.bg_gap_bottom).mutate();
        gapBottom.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        final ColorDrawable background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorBackground));
        final ColorDrawable rowBackground = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorRowBackground));
        // One pixel value drives both the offsets reserved in getItemOffsets() and the strips
        // drawn in onDraw(); the two must agree or strips overlap rows or leave holes.
        final int gapHeight = getResources().getDimensionPixelOffset(R.dimen.gap_height);
        // Paints a gap above each inner row and below the last row, then the row backgrounds
        getListView().addItemDecoration(new RecyclerView.ItemDecoration() {
            // Reused for every child on every frame; each use sets all four edges first.
            Rect tmpRect = new Rect();

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                // Each painted area is clipped out with DIFFERENCE as the loop goes, so the
                // full-size background fill at the end only reaches pixels no row or strip
                // covered; restore() drops those clips afterward.
                canvas.save();
                final RecyclerView.Adapter adapter = parent.getAdapter();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildViewHolder(child).getAdapterPosition();
                    // Mirrors getItemOffsets(): ViewGroup children and the first row get no strip
                    // above, the last row gets one below, and any other row gets one above. With
                    // five items, non-ViewGroup rows at positions 1 to 3 get a top strip and
                    // position 4 a bottom strip.
                    if (child instanceof ViewGroup || position == 0 || position == adapter.getItemCount() - 1) {
                        if (position == adapter.getItemCount() - 1) {
                            tmpRect.set(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + gapHeight);
                            background.setBounds(tmpRect);
                            background.draw(canvas);
                            gapBottom.setBounds(tmpRect);
                            gapBottom.draw(canvas);
                            canvas.clipRect(tmpRect, Region.Op.DIFFERENCE);
                        }
                    } else {
                        // The strip fills the gapHeight pixels reserved above the child's top
                        // edge.
                        tmpRect.set(child.getLeft(), child.getTop() - gapHeight, child.getRight(), child.getTop());
                        background.setBounds(tmpRect);
                        background.draw(canvas);
                        gap.setBounds(tmpRect);
                        gap.draw(canvas);
                        canvas.clipRect(tmpRect, Region.Op.DIFFERENCE);
                    }

                    // Decorated bounds include the offsets, so this rectangle also spans the gap,
                    // but the gap is already clipped out and only the row area gets painted.
                    parent.getDecoratedBoundsWithMargins(child, tmpRect);
                    rowBackground.setBounds(tmpRect);
                    rowBackground.draw(canvas);
                    canvas.clipRect(tmpRect, Region.Op.DIFFERENCE);
                }
                background.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
                background.draw(canvas);
                canvas.restore();
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final RecyclerView.Adapter adapter = parent.getAdapter();
                final int pos = parent.getChildViewHolder(view).getAdapterPosition();
                // Top offset only for rows that onDraw() paints a strip above; a single-item list
                // is both first and last and gets only the bottom offset.
                if (!(view instanceof ViewGroup) && pos != 0 && pos != adapter.getItemCount() - 1) {
                    outRect.top = gapHeight;
                }
                if (pos == adapter.getItemCount() - 1) {
                    outRect.bottom = gapHeight;
                }
            }
        });

        // This preference and the feedback one are dereferenced directly, so their keys must exist
        // in the preference XML; only the share preference may be absent.
        Preference checkUpdate = findPreference(getString(R.string.pref_key_check_update));
        checkUpdate.setOnPreferenceClickListener(pref -> {
            openMarket(pref.getContext());
            return true;
        });

        Preference feedback = findPreference(getString(R.string.pref_key_feedback));
        feedback.setOnPreferenceClickListener(pref -> {
            openFeedbackForm(pref.getContext());
            return true;
        });

        Preference shareApk = findPreference(getString(R.string.pref_key_share_apk));
        if (shareApk != null) {
            shareApk.setOnPreferenceClickListener(pref -> {
                shareApp(getContext());
                return true;
            });
        }
    }

    // Opens the store app, falling back to the store web page
    private static void openMarket(Context context) {
        // Each intent is checked with resolveActivity() before starting, so nothing is thrown when
        // no app can handle it; if neither the store scheme nor the web page resolves, the click
        // does nothing.
        final String appPackageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens a fixed web form, and does nothing when no installed app handles the view intent.
     */
    private static void openFeedbackForm(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://feedback.example/form"));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private void shareApp(Context context) {
        // The returned disposable stays in the shared container until onDestroy(), so repeated
        // clicks add further entries.
        disposables.add(ApkSharer.shareApk(context));
    }

    @Override
    public void onStart() {
        super.onStart();
        Preference checkUpdate = findPreference(getString(R.string.pref_key_check_update));
        // Refreshed each time onStart() runs. The version name gets a "v" prefix, and it becomes "v0" if
        // the package lookup fails.
        checkUpdate.setSummary("v" + getAppVersion());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every held subscription while leaving the container usable.
        disposables.clear();
    }


    /**
     * Reads the version name of this app's own package; flags 0 requests no extra package details.
     */
    private String getAppVersion() {
        try {
            final PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            return "0";
        }
    }
}
