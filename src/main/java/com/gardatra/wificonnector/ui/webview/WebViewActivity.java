/*
 * Shows the Intent's data URL in an in-app WebView with JavaScript, DOM storage and pinch zoom.
 * The toolbar shows the URL while a page starts and then the page title, and the swipe-refresh
 * spinner is switched on by a reload of the shown URL and off once progress reaches 100. Non-web
 * links and downloads go to other apps through ACTION_VIEW intents, and Back walks WebView history
 * before closing.
 */
package com.gardatra.wificonnector.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.ToolbarActivity;

public class WebViewActivity extends ToolbarActivity {
  private SwipeRefreshLayout swipeRefresh;
  private WebView webView;
  private Toolbar toolbar;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_webview);
    toolbar = findViewById(R.id.toolbar);
    webView = findViewById(R.id.webview);
    swipeRefresh = findViewById(R.id.swipe_refresh_layout);

    setSupportActionBar(toolbar);
    setTitle(null);

    swipeRefresh.setColorSchemeResources(R.color.colorAccent);

    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
    toolbar.setNavigationOnClickListener(view -> finish());

    Intent intent = getIntent();
    final String url = intent.getDataString();

    webView.setWebChromeClient(new ProgressChromeClient());
    webView.setWebViewClient(new PageClient());

    webView.getSettings().setBuiltInZoomControls(true);
    // Pinch zoom is on while the on-screen zoom buttons stay hidden.
    webView.getSettings().setDisplayZoomControls(false);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);

    webView.getSettings().setLoadWithOverviewMode(true);
    // Together these lay wide pages out at their viewport width and zoom out so the full width
    // fits at first.
    webView.getSettings().setUseWideViewPort(true);

    // Nothing is saved here; the URL is handed to any app that views it, and any exception from
    // starting that activity is swallowed.
    webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
      try {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(downloadUrl));
        startActivity(viewIntent);
      } catch (Exception ignore) {
      }
    });

    webView.loadUrl(url);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    ((ViewGroup) swipeRefresh.getParent()).removeView(webView);

    webView.stopLoading();
    webView.loadUrl("about:blank");
    webView.destroy();
  }

  private class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      try {
        super.onReceivedTitle(view, title);

        // The page title replaces the URL set in onPageStarted; any exception here is ignored.
        toolbar.setTitle(title);
      } catch (Exception e) {

      }
    }
  }

  private void updateProgress(int progress) {
    // Can only switch the spinner off: while refreshing, progress 40 keeps it on and 100 turns it
    // off; it never turns on here.
    boolean visible = swipeRefresh.isRefreshing() && progress != 100;
    swipeRefresh.setRefreshing(visible);
  }

  private class PageClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      final String currentUrl = view.getUrl();

      // Only a load of the URL already shown, compared ignoring case, turns the spinner on.
      if (url.equalsIgnoreCase(currentUrl)) {
        swipeRefresh.setRefreshing(true);
      }

      toolbar.setTitle(url);

      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      final String scheme = Uri.parse(url).getScheme();
      // http and https load in the WebView through the default handling; any other scheme, or
      // none, goes to openExternal, and returning true keeps the WebView from loading it.
      if ("http".equals(scheme) || "https".equals(scheme)) {
        return super.shouldOverrideUrlLoading(view, url);
      } else {
        openExternal(url);
        return true;
      }
    }
  }

  @Override public void onBackPressed() {
    // Back steps through page history first and closes the screen only when none is left.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  private void openExternal(final String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));

    // With no app able to handle the link, nothing happens.
    if (intent.resolveActivity(WebViewActivity.this.getPackageManager()) != null) {
      WebViewActivity.this.startActivity(intent);
    }
  }
}
