/*
 * Measures download and upload throughput. A background executor streams data to or from fixed
 * HTTP endpoints while a per-run timer samples byte counters every 500 ms and delivers speeds to a
 * callback on the main thread. startDownload and startUpload each refuse to start while running is
 * set, stop the previous timer, build a fresh SpeedTimer and arm a timeout at four times the given
 * timeout before starting the network loop. The loop ends on cancel, abort, timeout, reaching the
 * byte cap, or the timer being stopped. The stop methods, the timeout handler and the worker
 * coordinate through shared flags.
 */
package com.gardatra.netspeed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardatra.util.TaskExecutor;
import com.gardatra.util.TrafficStatsReader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkSpeedMeasurer
{

	final long timeoutMs = 500;
	/**
	 * Byte caps for one run: the download loop stops once it has counted 10485760 bytes, the
	 * upload loop at 6291456. SpeedTimer also uses the cap as the total when spacing filler
	 * points.
	 */
	final long maxDownloadBytes = 10 * 1024 * 1024;
	final long maxUploadBytes = 6 * 1024 * 1024;
	final int bufferSize = 2 * 1024;
	final int chunkSize = 1024 * 2;
	/**
	 * Written by the worker loops; refreshSpeed falls back to them when the system traffic
	 * counters throw or read negative.
	 */
	long downloadedBytes = 0;
	long uploadedBytes = 0;
	boolean canceled = false;

	final String downloadUrl = "http://softfile.3g.qq.com/msoft/misc/QQDoctor.apk";
	final String uploadUrl = "http://pmir.3g.qq.com/netspeedtest";

	/**
	 * Replaced on every start; each worker keeps its own reference so it checks the stopped flag
	 * of its own run.
	 */
	SpeedTimer speedTask;

	private volatile boolean running = false;
	private volatile boolean downloadAborted = false;
	private volatile boolean uploadAborted = false;

	/**
	 * onSpeedRefresh and onAverageSpeed run on the main thread through SpeedTimer's handler.
	 * onResult is posted there by the worker, but a rejected start calls it directly on the
	 * caller's thread.
	 */
	public static interface SpeedCallback
	{
		void onSpeedRefresh(long speed);

		void onResult(boolean success);

		void onAverageSpeed(long speed);
	}

	public void stopDownload()
	{
		downloadAborted = true;
		running = false;
	}

	public void stopUpload()
	{
		uploadAborted = true;
		running = false;
	}

	/**
	 * Stops the timer, which drops its queued messages, and sets both abort flags, so either
	 * worker leaves its loop and skips onResult.
	 */
	public void stopMeasure()
	{
		Log.i("NetworkSpeedMeasurer", "^^ debug stop measure");
		cancelMeasure();
		running = false;
		downloadAborted = true;
		uploadAborted = true;
	}

	/**
	 * Logs the current call stack at warning level before setting canceled and stopping the
	 * current timer.
	 */
	protected void cancelMeasure()
	{
		Log.i("NetworkSpeedMeasurer", "stopRefresh");
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement line : stackTrace)
		{
			Log.w("NetworkSpeedMeasurer", line.toString());
		}

		canceled = true;
		running = false;
		if (speedTask != null)
		{
			speedTask.stopRefresh();
		}
	}

	/**
	 * timeout is in milliseconds and bounds the connect, the socket reads and the read loop.
	 * finalPoint becomes the timer's maxPoint.
	 */
	public void startDownload(final int timeout, int finalPoint, final SpeedCallback callback)
	{
		if (callback == null)
		{
			Log.i("NetworkSpeedMeasurer", "没有回调，咱啥也不做！");
			return;
		}
		if (running)
		{
			callback.onResult(false);
			return;
		}

		// Stopping the previous timer keeps its pending messages from reaching a callback after
		// the new run starts.
		if (speedTask != null)
			speedTask.stopRefresh();

		downloadAborted = false;
		running = true;
		canceled = false;

		speedTask = new SpeedTimer(true, true, maxDownloadBytes, finalPoint, callback);
		// Overall guard, e.g. a timeout of 5000 arms msgTimeout after 20000 ms, which stops the
		// measurement and posts a finish.
		speedTask.scheduleTimeout(timeout * 4);
		final SpeedTimer timer = speedTask;

		TaskExecutor.getInstance().execute(new Runnable()
		{
			public void run()
			{
				Log.i("NetworkSpeedMeasurer", "start down task");

				HttpGet request = null;
				BufferedReader reader = null;
				boolean isDownloadSuc = false;

				try
				{
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
					HttpConnectionParams.setSoTimeout(httpParams, timeout);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
					HttpConnectionParams.setSocketBufferSize(httpParams, bufferSize);

					request = new HttpGet(downloadUrl);
					HttpResponse response = null;
					// A failed request is only logged; reader stays null and is handled below.
					try
					{
						response = httpClient.execute(request);
						reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
					}
					catch (Exception ex)
					{
						Log.w("NetworkSpeedMeasurer", ex.getMessage());
					}

					Log.i("NetworkSpeedMeasurer", "connect done");
					long startTime = System.currentTimeMillis();
					// Sampling starts only after the connection attempt, so connect time is not
					// counted as transfer time.
					timer.startRefresh();
					if (reader == null)
					{
						Log.i("NetworkSpeedMeasurer", "reader == null abort isDownloadSuc = false");
						isDownloadSuc = false;
						// The finally block still runs and posts onResult(false) unless the run
						// was aborted or its timer stopped.
						return;
					}
					char[] cbuf = new char[1024];
					int count = -1;
					// keeps the last chunk size, so it is counted again when read returns -1
					int readSize = -1;
					int totalSize = 0;
					boolean hasBytesRead = false;
					boolean isReadFinish = true;

					boolean isTimeout = true;
					boolean clockError = false;
					long deltaTime = 0;
					do
					{
						if (!canceled && !downloadAborted)
						{
							try
							{
								// Each decoded char is counted as two bytes, so a full 1024-char
								// read adds 2048.
								count = reader.read(cbuf);
								if (count != -1)
									readSize = count * 2;
							}
							catch (Exception ex)
							{
								Log.w("NetworkSpeedMeasurer", "full!" + ex.getMessage());
								throw ex;
							}
							totalSize += readSize;
							downloadedBytes = totalSize;
							hasBytesRead = count != -1;
							isReadFinish = totalSize >= maxDownloadBytes;

							deltaTime = System.currentTimeMillis() - startTime;
							// A negative delta means the clock went backwards. It ends the loop as
							// a timeout and is reported below as a forced sampling finish.
							clockError = deltaTime < 0;
							boolean isNormalTime = clockError ? false : deltaTime < timeout;
							isTimeout = !isNormalTime;
						}
					} while (!canceled && !downloadAborted && hasBytesRead && !isTimeout && !isReadFinish && !timer.stopped);

					Log.i("NetworkSpeedMeasurer", "mCanceled " + canceled + " readDone " + !hasBytesRead
							+ " timeOut " + isTimeout + "(time = " + deltaTime + "ms) readEnouth "
							+ isReadFinish + "(length = " + (totalSize / 1024) + "K )");

					// Passing true as the second argument ends sampling and sends the finish now.
					// With false only the network side is marked done, and the finish waits until
					// refreshSpeed reaches maxPoint + 1.
					if (!canceled && !timer.stopped)
					{
						if (clockError)
						{
							timer.finishRefresh(false, true);
						}
						else
						{
							timer.finishRefresh(false, isReadFinish);
						}
						isDownloadSuc = true;
					}
					else
					{
						isDownloadSuc = false;
					}
					Log.i("NetworkSpeedMeasurer", "downtest ");

					Log.i("NetworkSpeedMeasurer", "downtest done");
				}
				catch (Exception ex)
				{
					ThrowableExtension.printStackTrace(ex);
					Log.i("NetworkSpeedMeasurer", "^^ abort" + ex.getMessage());
				}
				finally
				{
					if (request != null && !request.isAborted())
					{
						request.abort();
						Log.i("NetworkSpeedMeasurer", "^^ abort");
					}
					if (reader != null)
						try
						{
							reader.close();
						}
						catch (Exception ex)
						{
							Log.w("NetworkSpeedMeasurer", ex.getMessage());
						}

					// Aborted or stopped runs end without onResult. The stop methods that set
					// these flags also clear running.
					if (downloadAborted || timer.stopped)
						return;
					Log.i("NetworkSpeedMeasurer", "isDownloadSuc " + isDownloadSuc);

					final boolean finalSuccess = isDownloadSuc;
					speedTask.getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onResult(finalSuccess);
						}
					});
					// running is cleared only after the result has been queued, so a new start
					// cannot slip in before it.
					running = false;
				}
			}
		});
	}

	/**
	 * 上传
	 * 
	 * @param finalPoint
	 *            最后要刷新多少次，这个数字不含0次。
	 */
	public void startUpload(final int timeout, int finalPoint, final SpeedCallback callback)
	{
		if (callback == null)
		{
			Log.i("NetworkSpeedMeasurer", "没有回调，咱啥也不做！");
			return;
		}
		if (running)
		{
			callback.onResult(false);
			return;
		}

		if (speedTask != null)
			speedTask.stopRefresh();

		running = true;
		uploadAborted = false;
		canceled = false;
		speedTask = new SpeedTimer(false, true, maxUploadBytes, finalPoint, callback);
		speedTask.scheduleTimeout(timeout * 4);
		final SpeedTimer timer = speedTask;

		TaskExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("NetworkSpeedMeasurer", "start up task");
				HttpURLConnection connection = null;
				DataOutputStream outputStream = null;
				boolean isSuc = false;
				// The boundary appears only in the Content-Type header; the body is raw chunks
				// with no multipart framing.
				String boundary = UUID.randomUUID().toString();
				try
				{
					URL url = new URL(uploadUrl);
					connection = (HttpURLConnection) url.openConnection();

					Log.i("NetworkSpeedMeasurer", "connect done");
					connection.setReadTimeout(timeout);
					connection.setConnectTimeout(timeout);
					// Streaming mode keeps the body from being buffered in memory, so each write
					// goes out as it is made and the byte count tracks data sent.
					connection.setChunkedStreamingMode(0);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Charset", "utf-8");
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

					outputStream = new DataOutputStream(connection.getOutputStream());

					// 准备数据
					byte[] chunk = new byte[chunkSize];
					for (int i = 0; i < chunk.length; i++)
						chunk[i] = 0x7f;
					int length = chunk.length;

					long startTime = System.currentTimeMillis();
					timer.startRefresh();
					long deltaTime = 0;
					int totalSize = 0;
					int halfSeconds = 0;
					boolean isSamplingFinish = true;
					boolean isTimeout = true;
					boolean clockError = false;
					do
					{
						if (canceled || uploadAborted)
							break;
						outputStream.write(chunk, 0, length);
						totalSize += length;
						uploadedBytes = totalSize;
						deltaTime = System.currentTimeMillis() - startTime;

						// 防系统时间回调造成倒退
						clockError = deltaTime < 0;
						boolean isNormalTime = clockError ? false : deltaTime < timeout;
						isTimeout = !isNormalTime;

						// With 2048-byte chunks the cap is reached after 3072 writes.
						isSamplingFinish = totalSize >= maxUploadBytes;

						if (deltaTime >= halfSeconds * 500L)
						{
							halfSeconds++;
						}
					} while (!canceled && !uploadAborted && !isTimeout && !isSamplingFinish && !timer.stopped);
					Log.i("NetworkSpeedMeasurer", "mCanceled " + canceled + " timeOut " + isTimeout
							+ "(time = " + deltaTime + "ms) readEnouth " + isSamplingFinish
							+ "(length = " + (totalSize / 1024) + "K )");

					if (!canceled && !timer.stopped)
					{
						if (clockError)
							timer.finishRefresh(false, true);
						else
							timer.finishRefresh(false, isSamplingFinish);
						isSuc = true;
					}
					else
					{
						isSuc = false;
					}
					outputStream.flush();
				}
				catch (Exception ex)
				{
					ThrowableExtension.printStackTrace(ex);
				}
				finally
				{
					// The connection is disconnected before the stream is closed. Failures in
					// either step are only printed.
					if (connection != null)
						try
						{
							connection.disconnect();
						}
						catch (Exception ex)
						{
							ThrowableExtension.printStackTrace(ex);
						}
					if (outputStream != null)
						try
						{
							outputStream.close();
						}
						catch (Exception ex)
						{
							ThrowableExtension.printStackTrace(ex);
						}

					if (uploadAborted || timer.stopped)
						return;
					Log.i("NetworkSpeedMeasurer", "isUploadSuc " + isSuc);

					final boolean finalSuccess = isSuc;
					speedTask.getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onResult(finalSuccess);
						}
					});
					running = false;
				}
			}
		});
	}

	/**
	 * One instance per run; a cancelled Timer cannot be rescheduled. Ticks run on the timer thread
	 * and turn speeds into main-thread messages: msgSpeed carries a Long sample, msgFinish reports
	 * onAverageSpeed with the last speed, and msgTimeout stops the measurement and then sends a
	 * finish.
	 */
	protected class SpeedTimer extends Timer
	{
		final int msgSpeed = 1;
		final int msgFinish = 2;
		final int msgTimeout = 3;

		Handler handler;
		protected boolean isDownload;

		protected long speed;
		protected long deltaBytes;
		protected long elapsedTime;
		protected long startTime;
		protected long baseBytes;

		/**
		 * point counts ticks. Tick 0 records the baseline and tick 1 only computes a speed.
		 * Samples are sent from tick 2 on, and sampling ends once point reaches maxPoint + 1.
		 */
		protected int maxPoint;
		protected int point;
		protected ArrayList<Long> speedPoints = new ArrayList<Long>();
		protected TimerTask refreshTask;
		protected boolean networkFinished;
		protected boolean samplingFinished;
		protected boolean finishSent;
		// Set by stopRefresh; the worker of this timer then ends and reports nothing.
		protected volatile boolean stopped;
		private SpeedCallback callback;
		private long totalSize;

		/**
		 * When set, extra declining samples are sent so the number of points shown keeps pace with
		 * progress and reaches maxPoint + 2. Both starts pass true.
		 */
		boolean fillGaps;

		public SpeedTimer(boolean isDownload, long totalSize, int finalPoint, SpeedCallback callback)
		{
			point = 0;
			fillGaps = false;
			maxPoint = finalPoint;
			this.isDownload = isDownload;
			this.totalSize = totalSize;

			refreshTask = new TimerTask()
			{
				@Override
				public void run()
				{
					refreshSpeed();
				}
			};
			this.callback = callback;
			// Bound to the main looper, so every callback runs on the main thread whichever thread
			// sends the message.
			handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					switch (msg.what)
					{
					case msgTimeout:
					{
						Log.i("NetworkSpeedMeasurer", "MSG_TIME_OUT");
						// Stops first: stopRefresh would remove a finish message sent before it.
						stopMeasure();
						Message finish = handler.obtainMessage();
						finish.what = msgFinish;
						finish.sendToTarget();

						break;
					}
					case msgSpeed:
					{
						if (!canceled)
						{
							long speed = (Long) msg.obj;
							Log.e("NetworkSpeedMeasurer", "MSG_REFRESH_SPEED " + speed);
							if (callback != null && !canceled)
								callback.onSpeedRefresh(speed);
						}
						break;
					}
					case msgFinish:
					{
						// Removing the pending timeout keeps a normal finish from being followed
						// by the timeout path.
						handler.removeMessages(msgTimeout);
						if (callback != null)
							callback.onAverageSpeed(getSpeed());
						break;
					}

					}
				}
			};
		}

		private Handler getHandler()
		{
			return handler;
		}

		public SpeedTimer(boolean isDownload, boolean fillGaps, long totalSize, int finalPoint, SpeedCallback callback)
		{
			this(isDownload, totalSize, finalPoint, callback);
			this.fillGaps = fillGaps;
		}

		public void scheduleTimeout(int delayMs)
		{
			handler.sendEmptyMessageDelayed(msgTimeout, delayMs);
		}

		public void startRefresh()
		{
			Log.i("NetworkSpeedMeasurer", "startRefresh" + refreshTask.toString());
			networkFinished = false;
			samplingFinished = false;
			finishSent = false;
			// Fires immediately and then every 500 ms. Timer.schedule throws IllegalStateException
			// if the timer was cancelled or the task was already scheduled, so this runs once per
			// instance.
			schedule(refreshTask, 0, 500);
		}

		/**
		 * Called from both the worker and the timer thread, hence synchronized. If the worker
		 * calls (false, false) first, only networkFinished is set; a later tick calling (true,
		 * true) ends sampling and sends the finish. finishSent prevents a second finish.
		 */
		public synchronized void finishRefresh(boolean isSamplingFinish, boolean isForceSampleFinish)
		{
			Log.i("NetworkSpeedMeasurer", "startRefresh isSampling " + isSamplingFinish + ", isForceFinish "
					+ isForceSampleFinish);
			if (isSamplingFinish)
			{
				samplingFinished = true;
				networkFinished = true;
			}
			else if (isForceSampleFinish)
			{
				networkFinished = true;
				samplingFinished = true;
			}
			else
			{
				networkFinished = true;
			}

			if (samplingFinished)
			{
				cancel();
				refreshTask.cancel();
			}

			Log.i("NetworkSpeedMeasurer", "isDownload= finishRefresh " + isSamplingFinish + " "
					+ isForceSampleFinish + " mHasSendFinish " + finishSent + " mIsNetworkTaskFinish "
					+ networkFinished + " mIsSamplingFinish " + samplingFinished + " point = " + point
					+ " maxPoint " + maxPoint);

			if (!finishSent && networkFinished && samplingFinished)
			{
				finishSent = true;
				int msgCount = 0;
				if (fillGaps)
				{
					// Worked example: point 5, maxPoint 10, speed 100 sends 98, 96 … 84 for i 5 to
					// 12 at 0 to 3500 ms, then the finish at 4000 ms. The loop stops early once a
					// sample would be zero or less; a speed of 3 gives only 1.
					if (point <= maxPoint + 2)
					{
						long sample = speed;
						for (int i = point; i <= maxPoint + 2; i++)
						{
							sample -= 2;
							if (sample <= 0)
							{
								break;
							}
							Message msg = handler.obtainMessage();
							msg.what = msgSpeed;
							speedPoints.add(sample);
							msg.obj = sample;
							Log.i("NetworkSpeedMeasurer", "finishRefresh 补点 " + i);
							handler.sendMessageDelayed(msg, msgCount * 500);
							msgCount++;
						}
					}
				}
				Message msg = handler.obtainMessage();
				msg.obj = speed;
				msg.what = msgFinish;
				handler.sendMessageDelayed(msg, fillGaps ? msgCount * 500 : 0);
			}
		}

		public void stopRefresh()
		{
			// stopped is set first so the worker sees it on its next check. The timer and task are
			// then cancelled and all queued messages are removed.
			stopped = true;
			Log.i("NetworkSpeedMeasurer", "^^ debug stop stopRefresh" + refreshTask.toString());
			cancel();
			refreshTask.cancel();
			handler.removeMessages(msgSpeed);
			handler.removeMessages(msgTimeout);
			handler.removeMessages(msgFinish);
		}

		protected void refreshSpeed()
		{
			Log.i("NetworkSpeedMeasurer", "startRefresh piont " + point);
			long byteCount = -1;
			try
			{
				// Sums the system counters for total and mobile traffic in the measured direction.
				byteCount = isDownload ? TrafficStatsReader.getTotalRxBytes() + TrafficStatsReader.getMobileRxBytes()
						: TrafficStatsReader.getTotalTxBytes() + TrafficStatsReader.getMobileTxBytes();
			}
			catch (Throwable ex)
			{
				ThrowableExtension.printStackTrace(ex);
			}
			if (byteCount < 0)
			{
				byteCount = isDownload ? downloadedBytes : uploadedBytes;
			}

			if (point == 0)
			{
				startTime = System.currentTimeMillis();
				baseBytes = byteCount;
			}
			else
			{
				elapsedTime = System.currentTimeMillis() - startTime;
				if (elapsedTime <= 0)
				{
					// A non-positive elapsed time after a clock change is estimated as point × 500
					// ms, and the start time is reset.
					elapsedTime = point * 500;
					startTime = System.currentTimeMillis();
				}
				deltaBytes = byteCount - baseBytes;
				// A counter that went backwards yields zero bytes and resets the baseline.
				if (deltaBytes < 0)
				{
					deltaBytes = 0;
					baseBytes = byteCount;
				}
				// Bytes per second, e.g. 1500000 bytes over 3000 ms gives 500000.
				speed = deltaBytes * 1000 / elapsedTime;

				if (speed < 0)
				{
					speed = 0;
				}

				if (point == 1)
				{
					point++;
					return;
				}
				int msgCount = 0;
				if (fillGaps && point != 1)
				{
					// Each index whose share i/maxPoint is below the transferred share p adds a
					// filler 2 lower than the last and advances point. For example, with maxPoint
					// 10 and half of a 10485760 cap sent at point 2, i = 2, 3, 4 pass, so speed−2,
					// −4 and −6 go at 0, 500 and 1000 ms, and the real sample follows at 1500 ms.
					float p = (deltaBytes * 1.0f) / totalSize;
					long sample = speed;
					for (int i = point; i <= maxPoint + 2; i++)
					{
						if (p > i * 1.0f / maxPoint)
						{
							sample -= 2;

							Message msg = handler.obtainMessage();
							msg.what = msgSpeed;
							speedPoints.add(sample);
							msg.obj = sample;
							handler.sendMessageDelayed(msg, msgCount * 500);

							msgCount++;
							point++;
							Log.i("NetworkSpeedMeasurer", "isDownload=" + isDownload + " 补点 mPoint " + point
									+ " mDeltaSpeed = " + speed);
						}
						else
						{
							break;
						}
					}
				}

				Message msg = handler.obtainMessage();
				msg.what = msgSpeed;
				speedPoints.add(speed);
				msg.obj = speed;
				handler.sendMessageDelayed(msg, msgCount * 500);

				// For example, with maxPoint 10 this happens at the tick where point is 11.
				if (point >= maxPoint + 1)
				{
					if (!canceled)
						finishRefresh(true, true);
				}
			}
			// Also advances past tick 0, the baseline tick.
			point++;
		}

		public long getSpeed()
		{
			return speed;
		}
	}

}
