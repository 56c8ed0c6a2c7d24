/*
 * Singleton that always logs sends and replies through SharkLog and, after init with an enabled
 * config, times round trips. start stores elapsedRealtime under the sequence number, finish
 * removes it and logs the elapsed milliseconds, and cancel removes it silently. finish logs
 * nothing for a number that was never started.
 */
package pelmelix.common.shark.queue;

import android.os.SystemClock;

import app.wire.request.DetailRecord;
import app.wire.request.DeviceRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Traces requests in the SDK's log; once initialised with an enabled channel, it also times each round trip. */
public class SharkTracker {

    private static final SharkTracker instance = new SharkTracker();
    private final Map<Integer, Long> started = new ConcurrentHashMap<>();
    private volatile boolean timing;

    public static SharkTracker getInstance() {
        return instance;
    }

    public void init(SharkConfig config) {
        // init may be called again; switching timing off stops new entries but keeps existing ones
        // until finish or cancel.
        timing = config.isEnabled();
    }

    public void start(int seqNo, long timeoutMs, Object tag) {
        if (timing) {
            // A repeated sequence number overwrites its earlier start. elapsedRealtime is
            // monotonic, so wall-clock changes do not distort durations.
            started.put(seqNo, SystemClock.elapsedRealtime());
        }
    }

    public void onSend(String tag, int cmdId, int seqNo, DeviceRecord record, int channel) {
        SharkLog.log(tag, "send cmd " + cmdId + " seq " + seqNo, null, null);
    }

    public void onReceive(String tag, int cmdId, int seqNo, DetailRecord record, int channel, int retCode) {
        SharkLog.log(tag, "reply cmd " + cmdId + " seq " + seqNo + " ret " + retCode, null, null);
    }

    public void finish(int seqNo) {
        Long at = started.remove(seqNo);
        if (at != null) {
            // Started at 1000 ms and finished at 1250 ms, sequence 5 logs "seq 5 took ms 250",
            // since SharkLog joins the detail with a space.
            SharkLog.log("SharkTracker", "seq " + seqNo + " took ms", SystemClock.elapsedRealtime() - at, null);
        }
    }

    public void cancel(int seqNo) {
        started.remove(seqNo);
    }
}
