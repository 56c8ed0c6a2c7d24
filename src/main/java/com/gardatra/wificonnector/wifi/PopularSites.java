/*
 * Holds app-wide state for a fixed list of popular sites. It keeps a list stream seeded with eight
 * entries, a tick stream refreshed every ten minutes from WifiApi.computeToken, and a per-URL
 * timing map whose snapshots are published on each change. The single instance is built eagerly
 * when the class loads. Its constructor starts the periodic fetch, which has no shown way to stop.
 */
package com.gardatra.wificonnector.wifi;

import com.gardatra.core.sdk.api.BaseApi;
import com.gardatra.core.sdk.api.WifiApi;
import com.gardatra.wificonnector.site.Site;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PopularSites {

    private static final PopularSites instance = new PopularSites();

    private io.reactivex.subjects.BehaviorSubject<List<Site>> sitesSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<Long> tickSubject = io.reactivex.subjects.BehaviorSubject.create();
    private PublishSubject<Map<String, Long>> timingsSubject = PublishSubject.create();

    private final HashMap<String, Long> timings = new HashMap<>();

    public static PopularSites getInstance() {
        return instance;
    }

    private PopularSites() {
        // The empty list is replaced at once by loadSites, so subscribers arriving after
        // construction see only the full list.
        sitesSubject.onNext(Collections.emptyList());
        loadSites();

        Observable fetchStream = Observable
                .create((ObservableOnSubscribe<Object>) emitter -> {
                    // The result is emitted only while still subscribed, and the emitter never
                    // completes, so each fetch stays open until switchMap moves on to the next
                    // tick.
                    WifiApi.computeToken(new BaseApi.Callback<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(result);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                    });
                });

        // Refresh every 10 minutes, starting with 0
        Observable ticks = Observable
                .interval(0L, 10L, TimeUnit.MINUTES)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .switchMap(x -> fetchStream
                        .onErrorResumeNext((io.reactivex.functions.Function<Throwable, Observable>) e -> Observable.empty()))
                .startWith(0L);
        // startWith(0L) reaches tickSubject during this subscribe call, before any fetch. After
        // that, each interval tick starts a fresh fetch and switchMap drops an unfinished one. A
        // failed fetch becomes empty, so the interval keeps running. Example: fetches at minutes
        // 0, 10 and 20 each push their Long into tickSubject.
        ticks.subscribe(LongSubjectConsumer.of(tickSubject));
    }

    public Observable<List<Site>> getSites() {
        return sitesSubject;
    }

    public Observable<Long> getTicks() {
        return tickSubject;
    }

    /**
     * A later time for the same URL overwrites the earlier one; subscribers get a copy of the
     * whole map, not only the changed entry.
     */
    public void putTiming(String url, long time) {
        synchronized (timings) {
            timings.put(url, time);
            timingsSubject.onNext(new HashMap<>(timings));
        }
    }

    public Observable<Map<String, Long>> getTimings() {
        Map<String, Long> map;
        synchronized (timings) {
            map = new HashMap<>(timings);
        }
        // A new subscriber first receives the snapshot taken above, then every map published by
        // putTiming.
        return timingsSubject.startWith(map);
    }

    private void loadSites() {
        // Entries pass null where a site has no URL or no package name; every icon is an asset
        // URI.
        List<Site> sites = new ArrayList<>();
        sites.add(
                Site.create("WhatsApp", null, "com.whatsapp", "file:///android_asset/sites/site_whatsapp.png")
        );
        sites.add(
                Site.create("Facebook", "https://facebook.com", "com.facebook.katana", "file:///android_asset/sites/site_facebook.png")
        );
        sites.add(
                Site.create("Youtube", "https://youtube.com", "com.google.android.youtube", "file:///android_asset/sites/site_youtube.png")
        );
        sites.add(
                Site.create("Google", "https://google.com", null, "file:///android_asset/sites/site_google.png")
        );
        sites.add(
                Site.create("Yahoo", "https://yahoo.com", null, "file:///android_asset/sites/site_yahoo.png")
        );
        sites.add(
                Site.create("Gmail", "https://gmail.com", "com.google.android.gm", "file:///android_asset/sites/site_gmail.png")
        );
        sites.add(
                Site.create("Amazon", "https://amazon.com", "com.amazon.mShop.android.shopping", "file:///android_asset/sites/site_amazon.png")
        );
        sites.add(
                Site.create("Google Play", "https://play.google.com", "com.android.vending", "file:///android_asset/sites/site_play.png")
        );
        sitesSubject.onNext(sites);
    }
}
