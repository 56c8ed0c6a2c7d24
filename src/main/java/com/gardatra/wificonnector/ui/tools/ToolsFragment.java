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
import com.gardatra.wificonnector.ui.items.ToolItem2;
import com.gardatra.wificonnector.ui.settings.SettingsActivity;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;
import com.gardatra.wificonnector.ui.widget.WifiSwitch;

import io.reactivex.i_2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Tools tab: a grid of tool entries and popular sites, a running counter in the header and a Wi-Fi
 * switch in the toolbar. Back presses are never consumed.
 */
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
    RecyclerView rv;
    @BindView(R.id.text_header_title)
    TickerView headerTitle;

    /**
     * Starts empty and is replaced wholesale by setItems, never edited in place.
     */
    private List<Object> items = Collections.emptyList();

    private ToolsAdapter toolsAdapter;
    private Unbinder unbinder;
    /**
     * Cleared only in v(). Holds the streams created in a(Bundle), which outlive the view.
     */
    private io.reactivex.b.b_2 destroyDisposables = new io.reactivex.b.b_2();
    /**
     * Cleared in f() together with the view unbinding. Anything that touches bound views or the
     * current context belongs here.
     */
    private io.reactivex.b.b_2 stopDisposables = new io.reactivex.b.b_2();
    private io.reactivex.h.c_2<Boolean> wifiSwitchSubject = io.reactivex.h.c_2.i();
    private io.reactivex.h.a_2<Long> speedSubject = io.reactivex.h.a_2.i();
    private io.reactivex.h.a_2<List<Object>> itemsSubject = io.reactivex.h.a_2.i();
    private io.reactivex.h.a_2<Boolean> wifiStateSubject = io.reactivex.h.a_2.i();
    private io.reactivex.h.c_2<Boolean> visibleSubject = io.reactivex.h.c_2.i();
    /**
     * Only ever fed true. Each push makes the combined stream below send the Wi-Fi state again, so
     * the switch can be reset after a refused toggle.
     */
    private io.reactivex.h.a_2<Boolean> wifiEnableRequestSubject = io.reactivex.h.a_2.d(true);

    WifiSwitch wifiSwitch;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // 处理 WiFi 开关
        destroyDisposables.a(wifiSwitchSubject
                .a(400L, TimeUnit.MILLISECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a(aBoolean -> toggleWifi(aBoolean))
        );

        // Items, header counter and switch state all pass through visibleSubject, which d() sets
        // true and e() sets false.
        destroyDisposables.a(itemsSubject
                .h()
                .a(io.reactivex.a_2.DROP)
                .a(hu.akarnokd.rxjava2.a.a_2.a(visibleSubject, false, 1))
                .a(io.reactivex.a.b.a_2.a())
                .a(list -> setItems(list))
        );

        destroyDisposables.a(speedSubject
                .h()
                .a(io.reactivex.a_2.DROP)
                .a(hu.akarnokd.rxjava2.a.a_2.a(visibleSubject, false, 1))
                .b(aLong -> NumberFormat.getNumberInstance(Locale.US).format(aLong))
                .a(s -> setHeaderTitle(s))
        );

        // 监听 WiFi 状态变化
        destroyDisposables.a(
                io.reactivex.c_2.a(wifiStateSubject, wifiEnableRequestSubject, (b1, b2) -> b1)
                        .h()
                        .a(io.reactivex.a_2.DROP)
                        .a(hu.akarnokd.rxjava2.a.a_2.a(visibleSubject, false, 1))
                        .a(isWifiEnabled -> setSwitchChecked(isWifiEnabled))

        );

        i_2<Boolean> connectedStream = WifiConnectionMonitor.getInstance().getConnectedStream();
        i_2<Boolean> wifiStateChanges = connectedStream
                .b(1L)
                .a(io.reactivex.a.b.a_2.a())
                .e(connectedStream.f());
        destroyDisposables.a(
                wifiStateChanges.b(wifiStateSubject::b_)
        );

        i_2<Long> speedChange = PopularSites.getInstance().getTicks()
                .a(io.reactivex.a.b.a_2.a());

        destroyDisposables.a(
                speedChange.b(speedSubject::b_)
        );

        // Row order is fixed: speed test (id 1), share (id 3, no texts), settings (id 2), a
        // spacer, all sites as one row, another spacer. These ids must match the checks in
        // onToolClick.
        i_2<List<Object>> itemsStream = PopularSites.getInstance().getSites()
                .c(sites -> {
                    List<Object> items = new ArrayList<>();

                    // 工具
                    items.add(ToolItem2.create(1, R.string.tool_title_speed_test,
                            R.string.tool_summary_speed_test, 0));
                    items.add(ToolItem2.create(3, 0, 0, 0));
                    items.add(ToolItem2.create(2, R.string.tool_title_setting, 0, 0));
                    items.add(EmptyStateItem.create());

                    // One SiteItem per site, in the order the sites arrive. An empty site list
                    // still yields a SitesItem with no entries.
                    List<SiteItem> siteItems = new ArrayList<>(sites.size());
                    for (Site site : sites) {
                        siteItems.add(SiteItem.create(site));
                    }
                    items.add(SitesItem.create(siteItems));

                    items.add(EmptyStateItem.create());
                    return items;
                })
                .b(io.reactivex.i.a_2.a())
                .a(io.reactivex.a.b.a_2.a());

        destroyDisposables.a(
                itemsStream.b(itemsSubject::b_)
        );
    }

    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Pull-to-refresh and the app bar are turned off. Neither is used on this screen.
        swipeRefreshLayout.setEnabled(false);
        appBarLayout.setEnabled(false);

        toolbar.setTitle(R.string.app_name);
        toolbar.a(R.menu.menu_fragment_tools);

        headerTitle.setCharacterList(DigitChars.chars);

        MenuItem wifiSwitchItem = toolbar.getMenu().findItem(R.id.action_switch_wifi);
        View wifiSwitchView = wifiSwitchItem.getActionView();
        // The switch lives in the menu's action view, so it exists only after the menu has been
        // inflated above.
        wifiSwitch = (WifiSwitch) wifiSwitchView.findViewById(R.id.switch_wifi);

        // Four-column grid. Every position gets the same span size, taken from the layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(k(), 4);
        layoutManager.a(new GridLayoutManager.c_2() {
            @Override
            public int a(int position) {
                return layoutManager.b();
            }
        });

        rv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setClipToPadding(false);
        rv.a(new RecyclerView.g() {
            @Override
            public void b(Canvas c, RecyclerView parent, RecyclerView.u state) {
                super.b(c, parent, state);
            }

            @Override
            public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.u state) {
                super.a(outRect, view, parent, state);

                RecyclerView.x holder = parent.b(view);
                RecyclerView.a_2 adapter = parent.getAdapter();

                int position = holder.g();

                if (position == adapter.a() - 1) {
                    return;
                }

                adapter.c(position);
                adapter.c(position + 1);
            }
        });
        // Tool ids: 2 opens settings, 1 the speed test, 3 shares the app. Any other id does
        // nothing and logs nothing.
        toolsAdapter = new ToolsAdapter(new ToolsAdapter.ToolsDelegate() {
            @Override
            public void onToolClick(ToolItem2 tool) {
                if (tool.getId() == 2) {
                    openSettings();
                    AnalyticsTracker.getInstance(k()).logEvent("settings_click_from_tools");
                } else if (tool.getId() == 1) {
                    openSpeedTest();
                    AnalyticsTracker.getInstance(k()).logEvent("speed_test_enter_from_tools");
                } else if (tool.getId() == 3) {
                    shareApp();
                    AnalyticsTracker.getInstance(k()).logEvent("share_app_from_tools");
                }
            }

            @Override
            public void onSiteClick(SiteItem siteItem) {
                Context context = k();
                // Once the fragment has no context nothing can be launched, so the click is
                // dropped without logging.
                if (context == null) {
                    return;
                }

                Site site = siteItem.getSite();

                String packageName = site.packageName();
                String url = site.url();

                // Try the installed app first, then the site's URL in the in-app web view. If
                // neither is available, show a toast naming the site. getLaunchIntentForPackage
                // gives null when the package is not installed.
                Intent intent = packageName == null ? null :
                        context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (intent != null) {
                    a(intent);
                } else if (url != null) {
                    openWebsite(url);
                } else {
                    String msg = m().getString(R.string.msg_app_not_install, site.name());
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                AnalyticsTracker.getInstance(context).logEvent("site_click_from_tools");
            }
        });

        rv.setAdapter(toolsAdapter);

        // Switch clicks are held in stopDisposables, because the switch belongs to the view that
        // f() unbinds.
        stopDisposables.a(
                com.c.a.d.b_2.a(wifiSwitch)
                        .b()
                        .a(io.reactivex.a.b.a_2.a())
                        .b(wifiSwitchSubject::b_)
        );

        return view;
    }

    @Override
    public void d() {
        super.d();
        visibleSubject.b_(true);
    }

    @Override
    public void t() {
        super.t();
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public void e() {
        super.e();
        visibleSubject.b_(false);
    }

    @Override
    public void f() {
        super.f();
        // The view subscriptions are dropped before unbinding, so none of them can reach a nulled
        // view.
        stopDisposables.c();
        unbinder.unbind();
    }

    @Override
    public void v() {
        super.v();
        destroyDisposables.c();
    }

    private void toggleWifi(boolean isWifiEnabled) {
        // If the request is refused, the switch is pushed back to the real Wi-Fi state through
        // wifiEnableRequestSubject.
        if (!WifiConnectionMonitor.getInstance().setWifiEnabled(isWifiEnabled)) {
            wifiEnableRequestSubject.b_(true);
        }
        AnalyticsTracker.getInstance(k()).logEvent("wifi_enable_click_from_main");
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
        Intent intent = new Intent(k(), SettingsActivity.class);
        a(intent);
    }

    private void openSpeedTest() {
        Intent intent = new Intent(k(), SpeedTestActivity.class);
        a(intent);
    }

    private void shareApp() {
        // Tied to stopDisposables, so leaving the view also drops the share.
        stopDisposables.a(ApkSharer.shareApk(k()));
    }

    private void openWebsite(String url) {
        Intent intent = new Intent(k(), WebViewActivity.class);
        intent.setData(Uri.parse(url));
        a(intent);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
