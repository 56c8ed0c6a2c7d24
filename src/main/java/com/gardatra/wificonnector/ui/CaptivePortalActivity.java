/*
 * Screen for signing in to a captive portal. It loads a fixed probe URL in a WebView with
 * JavaScript and DOM storage on, so a portal that intercepts the request can show its login page.
 * After every page finishes loading, CaptivePortalDetector.check runs off the main thread; once it
 * reports no content, the activity closes and asks WifiConnectionMonitor to recheck.
 * Pull-to-refresh reloads the page, back steps through the page history before leaving, and
 * onDestroy tears down the WebView and cancels pending checks.
 */
package com.gardatra.wificonnector.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;
import com.gardatra.wificonnector.portal.CaptivePortalDetector;
import com.gardatra.wificonnector.portal.ProbeSelector;

import io.reactivex.disposables.CompositeDisposable;

public class CaptivePortalActivity extends ToolbarActivity {
    private Toolbar toolbar;
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private CompositeDisposable disposables = new CompositeDisposable();
    private ProbeSelector portalChecker;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portalChecker = new ProbeSelector(this);

        setContentView(R.layout.activity_captive_portal);
        toolbar = this.findViewById(R.id.toolbar);
        webView = this.findViewById(R.id.webview);
        refreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        this.setSupportActionBar(toolbar);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The spinner is cleared by ChromeClient once progress reaches 100.
        refreshLayout.setOnRefreshListener(() -> {
            webView.reload();
        });
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        this.toolbar.setNavigationOnClickListener(view -> {
            this.finish();
        });
        this.webView.setWebChromeClient(new CaptivePortalActivity.ChromeClient());
        this.webView.setWebViewClient(new CaptivePortalActivity.WebClient());
        // Pinch zoom works without on-screen zoom buttons, and overview mode with a wide viewport
        // fits desktop-width pages to the screen.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // The probe URL is also the first page shown, so its onPageFinished triggers the first
        // check.
        this.webView.loadUrl("http://connect.rom.miui.com/generate_204");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching, stopping and blanking before destroy keeps the WebView from loading or
        // running scripts after the activity is gone.
        if (refreshLayout != null) {
            ((ViewGroup)refreshLayout.getParent()).removeView(this.webView);
            this.webView.stopLoading();
            this.webView.loadUrl("about:blank");
            this.webView.destroy();
        }

        // clear disposes every pending check, so no result arrives after destroy and
        // finishActivity is not called on a finished activity.
        this.disposables.clear();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the portal's page history, for example from a terms page back to the
        // login form.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void finishActivity(boolean detectPass) {
        // The portal is checked again only when the probe confirmed open access.
        this.finish();
        if (detectPass) {
            WifiConnectionMonitor.getInstance().recheckPortal();
        }

    }

    // re-probes the connection after each page load and closes once the portal lets traffic through
    private void checkCaptivePortal() {
        // The network probe runs on the io scheduler, and its result is handled on the main
        // thread, where the activity is finished. Each page load adds one more subscription to
        // disposables.
        disposables.add(CaptivePortalDetector.check()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    timber.log.Timber.i("checkCaptivePortal %s", result);

                    // Any other result keeps the activity open to wait for the next page load or a
                    // manual refresh.
                    if (result.isNoContent()) {
                        this.finishActivity(true);
                    }
                }));
    }

    private class WebClient extends WebViewClient {
        private WebClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CaptivePortalActivity.this.checkCaptivePortal();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Stops the pull-to-refresh spinner only when loading completes.
            if (newProgress == 100) {
                CaptivePortalActivity.this.refreshLayout.setRefreshing(false);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Exceptions from the default title handling are swallowed, so a page title cannot
            // crash the screen.
            try {
                super.onReceivedTitle(view, title);
            } catch (Exception ignored) {
            }

        }
    }
}
