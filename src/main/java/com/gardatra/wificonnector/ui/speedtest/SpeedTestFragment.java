/*
 * Measures connection quality once per created view: onCreateView() binds and configures the
 * views, then starts a single ping and the measurer's download run. The download average callback
 * stores downloadSpeed, swaps the progress spinners and only then starts the upload run; the
 * upload average callback stores uploadSpeed and posts showResult(). showResult() converts
 * downloadSpeed to whole Mbps and maps it to a level from 0 to 3, which picks the verdict text,
 * the dot type and whether the share row or the try-another button appears. uploadSpeed and
 * downloadSpeed are the only state carried from the measurement callbacks to the result screen.
 */
package com.gardatra.wificonnector.ui.speedtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.transition.TransitionManager;
import android.support.transition.AutoTransition;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gardatra.sdk.core.wifi.SessionStore;
import com.gardatra.netspeed.NetworkSpeedMeasurer;
import com.gardatra.core.net.units.SpeedConverter;
import com.gardatra.util.DataSizeFormatter;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.wifi.PopularSites;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.widget.DashBoardView;
import com.gardatra.wificonnector.ui.widget.DotView;
import com.gardatra.wificonnector.ui.widget.ProgressDrawable;
import com.gardatra.wificonnector.util.ApkSharer;
import com.gardatra.wificonnector.util.PingUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import logging.core.ErrorLogger;

/**
 * Runs latency pings alongside a download measurement followed by an upload measurement, then
 * slides from the test layout to the result layout. View-bound work is torn down in onDestroyView(), and
 * fragmentDisposables in onDestroy().
 */
