/*
 * Drives the tools screen: a toolbar with a WiFi switch, a ticking counter in the header, and a
 * one-column list of tool entries followed by popular sites. onCreate subscribes to
 * WifiConnectionMonitor and PopularSites and pushes their values into processors. The item,
 * counter and switch-state streams each pass through a valve fed by visibleSubject, which onStart
 * opens and onStop closes, so those updates reach the views only while the fragment is started.
 * onCreateView binds the views, builds the adapter and feeds user toggles of the switch into
 * wifiSwitchSubject, which calls toggleWifi after a debounce. Subscriptions live in
 * destroyDisposables until onDestroy, or in stopDisposables until onDestroyView.
 */
package com.gardatra.wificonnector.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.robinhood.ticker.TickerView;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.wifi.PopularSites;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;
import com.gardatra.wificonnector.glide.DigitChars;
import com.gardatra.wificonnector.util.ApkSharer;
import com.gardatra.wificonnector.site.Site;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.SiteItem;
import com.gardatra.wificonnector.ui.items.SitesItem;
import com.gardatra.wificonnector.ui.items.ToolItem;
import com.gardatra.wificonnector.ui.settings.SettingsActivity;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;
import com.gardatra.wificonnector.ui.widget.WifiSwitch;

import io.reactivex.Observable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ToolsFragment extends Fragment implements MainActivity.BackPressHandler {

    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_container)
    ViewGroup toolbarContainer;
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.text_header_title)
    TickerView headerTitle;

    /**
     * Starts as an immutable empty list and is replaced wholesale by setItems.
     */
    private List<Object> items = Collections.emptyList();

    private ToolsAdapter toolsAdapter;
    private Unbinder unbinder;
    /**
     * Cleared only in onDestroy(). Holds the streams created in onCreate(Bundle), which outlive the view.
     */
    private io.reactivex.disposables.CompositeDisposable destroyDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Cleared in onDestroyView() together with the view unbinding. Anything that touches bound views or the
     * current context belongs here.
     */
    private io.reactivex.disposables.CompositeDisposable stopDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Carries user toggles of the switch; the debounce passes on only the last value of a burst,
     * e.g. on, off, on within 400 ms gives a single toggleWifi(true), delivered on the main
     * thread.
     */
    private io.reactivex.processors.PublishProcessor<Boolean> wifiSwitchSubject = io.reactivex.processors.PublishProcessor.create();
    /**
     * These Behavior processors keep their latest value, so a new subscriber gets the current tick
     * count, item list or WiFi state at once.
     */
    private io.reactivex.processors.BehaviorProcessor<Long> speedSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<List<Object>> itemsSubject = io.reactivex.processors.BehaviorProcessor.create();
    private io.reactivex.processors.BehaviorProcessor<Boolean> wifiStateSubject = io.reactivex.processors.BehaviorProcessor.create();
    /**
     * Opens (true) and closes (false) the three valves, which start closed.
     */
    private io.reactivex.processors.PublishProcessor<Boolean> visibleSubject = io.reactivex.processors.PublishProcessor.create();
    /**
     * Starts with true so the combineLatest in onCreate can emit as soon as wifiStateSubject has a
     * value; each later true makes it re-emit the current WiFi state.
     */
    private io.reactivex.processors.BehaviorProcessor<Boolean> wifiEnableRequestSubject = io.reactivex.processors.BehaviorProcessor.createDefault(true);

    WifiSwitch wifiSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理 WiFi 开关
        destroyDisposables.add(wifiSwitchSubject
                .debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(enable -> toggleWifi(enable))
        );

        // Items, header counter and switch state all pass through visibleSubject, which onStart() sets
        // true and onStop() sets false.
        destroyDisposables.add(itemsSubject
                .toObservable()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(visibleSubject, false, 1))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> setItems(list))
        );

        // This chain has no observeOn and runs on the thread that delivers to it. NumberFormat
        // with Locale.US groups digits with commas, e.g. 1234567 becomes "1,234,567".
        destroyDisposables.add(speedSubject
                .toObservable()
                .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(visibleSubject, false, 1))
                .map(count -> NumberFormat.getNumberInstance(Locale.US).format(count))
                .subscribe(text -> setHeaderTitle(text))
        );

        // 监听 WiFi 状态变化
        destroyDisposables.add(
                io.reactivex.Flowable.combineLatest(wifiStateSubject, wifiEnableRequestSubject, (enabled, requested) -> enabled)
                        .toObservable()
                        .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                        .compose(hu.akarnokd.rxjava2.operators.FlowableTransformers.valve(visibleSubject, false, 1))
                        .subscribe(isWifiEnabled -> setSwitchChecked(isWifiEnabled))

        );

        // The WiFi on/off stream from the monitor, subscribed to twice below.
        Observable<Boolean> connectedStream = WifiConnectionMonitor.getInstance().getWifiOnStream();
        // blockingFirst waits on the calling thread for the stream's first value, so
        // wifiStateSubject holds a state before onCreate returns. startWith emits that value
        // first, skip(1) drops the first value of the live subscription, and later changes arrive
        // on the main thread.
        Observable<Boolean> wifiStateChanges = connectedStream
                .skip(1L)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .startWith(connectedStream.blockingFirst());
        destroyDisposables.add(
                wifiStateChanges.subscribe(wifiStateSubject::onNext)
        );

        // Tick values for the header counter, moved to the main thread before they reach
        // speedSubject.
        Observable<Long> speedChange = PopularSites.getInstance().getTicks()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        destroyDisposables.add(
                speedChange.subscribe(speedSubject::onNext)
        );

        // Each site list becomes six entries, whatever the number of sites: three tools, an
        // empty-state item, one SitesItem wrapping every site, and another empty-state item. For
        // example, 10 sites give 6 entries, the fifth holding 10 SiteItems.
        Observable<List<Object>> itemsStream = PopularSites.getInstance().getSites()
                .map(sites -> {
                    List<Object> items = new ArrayList<>();

                    // 工具
                    items.add(ToolItem.create(1, R.string.tool_title_speed_test,
                            R.string.tool_summary_speed_test, 0));
                    // Id 3 is the share entry, created without title or summary resources; ids 1,
                    // 3 and 2 must match the checks in onToolClick.
                    items.add(ToolItem.create(3, 0, 0, 0));
                    items.add(ToolItem.create(2, R.string.tool_title_setting, 0, 0));
                    items.add(EmptyStateItem.create());

                    List<SiteItem> siteItems = new ArrayList<>(sites.size());
                    for (Site site : sites) {
                        siteItems.add(SiteItem.create(site));
                    }
                    items.add(SitesItem.create(siteItems));

                    items.add(EmptyStateItem.create());
                    return items;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // subscribeOn makes the subscription to getSites on the computation scheduler; lists reach
        // itemsSubject on the main thread.
        destroyDisposables.add(
                itemsStream.subscribe(itemsSubject::onNext)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Pull-to-refresh and the app bar are switched off.
        swipeRefreshLayout.setEnabled(false);
        appBarLayout.setEnabled(false);

        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_fragment_tools);

        // Ticker 2 adds the empty char itself and refuses it in a list, so the list starts at the comma.
        headerTitle.setCharacterLists(new String(DigitChars.chars, 1, DigitChars.chars.length - 1));

        MenuItem wifiSwitchItem = toolbar.getMenu().findItem(R.id.action_switch_wifi);
        View wifiSwitchView = wifiSwitchItem.getActionView();
        wifiSwitch = wifiSwitchView.findViewById(R.id.switch_wifi);

        // There are four spans, but the lookup gives every position all of them (4 of 4), so the
        // grid shows one item per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return layoutManager.getSpanCount();
            }
        });

        // Children of the list cannot take focus.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        recyclerView.setLayoutManager(layoutManager);
        // The list's own size is treated as independent of its contents, so item changes do not
        // resize the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                RecyclerView.Adapter adapter = parent.getAdapter();

                int position = holder.getAdapterPosition();

                if (position == adapter.getItemCount() - 1) {
                    return;
                }

                adapter.getItemViewType(position);
                adapter.getItemViewType(position + 1);
            }
        });
        toolsAdapter = new ToolsAdapter(new ToolsAdapter.ToolsDelegate() {
            @Override
            public void onToolClick(ToolItem tool) {
                // The ids match the ToolItems built in onCreate; any other id does nothing and
                // logs nothing.
                if (tool.getId() == 2) {
                    openSettings();
                    AnalyticsTracker.getInstance(getContext()).logEvent("settings_click_from_tools");
                } else if (tool.getId() == 1) {
                    openSpeedTest();
                    AnalyticsTracker.getInstance(getContext()).logEvent("speed_test_enter_from_tools");
                } else if (tool.getId() == 3) {
                    shareApp();
                    AnalyticsTracker.getInstance(getContext()).logEvent("share_app_from_tools");
                }
            }

            @Override
            public void onSiteClick(SiteItem siteItem) {
                Context context = getContext();
                // getContext() is null once the fragment is detached, and the click is then
                // dropped without logging.
                if (context == null) {
                    return;
                }

                Site site = siteItem.getSite();

                String packageName = site.packageName();
                String url = site.url();

                // Order of preference: launch the installed app, else open the url in
                // WebViewActivity, else show a toast. If packageName is set but the app is not
                // installed, getLaunchIntentForPackage returns null and the url is tried next.
                Intent intent = packageName == null ? null :
                        context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (intent != null) {
                    startActivity(intent);
                } else if (url != null) {
                    openWebsite(url);
                } else {
                    String msg = getResources().getString(R.string.msg_app_not_install, site.name());
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // Logged in all three branches.
                AnalyticsTracker.getInstance(context).logEvent("site_click_from_tools");
            }
        });

        recyclerView.setAdapter(toolsAdapter);

        // Switch clicks are held in stopDisposables, because the switch belongs to the view that
        // onDestroyView() unbinds.
        stopDisposables.add(
                com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges(wifiSwitch)
                        .skipInitialValue()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(wifiSwitchSubject::onNext)
        );

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the three valves.
        visibleSubject.onNext(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the valves, so no value reaches the views while the fragment is stopped.
        visibleSubject.onNext(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before unbind so the switch subscription and any sharing work end before the
        // bound fields become null; clear() leaves the container usable for the next onCreateView.
        stopDisposables.clear();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscriptions made in onCreate.
        destroyDisposables.clear();
    }

    /**
     * Runs after the debounce with the switch's new state. When setWifiEnabled returns false, a
     * true on wifiEnableRequestSubject makes combineLatest re-emit the last known WiFi state. For
     * example, the switch is turned on, the request is refused and the last state is false, so
     * setSwitchChecked(false) moves the switch back while the fragment is started.
     */
    private void toggleWifi(boolean isWifiEnabled) {
        if (!WifiConnectionMonitor.getInstance().setWifiEnabled(isWifiEnabled)) {
            wifiEnableRequestSubject.onNext(true);
        }
        // Logged for every toggle, whether or not the request succeeded.
        AnalyticsTracker.getInstance(getContext()).logEvent("wifi_enable_click_from_main");
    }

    private void setHeaderTitle(String value) {
        headerTitle.setText(value);
    }

    private void setSwitchChecked(boolean isChecked) {
        wifiSwitch.setChecked(isChecked, false);
    }

    private void setItems(List<Object> items) {
        this.items = items;
        toolsAdapter.setItems(items);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    private void openSpeedTest() {
        Intent intent = new Intent(getContext(), SpeedTestActivity.class);
        startActivity(intent);
    }

    private void shareApp() {
        // shareApk returns a Disposable held in stopDisposables, so its work is disposed in
        // onDestroyView.
        stopDisposables.add(ApkSharer.shareApk(getContext()));
    }

    private void openWebsite(String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // The url travels as the intent's data Uri.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
