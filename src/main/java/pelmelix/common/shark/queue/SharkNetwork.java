/*
 * Carries records to the server as JSON over HTTP and feeds the answers back. getSession opens a
 * session on demand and stores it in SessionManager. sendBatch posts records under that session's
 * guid with a fresh sequence number and reports the result to a callback. The private send wraps
 * sendBatch and routes returned records to the push handler. open, refresh, heartbeat, keepAlive
 * and sendCommand post their work to a handler on the shark looper, while getSession and sendBatch
 * run on the calling thread. TcpChannel maps persistent-channel controls onto these calls.
 */
package pelmelix.common.shark.queue;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.wire.request.DetailRecord;
import app.wire.request.DeviceRecord;

import com.google.gson.Gson;
import com.qq.taf.jce.JceStruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pelmelix.common.shark.core.error.ErrorCodes;
import sdk.shark.PushListener;

/**
 * The shark channel's transport: JSON over HTTP to the server named in the config. POST /session opens a session
 * (guid and key); POST /batch sends records and gets back the replies and any pushes that the server holds for
 * this device. Pushes are handed to the push handler. Control calls run on the shark looper.
 */
public class SharkNetwork {

    /**
     * Receives server records from every poll: handlePush those with a push id, handleOnewayPush
     * the rest that isNormal accepts. send always passes false as tcp.
     */
    public interface PushHandler {
        long handlePush(boolean tcp, int seqNo, DetailRecord record);

        long handleOnewayPush(boolean tcp, int seqNo, DetailRecord record);
    }

    public interface CallbackRegistry {
        void cacheCallback(long pushId, int cmdId, JceStruct template, int deviceType, PushListener listener,
                boolean raw);
    }

    /**
     * code is the envelope's code, an HTTP status when the reply was not 200, or
     * ErrorCodes.NETWORK on an I/O failure; records is never null and is empty when the server
     * sent none.
     */
    public interface BatchCallback {
        void onResult(boolean reliable, int code, int seqNo, ArrayList<DetailRecord> records);
    }

    /** Body of a /session or /batch exchange; code 0 is success. */
    static class Envelope {
        String appKey;
        String product;
        String guid;
        String key;
        int channel;
        long retrySeq;
        int seqNo;
        int code;
        /**
         * records travel up in a /batch request and replies come back in its response; both stay
         * null in a /session exchange.
         */
        ArrayList<DeviceRecord> records;
        ArrayList<DetailRecord> replies;
    }

    /** The persistent channel's controls; over HTTP each is a poll or a session call. */
    public class TcpChannel {
        public void sync() {
            heartbeat();
        }

        /**
         * op is only logged; every op drops the session key and reopens the session.
         */
        public void control(int op, String reason) {
            SharkLog.log("SharkNetwork", "control " + op, reason, null);
            refresh();
        }

        public void ping() {
            heartbeat();
        }

        public void sendInfo() {
            open();
        }
    }

    private final Gson gson = new Gson();
    private final SharkConfig config;
    private final PushHandler pushHandler;
    private final String productName;
    /**
     * Bound to the shark looper at construction, so all posted tasks run one at a time on that
     * single thread.
     */
    private final Handler handler = new Handler(SharkEnv.getLooper());
    private final TcpChannel tcpChannel = new TcpChannel();
    /**
     * Guarded by keepAlive's lock and never cleared, so the heartbeat loop starts at most once per
     * instance.
     */
    private boolean keepingAlive;

    public SharkNetwork(Context context, SharkConfig config, PushHandler pushHandler, CallbackRegistry registry,
            boolean debug, String productName) {
        this.config = config;
        this.pushHandler = pushHandler;
        this.productName = productName;
    }

