/*
 * Probes HTTP endpoints to tell whether the network reaches the internet directly, sits behind a
 * captive portal, or fails. check and checkUrls turn URLs into connections, and checkConnections
 * races two probes and settles on one Result. checkConnection runs the blocking probe on the IO
 * scheduler. probe maps the outcome to a response code, with 599 for any failure, and Result
 * classifies that code.
 */
package com.gardatra.wificonnector.portal;

import com.google.auto.value.AutoValue;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class CaptivePortalDetector {
   /**
    * Probes a fixed primary URL and a fixed fallback URL; the returned Observable emits exactly
    * one Result.
    */
   public static Observable<CaptivePortalDetector.Result> check() {
      return checkUrls("http://connect.rom.miui.com/generate_204", "https://clients3.google.com/generate_204");
   }

   public static Observable<CaptivePortalDetector.Result> checkUrls(String primaryUrl, String fallbackUrl) {
      try {
         // openConnection only builds the connection objects, and nothing goes over the network
         // until subscription. A malformed URL, or a failed cast inside checkConnections, lands in
         // the catch and yields FAILED.
         return checkConnections(new URL(primaryUrl).openConnection(), new URL(fallbackUrl).openConnection());
      } catch (Exception e) {
         return Observable.just(CaptivePortalDetector.Result.FAILED);
      }
   }

   public static Observable<CaptivePortalDetector.Result> checkConnections(URLConnection primaryConnection, URLConnection fallbackConnection) {
      // replay(1).autoConnect() runs each probe once, on its first subscription, and hands the
      // cached result to the later subscriber in sequential. So the fallback path never re-sends a
      // request on a connection that is already disconnected.
      Observable<CaptivePortalDetector.Result> primary = checkConnection((HttpURLConnection)primaryConnection).replay(1).autoConnect();
      Observable<CaptivePortalDetector.Result> fallback = checkConnection((HttpURLConnection)fallbackConnection).replay(1).autoConnect();
      // A usable Result has a code from 200 to 399, so a 302 redirect counts and 599 does not; if
      // neither probe yields one, FAILED is emitted.
      Observable<CaptivePortalDetector.Result> sequential = primary.concatWith(fallback).filter(result -> !result.isFailure()).first(CaptivePortalDetector.Result.FAILED).toObservable();
      // Use whichever probe succeeds first; otherwise fall back to the first non-failed result in order
      return Observable.mergeDelayError(primary, fallback).filter(result -> !result.isFailure()).timeout(3000L, TimeUnit.MILLISECONDS, Observable.just(CaptivePortalDetector.Result.FAILED)).first(CaptivePortalDetector.Result.FAILED).toObservable().switchMap(result -> {
         // Reached with FAILED when no usable result arrived within 3 s or both probes failed;
         // sequential then waits for the primary, then the fallback. Example: the primary is still
         // running at 3 s and returns 204 at 5 s, so 204 is emitted, and the outer 10 s timeout
         // caps the whole wait with FAILED.
         return !result.isFailure()?Observable.just(result):sequential;
      }).timeout(10000L, TimeUnit.MILLISECONDS, Observable.just(CaptivePortalDetector.Result.FAILED));
   }

   public static Observable<CaptivePortalDetector.Result> checkConnection(final HttpURLConnection connection) {
      return Observable.fromCallable(new Callable<CaptivePortalDetector.Result>() {
         @Override
         public CaptivePortalDetector.Result call() throws Exception {
            // Each probe uses 10000 ms as both the connect timeout and the read timeout.
            return CaptivePortalDetector.probe(connection, 10000);
         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
   }

   public static CaptivePortalDetector.Result probe(HttpURLConnection connection, int timeout) {
      String location = null;
      String detectUrl;
      if(connection == null) {
         detectUrl = null;
      } else {
         detectUrl = connection.getURL().toString();
      }

      int code = 599;
      if(connection != null) {
         try {
            // Redirects are not followed, so a 3xx response stays visible together with its
            // Location header.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            // getInputStream sends the request and throws for codes 400 and above, so 4xx and 5xx
            // responses are recorded as 599, the same as a network error.
            connection.getInputStream();
            code = connection.getResponseCode();

            try {
               location = connection.getHeaderField("location");
               // An empty 200 response counts as 204
               if(code == HttpURLConnection.HTTP_OK && connection.getContentLength() == 0) {
                  code = HttpURLConnection.HTTP_NO_CONTENT;
               }
            } catch (Exception e) {
            }
         } catch (Exception e) {
         } finally {
            connection.disconnect();
         }
      }

      return CaptivePortalDetector.Result.create(code, detectUrl, location);
   }

   @AutoValue
   public abstract static class Result {
      public static final CaptivePortalDetector.Result NO_CONTENT = ofCode(HttpURLConnection.HTTP_NO_CONTENT);
      public static final CaptivePortalDetector.Result FAILED = ofCode(599);

      public boolean isNoContent() {
         return this.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
      }

      public boolean isSuccessful() {
         return !this.isNoContent() && this.getResponseCode() >= 200 && this.getResponseCode() <= 399;
      }

      public boolean isFailure() {
         // Failure means any code outside 200 to 399, so 204 is never a failure.
         return !this.isNoContent()?!this.isSuccessful():false;
      }

      public static CaptivePortalDetector.Result ofCode(int code) {
         return create(code, null, null);
      }

      public static CaptivePortalDetector.Result create(int code, String detectUrl, String redirectUrl) {
         return new ResultValue(code, detectUrl, redirectUrl);
      }

      public abstract int getResponseCode();

      public abstract String getDetectUrl();

      public abstract String getRedirectUrl();
   }
}
