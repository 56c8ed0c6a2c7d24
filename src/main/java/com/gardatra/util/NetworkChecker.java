/*
 * Probes internet reachability with plain HTTP GETs rated on one scale: 0 reachable, 1 network
 * error, 2 needs approval, 3 timed out. checkNetwork submits a status-204 probe, if a 204 URL is
 * set, and a page probe to TaskExecutor. Each probe fills one CheckState and notifies its own
 * lock, while the caller waits on the locks in turn. A 2 from the 204 probe decides the check;
 * otherwise the page probe's value is returned. On a 2, requestUrl also stores a redirect target,
 * and checkNetworkAsync repeats checks off the caller's thread.
 */
package com.gardatra.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

public class NetworkChecker {

	/**
	 * Caller tag plus a random request id; it prefixes every log line of the current check.
	 */
	public String lastTag = null;
	private int requestId = -1;
	private boolean has204Redirect = false;
	private boolean hasHtmlRedirect = false;
	private CheckConfig config = new CheckConfig();
	private String redirectUrl204 = "";
	private String redirectUrl = "";

	/**
	 * State shared by the probe runnables and the waiting caller: each result starts at -1, and
	 * each done flag is set under its probe's lock just before notify.
	 */
	private class CheckState {
		public int http204Result;
		public int htmlResult;
		public boolean http204Done;
		public boolean htmlDone;

		public CheckState() {
			http204Result = -1;
			htmlResult = -1;
			http204Done = false;
			htmlDone = false;
		}
	}


	/**
	 * Raw outcome of one request, filled by requestUrl and reduced to a result code by evaluate.
	 */
	private class HttpResult {
		int responseCode;
		boolean isNetworkError;
		boolean isTimeout = false;
		String body;
		int contentLength = -1;

		@Override
		public String toString() {
			return "isNetworkError:" + isNetworkError
					+ " isTimeOut:" + isTimeout
					+ " httpResponeCode:" + responseCode
					+ " mContentLength:" + contentLength
					+ " Body:" + body;
		}

		// 0: reachable, 1: network error, 2: needs approval (unexpected response), 3: timed out
		private int evaluate(CheckConfig checkConfig, boolean is204) {
			// Starts at 2, so any reply meeting no success rule counts as needing approval.
			// Example: the page probe with code 200 and Content-Length 126 gives 0 without the
			// body, while code 200 on the 204 probe, or 204 on the page probe, stays 2.
			int checkResult = 2;

			if (isTimeout) {
				checkResult = 3;
			} else if (isNetworkError) {
				checkResult = 1;
			} else if (responseCode == 200) {
				if (!is204) {
					if (126 == contentLength)
						checkResult = 0;
					else if (!TextUtils.isEmpty(body)) {
						String marker204 = checkConfig.marker204;
						String markerHtml = checkConfig.markerHtml;
						// Both markers must appear; the body's lines are joined without
						// separators, so a marker broken across lines does not match.
						if (body.contains(marker204) && body.contains(markerHtml))
							checkResult = 0;
					}
				}
			} else if (responseCode == 204) {
				if (is204)
					checkResult = 0;
			}
			return checkResult;
		}
	}