public class SpeedTestFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.dashBoardView)
    DashBoardView dashBoardView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_container)
    ViewGroup toolbarContainer;
    @BindView(R.id.btn_stop)
    Button btnStop;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.summary)
    TextView summary;
    @BindView(R.id.testing_result_title)
    TextView resultDownloadTitle;
    @BindView(R.id.testing_result_summary)
    TextView resultDownloadSummary;
    @BindView(R.id.file_transfer_title)
    TextView resultUploadTitle;
    @BindView(R.id.file_transfer_summary)
    TextView resultUploadSummary;
    @BindView(R.id.result_download_speed)
    View resultDownload;
    @BindView(R.id.testing_result_level)
    DotView resultDownloadLevel;
    @BindView(R.id.unit_download_speed)
    TextView downloadSpeedUnit;
    @BindView(R.id.value_download_speed)
    TextView downloadSpeedValue;
    @BindView(R.id.progress_download_speed)
    ImageView downloadSpeedProgress;
    @BindView(R.id.result_upload_speed)
    View resultUpload;
    @BindView(R.id.unit_upload_speed)
    TextView uploadSpeedUnit;
    @BindView(R.id.value_upload_speed)
    TextView uploadSpeedValue;
    @BindView(R.id.progress_upload_speed)
    ImageView uploadSpeedProgress;
    @BindView(R.id.progress_latency)
    ImageView latencySpeedProgress;
    @BindView(R.id.value_network_latency)
    TextView latencyValue;
    @BindView(R.id.unit_network_latency)
    TextView latencyUnit;
    @BindView(R.id.result_latency)
    View resultLatency;
    @BindView(R.id.share_button)
    Button shareButton;
    @BindView(R.id.try_other_button)
    Button tryAnotherButton;
    @BindView(R.id.share_icon)
    ImageView shareIcon;
    @BindView(R.id.share_row)
    View shareRow;
    @BindView(R.id.view_test)
    View viewTest;
    @BindView(R.id.view_result)
    View viewResult;

    /**
     * Held as fields so the same Runnable instances can later be passed to removeCallbacks().
     */
    private Runnable showResultTask = () -> showResult();
    private Runnable showShareRowTask = () -> showShareRow();


    /**
     * Upload runs 10000 ms and download 2000 ms longer, 12000 ms; testTimeoutMs copies the upload
     * length.
     */
    final int uploadDurationMs = 10000; // 毫秒
    /**
     * Also the latency value shown when the ping fails.
     */
    final int latencyIntervalMs = 1000; // 毫秒
    final int downloadDurationMs = (uploadDurationMs + 2000); // 毫秒
    final int testTimeoutMs = uploadDurationMs;   // 毫秒
    final int refreshDelayMs = 300; // 毫秒
    /**
     * A 33 ms interval gives about 30 speed refreshes per second.
     */
    final int updateIntervalMs = 33; // 毫秒
    final int progressIntervalMs = 33; // 毫秒

    /**
     * One measurer per fragment instance, so a recreated view reuses it after onDestroyView() has
     * stopped it.
     */
    final NetworkSpeedMeasurer speedTester = new NetworkSpeedMeasurer();
    private CompositeDisposable fragmentDisposables = new CompositeDisposable();
    /**
     * Cleared rather than disposed in onDestroyView(), so it still accepts the subscriptions of a
     * later view.
     */
    private CompositeDisposable latencyDisposables = new CompositeDisposable();

    public SpeedTestFragment() {
    }

    public static SpeedTestFragment newInstance() {
        return new SpeedTestFragment();
    }

    // Measures the download speed first, then the upload speed
    private void startSpeedTest() {
        // The upload run is started only from the download's onAverageSpeed(), so the two never
        // overlap; if no download average arrives, neither the upload nor the result screen
        // follows.
        speedTester.startDownload(downloadDurationMs, updateIntervalMs, new NetworkSpeedMeasurer.SpeedCallback() {

            @Override
            public void onSpeedRefresh(long speed) {
                // The formatter's array is read as value text at index 0 and unit text at index 1;
                // here it only feeds the log line.
                String[] unit = DataSizeFormatter.formatBytes(speed, false);
                // The cast applies to speed before the multiply. The dashboard gets eight times
                // the value, e.g. 125000 → 1000000.
                dashBoardView.setSpeed((int) speed * 8);
                ErrorLogger.log("download refreshCurrentSpeed: " + unit[0] + unit[1]);
            }

            @Override
            public void onAverageSpeed(long result) {
                // Kept for showResult() and for the timing stored at the end of the upload.
                downloadSpeed = result;
                String[] unit = DataSizeFormatter.formatBytes(result, false);
                downloadSpeedValue.setText(unit[0]);
                downloadSpeedUnit.setText(unit[1]);
                // Switches the dashboard label and the spinners from the download stage to the
                // upload stage.
                dashBoardView.setText(getString(R.string.msg_speed_test_testing_upload));
                ((ProgressDrawable) downloadSpeedProgress.getDrawable()).stop();
                ((ProgressDrawable) uploadSpeedProgress.getDrawable()).start();

                // Animates the reveal of the download result inside its parent; the spinner uses
                // INVISIBLE, so its space stays reserved.
                TransitionManager.beginDelayedTransition((ViewGroup) resultDownload.getParent());
                resultDownload.setVisibility(View.VISIBLE);
                downloadSpeedProgress.setVisibility(View.INVISIBLE);

                // Refreshes every progressIntervalMs, also 33 ms.
                speedTester.startUpload(uploadDurationMs, progressIntervalMs, new NetworkSpeedMeasurer.SpeedCallback() {
                    @Override
                    public void onSpeedRefresh(long speed) {
                        String[] unit = DataSizeFormatter.formatBytes(speed, false);
                        dashBoardView.setSpeed((int) speed * 8);
                        ErrorLogger.log("upload refreshCurrentSpeed: " + unit[0] + unit[1]);
                    }

                    @Override
                    public void onAverageSpeed(long result) {
                        String[] unit = DataSizeFormatter.formatBytes(   result, false);
                        // Read by showResult() once the posted delay has passed.
                        uploadSpeed = result;
                        uploadSpeedValue.setText(unit[0]);
                        uploadSpeedUnit.setText(unit[1]);

                        ((ProgressDrawable) uploadSpeedProgress.getDrawable()).stop();
                        TransitionManager.beginDelayedTransition((ViewGroup) resultUpload.getParent());
                        resultUpload.setVisibility(View.VISIBLE);
                        uploadSpeedProgress.setVisibility(View.INVISIBLE);

                        dashBoardView.setText(getString(R.string.msg_speed_test_finishing));
                        // The result appears 2000 ms later. onDestroyView() removes this task, so it cannot
                        // run after the views are unbound.
                        viewTest.postDelayed(showResultTask, 2000);

                        // The download speed, not the upload, is stored against the current
                        // session id, and nothing is stored when the id is null.
                        final String sessionId = SessionStore.getInstance().getSession().getSessionId();
                        if (sessionId != null) {
                            PopularSites.getInstance().putTiming(sessionId, downloadSpeed);
                        }
                    }

                    @Override
                    public void onResult(boolean success) {
                        // Only logs; neither run acts on the success flag, so moving on depends
                        // solely on onAverageSpeed().
                        ErrorLogger.log("upload onFinish: " + success);
                    }
                });
            }

            @Override
            public void onResult(boolean success) {
                ErrorLogger.log("download onFinish: " + success);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged only on first creation, not when the fragment is restored from saved state.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance(getContext()).logEvent("speed_test_enter_from_all");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        // Binding must come before any @BindView field is touched. onDestroyView() unbinds.
        unbinder = ButterKnife.bind(this, view);
        toolbar.setTitle(R.string.title_speed_test);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        // Up goes to the parent activity: when the up intent needs a new task or this activity is
        // the task root, a fresh back stack ending in the parent is started; otherwise navigation
        // returns up within the current task.
        toolbar.setNavigationOnClickListener(v -> {
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent) || getActivity().isTaskRoot()) {
                TaskStackBuilder.create(getActivity())
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(getActivity(), upIntent);
            }
        });
        btnStop.setOnClickListener(v -> {
            // Finishing the activity also tears down this view, which stops the measurer in
            // onDestroyView().
            getActivity().finish();
        });

        dashBoardView.setText(getString(R.string.msg_speed_test_testing_download));
        // Each progress view gets its own drawable instance; only the download one starts here,
        // and the upload one starts when the download average arrives.
        latencySpeedProgress.setImageDrawable(new ProgressDrawable());
        downloadSpeedProgress.setImageDrawable(new ProgressDrawable());
        uploadSpeedProgress.setImageDrawable(new ProgressDrawable());
        ((ProgressDrawable) downloadSpeedProgress.getDrawable()).start();
        // INVISIBLE keeps each result's space reserved until its average is known.
        resultDownload.setVisibility(View.INVISIBLE);
        resultUpload.setVisibility(View.INVISIBLE);
        latencySpeedProgress.setVisibility(View.INVISIBLE);

        View shadowMiddle = view.findViewById(R.id.shadow_middle);
        final Drawable gap = ContextCompat.getDrawable(getContext(), R.drawable.bg_gap).mutate();
        gap.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        final ColorDrawable background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorBackground));
        // Background color layered under the black-tinted gap image, the same shadow treatment as
        // the settings list gaps.
        LayerDrawable shadow = new LayerDrawable(new Drawable[]{background, gap});
        ViewCompat.setBackground(shadowMiddle, shadow);

        // The result layout stays GONE until showResult() slides it in.
        viewTest.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);

        ViewCompat.setBackgroundTintList(shareButton, ContextCompat.getColorStateList(getContext(), R.color.colorWifiLockedButton));
        ViewCompat.setBackgroundTintList(tryAnotherButton, ContextCompat.getColorStateList(getContext(), R.color.colorWifiLockedButton));
        // Shows this app's icon on the share row; if the lookup fails, the image keeps whatever
        // the layout set.
        try {
            final Drawable applicationIcon = getContext().getPackageManager().getApplicationIcon(getContext().getPackageName());
            shareIcon.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        shareButton.setOnClickListener(v -> shareApp());
        // A tap anywhere on the row behaves like the share button.
        shareRow.setOnClickListener(v -> shareButton.performClick());
        tryAnotherButton.setOnClickListener(v -> tryAnotherWifi());

        // Both start only after every bound view is configured, and they run for every new view,
        // so a recreated view starts a fresh test.
        startLatencyTest();
        startSpeedTest();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops all measurer work before unbinding, since its callbacks write to bound views.
        speedTester.stopMeasure();
        speedTester.stopDownload();
        speedTester.stopUpload();
        latencyDisposables.clear();
        viewTest.removeCallbacks(showResultTask);
        // Drops a pending share-row reveal so it cannot run against unbound views.
        shareRow.removeCallbacks(showShareRowTask);
        // Runs last because the lines above still use viewTest and shareRow.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentDisposables.clear();
    }

    /**
     * Written by the measurement callbacks and read by showResult(); both start at 0 and keep
     * their old values across view recreation until overwritten.
     */
    long uploadSpeed;
    long downloadSpeed;

    /**
     * fromCallable pings once, so the text is set at most twice: startWith shows 0 at once, then
     * the ping result follows on the main thread. A failed ping is replaced by latencyIntervalMs,
     * so the text ends as 1000.
     */
    private void startLatencyTest() {
        // Held in latencyDisposables rather than fragmentDisposables so it is handled in onDestroyView()
        // together with the views it updates.
        latencyDisposables.add(Observable.fromCallable(() -> PingUtils.ping("8.8.8.8"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(Long.valueOf(latencyIntervalMs))
                .startWith(0L)
                .subscribe(latency -> {
                            latencyValue.setText(String.valueOf(latency));
                        }
                )
        );
    }

    /**
     * Runs on the main thread from the posted task. Both layouts stay visible during the 400 ms
     * animation: the result starts one test-view height lower and transparent and rises into
     * place, while the test view fades, moves up half its height, then becomes GONE.
     */
    private void showResult() {
        viewTest.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.VISIBLE);
        viewResult.setTranslationY(viewTest.getHeight());
        viewResult.setAlpha(0);
        Interpolator interpolator = new FastOutSlowInInterpolator();
        viewTest.animate()
                .alpha(0)
                .setDuration(400)
                .translationY(-viewTest.getHeight() / 2)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        viewTest.setVisibility(View.GONE);
                    }
                });
        viewResult.animate()
                .alpha(1)
                .setDuration(400)
                .translationY(0)
                .setInterpolator(interpolator);

        // formatShortFileSize renders the byte counts as short size text for the title and
        // summaries.
        final String downloadSpeedText = Formatter.formatShortFileSize(getContext(), downloadSpeed);
        final String uploadSpeedText = Formatter.formatShortFileSize(getContext(), uploadSpeed);
        // Guarded by max so a zero upload divides by 1. Example: 1048576 / 5242880
        // = 0.2.
        final double secondPerMb = 1024.0 * 1024.0 / Math.max(uploadSpeed, 1L);
        // Truncated to an int before the level is chosen, so 50.9 becomes 50 and lands in level 1.
        int mbps = (int) SpeedConverter.toMbps(downloadSpeed);
        title.setText(getResources().getString(R.string.msg_speed_test_title_format, downloadSpeedText));
        summary.setText(getResources().getString(R.string.msg_speed_test_summary_format, mbps));
        // The level indexes the download verdict array, which therefore needs at least four
        // entries. Example: 45 Mbps is above 30 and at most 50, giving level 1.
        final int level;
        if (mbps <= 30) {
            level = 0;
        } else if (mbps <= 50) {
            level = 1;
        } else if (mbps <= 90) {
            level = 2;
        } else {
            level = 3;
        }
        resultDownloadTitle.setText(getResources().getStringArray(R.array.array_msg_download_speed)[level]);
        resultDownloadSummary.setText(getResources().getString(R.string.msg_speed_test_download_result_summary, downloadSpeedText));
        resultDownloadLevel.setType(level);
        resultUploadTitle.setText(getResources().getString(R.string.msg_speed_test_upload_result_title, secondPerMb));
        resultUploadSummary.setText(getString(R.string.msg_speed_test_upload_result_summary, uploadSpeedText));

        // Resets the share row and try-another button and cancels a pending reveal, so each call
        // decides their visibility afresh.
        shareRow.setVisibility(View.GONE);
        tryAnotherButton.setVisibility(View.GONE);
        shareRow.removeCallbacks(showShareRowTask);

        // Ends any transition running in the share row's parent before the new visibility applies.
        TransitionManager.endTransitions((ViewGroup) shareRow.getParent());
        // Above 50 Mbps (levels 2 and 3) the share row appears after 1000 ms; at 30 Mbps or less
        // the try-another button shows at once; level 1 shows neither.
        if (level >= 2) {
            shareRow.postDelayed(showShareRowTask, 1000);
        }
        if (level == 0) {
            tryAnotherButton.setVisibility(View.VISIBLE);
        }
    }

    private void tryAnotherWifi() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen as the only activity of a fresh task,
        // closing this one; the extra is set to false.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_RUN_RADAR", false);
        startActivity(intent);
        AnalyticsTracker.getInstance(getContext()).logEvent("try_another_wifi_from_speed_test_result");
    }

    private void showShareRow() {
        // AutoTransition animates the share row's appearance within its parent.
        final AutoTransition transition = new AutoTransition();
        TransitionManager.beginDelayedTransition((ViewGroup) shareRow.getParent(), transition);
        shareRow.setVisibility(View.VISIBLE);
    }


    private void shareApp() {
        // Joins latencyDisposables, so it is handled in onDestroyView() with the view teardown rather than in
        // onDestroy().
        latencyDisposables.add(ApkSharer.shareApk(getContext()));
        // Logged after the share subscription has started.
        AnalyticsTracker.getInstance(getContext()).logEvent("share_app_from_speed_test_result");
    }


}