    /** Opens a session first if there is none; throws when the server cannot be reached. */
    public synchronized SessionManager.Session getSession() {
        SessionManager.Session session = SessionManager.current();
        // Only the key decides. After refresh the old guid is kept and sent, so the new session
        // can continue under it.
        if (TextUtils.isEmpty(session.encryptKey)) {
            Envelope request = new Envelope();
            request.appKey = config.appKey;
            request.product = productName;
            request.guid = session.guid;
            Envelope reply;
            try {
                // An I/O failure escapes as UncheckedIOException and a nonzero code as
                // IllegalStateException, so looper tasks catch RuntimeException around this call.
                reply = post("/session", request);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (reply.code != 0) {
                throw new IllegalStateException("session refused: " + reply.code);
            }
            // A new Session object replaces the old one whole, taking whatever guid the reply
            // carries.
            session = new SessionManager.Session();
            session.guid = reply.guid;
            session.encryptKey = reply.key;
            SessionManager.set(session);
        }
        return session;
    }

    public String getGuid() {
        return SessionManager.current().guid;
    }

    public TcpChannel getTcpChannel() {
        return tcpChannel;
    }

    /** Sends the records as one batch on the calling thread and reports the server's records to the callback. */
    public void sendBatch(int channel, long retrySeq, boolean reliable, ArrayList<DeviceRecord> records,
            BatchCallback callback) {
        Envelope request = new Envelope();
        // This may first make a /session call. If that fails, the exception reaches sendBatch's
        // caller and the callback is not invoked.
        request.guid = getSession().guid;
        request.channel = channel;
        request.retrySeq = retrySeq;
        // Each batch draws its number from the same process-wide counter as sendCommand's record
        // flags, so the two never repeat each other's values.
        request.seqNo = SeqGenerator.getInstance().next();
        request.records = records;
        int code;
        ArrayList<DetailRecord> replies = new ArrayList<>();
        try {
            Envelope reply = post("/batch", request);
            code = reply.code;
            if (reply.replies != null) {
                replies = reply.replies;
            }
        } catch (IOException e) {
            // Only I/O errors become NETWORK. A non-200 status arrives as its positive code, for
            // example 503, which ErrorCodes.normalize turns into -503.
            code = ErrorCodes.NETWORK;
        }
        // The callback runs on the calling thread after the HTTP exchange completes.
        callback.onResult(reliable, code, request.seqNo, replies);
    }

    public void open() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures are logged and dropped; the next getSession call tries again.
                try {
                    getSession();
                } catch (RuntimeException e) {
                    SharkLog.log("SharkNetwork", "open failed", null, e);
                }
            }
        });
    }

    /** Drops the session key, so the next call opens a new session under the same guid. */
    public void refresh() {
        // The keyless session must be stored before open runs, or getSession would find the old
        // key and skip the /session call.
        SessionManager.Session session = new SessionManager.Session();
        session.guid = getGuid();
        SessionManager.set(session);
        open();
    }

    /** Fetches the pushes that the server holds. */
    public void heartbeat() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty batch asks only for what the server holds, and the replies are routed
                // as pushes by send.
                send(new ArrayList<DeviceRecord>());
            }
        });
    }

    /** Starts a heartbeat every heartbeatMs of the config. */
    public synchronized void keepAlive() {
        if (keepingAlive) {
            return;
        }
        keepingAlive = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(new ArrayList<DeviceRecord>());
                // The next run is scheduled after the current poll returns, so the first poll is
                // immediate and the gap is measured from the end of each poll: with heartbeatMs
                // 60000 and a 2-second poll, polls start about 62 s apart.
                handler.postDelayed(this, config.heartbeatMs);
            }
        });
    }

    public void flush() {
        heartbeat();
    }

    /** Sends a control record: the command id, with index and arg in level and kind; no reply is awaited. */
    public void sendCommand(final int cmd, final int index, final int arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceRecord record = new DeviceRecord();
                record.code = cmd;
                // Each command record takes a fresh number from the shared counter as its flags.
                record.flags = SeqGenerator.getInstance().next();
                record.level = index;
                record.kind = arg;
                ArrayList<DeviceRecord> records = new ArrayList<>();
                records.add(record);
                // Records returned for a command are routed like any poll's, so the server can
                // deliver pushes along with it.
                send(records);
            }
        });
    }

    /**
     * Runs one unreliable batch on channel 0 with retry seq 0. Records that neither have a push id
     * nor count as normal are dropped, and any RuntimeException, including a failed session, is
     * logged so that looper tasks never throw.
     */
    private void send(ArrayList<DeviceRecord> records) {
        try {
            sendBatch(0, 0, false, records, new BatchCallback() {
                @Override
                public void onResult(boolean reliable, int code, int seqNo, ArrayList<DetailRecord> replies) {
                    for (DetailRecord record : replies) {
                        // The push-id test comes first, so a record that passes both tests goes
                        // only to handlePush.
                        if (SharkProtocolQueue.hasPushId(record)) {
                            pushHandler.handlePush(reliable, seqNo, record);
                        } else if (SharkProtocolQueue.isNormal(record)) {
                            pushHandler.handleOnewayPush(reliable, seqNo, record);
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            SharkLog.log("SharkNetwork", "poll failed", null, e);
        }
    }

    private Envelope post(String path, Envelope body) throws IOException {
        // The path is appended to serverUrl as text, so a trailing slash on serverUrl produces a
        // double slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(config.serverUrl + path).openConnection();
        try {
            // Fixed timeouts of 15 s to connect and 30 s to read, independent of the config's
            // timeoutMs.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The output stream is closed before the response code is read, which completes the
            // request body.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, yields an envelope holding only
            // that status as its code; the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                // The HTTP status stands as the code; the queue turns it negative.
                Envelope failed = new Envelope();
                failed.code = status;
                return failed;
            }
            try (InputStream in = conn.getInputStream()) {
                // Fields missing from the JSON stay 0 or null, so a body without a code is taken
                // as success by getSession and sendBatch.
                return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Envelope.class);
            }
        } finally {
            // Runs on every path, including thrown exceptions.
            conn.disconnect();
        }
    }
}