	public int checkNetwork(String callerTag) {
		if (null == config) {
			return 1;
		}

		Random random = new Random();
		random.setSeed(System.currentTimeMillis());
		requestId = random.nextInt();
		lastTag = callerTag + " " + requestId;

		Log.i("NetworkChecker", lastTag + " start checkNetworkSync");
		
		final CheckState state = new CheckState();
		// Without a 204 URL only the page probe runs, and the first wait below is skipped.
		final boolean has204 = !TextUtils.isEmpty(config.url204);
		int result = -1;
		
		final Object lock204 = new Object();
		final Object lockHtml = new Object();

		if (has204) {
			TaskExecutor taskExecutor = TaskExecutor.getInstance();
			// A failed submit is ignored; the matching wait below then just runs to its timeout.
			try {
				taskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						synchronized (lock204) {
							Log.i("NetworkChecker", lastTag + " start checknetowkr204");
							state.http204Result = requestUrl(config.url204, config.timeoutMs,
									-1, true);
							Log.i("NetworkChecker", lastTag + " checknetwork204 ret:"
									+ state.http204Result);
							
							state.http204Done = true;
							lock204.notify();
						}
					}
				});
			} catch (Exception e) {
			}
		}

		TaskExecutor taskExecutor = TaskExecutor.getInstance();
		try {
			taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (lockHtml) {
						Log.i("NetworkChecker", lastTag + " start checknetworkHtml");
						// When the 204 probe has already reported 2, the page request is skipped
						// and htmlResult stays -1.
						if (state.http204Result != 2) {
							state.htmlResult = requestUrl(config.urlHtml, config.timeoutMs,
									-1, false);
							Log.i("NetworkChecker", lastTag + " checknetowkrHtml ret:"
									+ state.htmlResult);
						} else {
							state.htmlResult = -1;
						}
						state.htmlDone = true;
						lockHtml.notify();
					}

				}
			});
		} catch (Exception e) {
		}

		// The probe runnable holds this lock for its whole request, so entering here already waits
		// out a running 204 probe; testing http204Done covers a probe that notified before the
		// wait began.
		synchronized (lock204) {
			if (has204 && !state.http204Done) {
				try {
					Log.i("NetworkCheckersingal", lastTag + " s204ResultSignal.wait()");
					lock204.wait(config.timeoutMs);
					Log.i("NetworkCheckersingal", lastTag + " s204ResultSignal.wait() finish");
					Log.i("NetworkChecker", lastTag + " checknetowkr204 finish.");
					// Only a 2 decides here; any other 204 outcome falls through to the page
					// result.
					if (state.http204Result == 2) {
						Log.i("NetworkChecker", lastTag
								+ " checknetowkr204 NETWORK_NEED_APPROVE check Finish.");
						result = 2;
					}
				} catch (Exception e) {
				}
			} else if (state.http204Done && (state.http204Result == 2)) {
				Log.i("NetworkChecker", lastTag
						+ " checknetowkr204 NETWORK_NEED_APPROVE check Finish.");
				result = 2;
			}
		}

		if (result != 2) {
			synchronized (lockHtml) {
				if (!state.htmlDone) {
					try {
						Log.i("NetworkCheckersingal", lastTag + " sHtmlResultSignal.wait()");
						lockHtml.wait(config.timeoutMs);
						Log.i("NetworkCheckersingal", lastTag + " sHtmlResultSignal.wait() finish");
						Log.i("NetworkChecker", lastTag + " checknetowkrHtml finish.");

						// After a timed-out wait htmlResult can still be -1 from CheckState, and
						// that -1 is returned.
						result = state.htmlResult;
					} catch (Exception e) {
					}
				} else if(state.htmlDone) {
					result = state.htmlResult;
					Log.i("NetworkChecker", lastTag + " checknetowkrHtml finish.");
				}
			}
		}

		Log.i("NetworkChecker", lastTag + " doHttpReq ret:" + result);
		return result;
	}

	/**
	 * Sends one GET with caching off and redirects not followed, so a 3xx reply is evaluated
	 * itself. retCode stays 1 unless evaluate runs, so any exception, a timeout included, returns
	 * 1; both probes pass maxBodySize -1.
	 */
	private int requestUrl(String url, int timeoutMs, int maxBodySize, boolean is204) {
		int retCode = 1;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		HttpResult httpResult = new HttpResult();
		try {

			Log.i("NetworkChecker", lastTag + " doHttpReq:" + url);

			URL urls = new URL(url);
			urlConnection = (HttpURLConnection) urls.openConnection();

			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Pragma", "no-cache");
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(timeoutMs);
			urlConnection.setConnectTimeout(timeoutMs);
			final int httpResponseCode = urlConnection.getResponseCode();
			httpResult.isNetworkError = false;
			httpResult.responseCode = httpResponseCode;
			is = httpResponseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();

			String contentLength = urlConnection.getHeaderField("Content-Length");
			if (!TextUtils.isEmpty(contentLength)) {
				Log.i("NetworkChecker", lastTag + " contentLen:" + contentLength);
				try {
					// An unparsable length leaves -1, so the 126 shortcut in evaluate cannot
					// apply.
					httpResult.contentLength = Integer.valueOf(contentLength);
				} catch (NumberFormatException e) {
					Log.i("NetworkChecker", lastTag + e.toString());
				}
			}

			if (null != is) {
				httpResult.body = readBody(is, maxBodySize);
			}

			Log.i("NetworkChecker", lastTag + " doHttpReq ret:" + httpResult);
			retCode = httpResult.evaluate(config, is204);

			if (retCode == 2) {
				if (is204) {
					redirectUrl204 = resolveRedirect(urlConnection, httpResult.body);
					has204Redirect = true;
					Log.i("NetworkChecker", lastTag + " m204RedirectUrl:" + redirectUrl204);
				} else {
					redirectUrl = resolveRedirect(urlConnection, httpResult.body);
					hasHtmlRedirect = true;
					Log.i("NetworkChecker", lastTag + " mRedirectUrl:" + redirectUrl);
				}
			}

			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.i("NetworkChecker", lastTag + e.toString());
				}
			}

		} catch (SocketTimeoutException se) {
			httpResult.isTimeout = true;
			httpResult.responseCode = -1;
			Log.i("NetworkChecker", lastTag + " " + se.toString());
		} catch (IOException e) {
			Log.i("NetworkChecker", lastTag + " " + e.toString());
			httpResult.isNetworkError = true;
			httpResult.responseCode = -1;
			Log.i("NetworkChecker", lastTag + " networkError " + e.toString() + " retCode:"
					+ retCode);
		} catch (Throwable e) {
			Log.i("NetworkChecker", lastTag + " " + e.toString());
			httpResult.isNetworkError = true;
			httpResult.responseCode = -1;
			Log.i("NetworkChecker", lastTag + " networkError " + e.toString());
		} finally {
			try {
				if (null != is) {
					is.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Throwable e) {
				Log.i("NetworkChecker", lastTag + e.toString());
			}
		}
		return retCode;
	}

	/**
	 * Reads line by line, dropping line terminators. A positive maxBodySize stops after the line
	 * that takes the count past it, so limit 10 with lines of 6 and 8 characters returns 14; zero
	 * or less reads everything.
	 */
	private static String readBody(InputStream is, int maxBodySize) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder body = new StringBuilder();
		try {
			String line;
			int len = 0;
			while ((line = reader.readLine()) != null) {
				body.append(line);
				len += line.length();
				if (maxBodySize > 0) {
					if (len > maxBodySize) {
						break;
					}
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return body.toString();
	}

	/**
	 * Tries the Location header, then a Refresh header split on ';' into exactly two parts with a
	 * leading url= removed, then a body script. Example: Refresh '0; URL=/login' gives '/login'.
	 * With no match the result can be empty or null.
	 */
	private String resolveRedirect(HttpURLConnection urlConnection, String body) {

		String redirect = "";

		try {
			if (TextUtils.isEmpty(redirect)) {
				redirect = urlConnection.getHeaderField("Location");
			}
			if (TextUtils.isEmpty(redirect)) {
				String refresh = urlConnection.getHeaderField("Refresh");
				if (!TextUtils.isEmpty(refresh)) {
					String[] items = refresh.split(";");
					if (null != items && items.length == 2) {
						redirect = items[1].trim().replaceFirst("(?i)^url\\s*=\\s*", "");
					}
				}
			}
			if (TextUtils.isEmpty(redirect)) {
				if (!TextUtils.isEmpty(body)) {
					String jsRedirect = parseJsRedirect(body);
					if (jsRedirect != null) {
						redirect = jsRedirect;
					}
				}
			}

		} catch (Throwable e) {
		}

		return redirect;
	}

	/**
	 * Tries a double-quoted location.href= assignment first, then a single-quoted one, taking the
	 * text up to the closing quote and keeping it only if, trimmed and lowercased, it starts with
	 * http; otherwise returns an empty string.
	 */
	private static String parseJsRedirect(String body) {
		String redirect = "";
		if (redirect != null) {
			int idx = body.indexOf("location.href=\"");
			if (idx > 0) {
				int startIdx = idx + "location.href=\"".length();
				int endIdx = body.indexOf("\"", startIdx);
				if (endIdx > startIdx && endIdx > 0) {
					redirect = body.substring(startIdx, endIdx);
					if (null != redirect) {
						if (!redirect.trim().toLowerCase().startsWith("http")) {
							redirect = "";
						}
					}
				}
			}
			if (TextUtils.isEmpty(redirect)) {
				int idx2 = body.indexOf("location.href='");
				if (idx2 > 0) {
					int startIdx2 = idx2 + "location.href='".length();
					int endIdx2 = body.indexOf("'", startIdx2);
					if (endIdx2 > startIdx2 && endIdx2 > 0) {
						redirect = body.substring(startIdx2, endIdx2);
						if (null != redirect) {
							if (!redirect.trim().toLowerCase().startsWith("http")) {
								redirect = "";
							}
						}
					}
				}
			}
		}
		return redirect;
	}

	/**
	 * Probe defaults: the 204 endpoint, the page whose body must hold both markers, and one
	 * timeout in milliseconds used for connect, read and each wait.
	 */
	public class CheckConfig {
		public String url204;
		public String urlHtml;
		public String marker204;
		public String markerHtml;
		public int timeoutMs;

		public CheckConfig() {

			url204 = "http://connect.rom.miui.com/generate_204";
			urlHtml = "http://mmgr.gtimg.com/gjsmall/net/mmgr.html";
			marker204 = "<title>mmgr</title>";
			markerHtml = "<h1>mmgr</h1>";
			timeoutMs = 5000;
		}
	}

	public static interface ResultCallback {
		void onResult(boolean isSuccess, boolean isNeedApprove);
	}

	/**
	 * Runs up to checkCount checks in sequence on one TaskExecutor task, stopping at the first 0,
	 * and passes only the last result to the callback on that thread; with checkCount 0 or less it
	 * reports false, false.
	 */
	public static void checkNetworkAsync(final ResultCallback callback, final int checkCount) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				NetworkChecker networkChecker = new NetworkChecker();
				int ret = 1;

				for (int i = 0; i < checkCount; i++) {
					ret = networkChecker.checkNetwork("wifutil");
					if (ret == 0) {
						break;
					}
				}

				if (callback != null) {
					callback.onResult(ret == 0, ret == 2);
				}
			}
		});
	}
}
