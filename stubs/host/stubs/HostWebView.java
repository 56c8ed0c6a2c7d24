// Host part (Robolectric shadow): the device's browser engine, which Robolectric's ShadowWebView leaves out. Loading
// or reloading an http(s) page tells the page's client that it started, fetches it over the network (redirects
// followed), then tells the clients that it finished, with its <title>, on the main thread. A page that cannot be
// fetched finishes with no title, as an engine's error page does. Another scheme (about:blank) loads nothing, as in
// Robolectric.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private String title;

    /** Also reached by loadUrl(String), which ShadowWebView passes on here. */
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        fetch(url);
    }

    @Implementation
    protected void reload() {
        super.reload();
        fetch(getUrl());
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    /** Fetches an http(s) page off the main thread, then calls the clients on it. */
    private void fetch(String url) {
        if (url == null || !url.matches("https?:.*")) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> getWebViewClient().onPageStarted((WebView) realView, url, null));
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String page;
                try (InputStream in = connection.getInputStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String landed = connection.getURL().toString();
                Matcher title = TITLE.matcher(page);
                String name = title.find() ? title.group(1).trim() : null;
                main.post(() -> loaded(landed, name));
            } catch (IOException e) {
                main.post(() -> loaded(url, null));
            }
        }, "HostWebView").start();
    }

    private void loaded(String url, String title) {
        this.title = title;
        WebView view = (WebView) realView;
        WebChromeClient chrome = getWebChromeClient();
        if (chrome != null && title != null) chrome.onReceivedTitle(view, title);
        if (chrome != null) chrome.onProgressChanged(view, 100);
        getWebViewClient().onPageFinished(view, url);
    }
}
