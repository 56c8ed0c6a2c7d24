/*
 * Queues outgoing requests and push acknowledgements, sends them in batches through a SharkNetwork
 * transport, and routes what comes back either to the waiting caller or to a push listener
 * registered per cmdId. sendProtocol, sendTask/sendReply and pushMessage add tasks to sendTasks
 * and post message 1 to workHandler. Message 1 moves those tasks into a SendBatch, which runs on a
 * single-thread executor, encodes each task and hands up to four flag-based groups to the
 * transport; onBatchResult then completes the waiting tasks or passes pushes to handlePush and
 * handleOnewayPush. Until start posts message 2 and SharkEnv.ready becomes true, most public
 * operations only raise pending flags or store commands, which message 2 then replays. A push
 * whose cmdId has no listener is cached and is delivered when cacheCallback registers one; a push
 * that needs a reply and waits 30 minutes gets a -2 reply instead.
 */
package pelmelix.common.shark.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.push.PushReply;
import app.wire.request.DetailRecord;
import app.wire.request.DeviceRecord;
import app.wire.request.LongValue;

import com.gardatra.util.TaskExecutor;
import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.shark.CallbackMode;
import sdk.shark.GuidListener;
import sdk.shark.PushListener;
import sdk.shark.RawPushListener;
import sdk.shark.SendFilter;
import sdk.shark.SharkCallback;
import sdk.shark.SharkCallbackEx;
import sdk.shark.TaskState;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.base.BaseManager;
import pelmelix.common.shark.core.error.ErrorCodes;
import pelmelix.common.shark.core.util.BoundedSet;

/**
 * 
 * 通道协议队列管理
 *
 */
public class SharkProtocolQueue extends BaseManager implements SharkNetwork.PushHandler, SharkNetwork.CallbackRegistry {

    /**
     * 发送批量封包
     *
     */
    private class SendBatch implements Runnable {
        
        /**
         * Tasks in this batch that wait for a reply, keyed by seqNo. The reply record's level is
         * looked up here. Reads and removals lock on the map itself. addPending does not lock,
         * because it is only called from workHandler before the batch is submitted to the
         * executor.
         */
        private TreeMap<Integer, SharkSendTask> pendingByKey;
        /**
         * Tasks flagged 0x40000000, such as push replies and acks. They are encoded and sent but
         * never tracked for a response, so no timer or callback follows them.
         */
        private ArrayList<SharkSendTask> queued;
        /**
         * One delayed message per sent task, with what set to the task's seqNo, so that onResponse
         * can cancel it with removeMessages(cmd.level).
         */
        private Handler timeoutHandler;
        private Handler responseHandler;

        private SendBatch() {
            this.pendingByKey = new TreeMap();
            this.queued = new ArrayList();
            // Builds a synthetic record with rank TIMEOUT and level set to the seqNo, then feeds
            // it through onResponse, so a timeout completes the task exactly like a real reply. If
            // the real reply came first, the task is gone from pendingByKey and onResponse returns
            // early.
            this.timeoutHandler = new Handler(SharkEnv.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    TimeoutKey keyObj = (TimeoutKey) msg.obj;
                    DetailRecord cmd = new DetailRecord();
                    cmd.rank = ErrorCodes.TIMEOUT;
                    cmd.level = msg.what;
                    if (keyObj != null) {
                        cmd.code = keyObj.cmdId;
                    }
                    SendBatch.this.onResponse(cmd);
                }
            };
            // Message 1 carries seqNo in arg1 and cmdId in arg2 for a task that had already
            // expired when run reached it. The task is completed with code -10000017 through the
            // normal onResponse path on the shark looper.
            this.responseHandler = new Handler(SharkEnv.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        DetailRecord cmd = new DetailRecord();
                        cmd.rank = -10000017;
                        cmd.level = msg.arg1;
                        cmd.code = msg.arg2;
                        SendBatch.this.onResponse(cmd);
                    }
                }
            };
        }

        /**
         * Clones the map under its lock and returns the entries of the clone, so callers can
         * iterate without holding the lock while onResponse removes entries. The clone is shallow,
         * so the task objects are still shared.
         */
        public Set<Entry<Integer, SharkSendTask>> snapshot() {
            TreeMap<Integer, SharkSendTask> copy;
            synchronized (this.pendingByKey) {
                copy = (TreeMap) this.pendingByKey.clone();
            }
            return copy.entrySet();
        }

        public void addPending(Integer key, SharkSendTask task) {
            this.pendingByKey.put(key, task);
        }

        /**
         * Used by onBatchResult to tell a reply to a request in this batch apart from an
         * unsolicited push.
         */
        public boolean contains(int seqNo) {
            boolean contains;
            synchronized (this.pendingByKey) {
                contains = this.pendingByKey.containsKey(seqNo);
            }
            return contains;
        }

        @Override
        public void run() {
            // Two passes. The first encodes the pending snapshot and arms timers. The second
            // encodes the queued tasks. Both fill the same four groups, and each non-empty group
            // is then sent in one transport call.
            try {
                // Groups follow flag bits in a fixed order: 2048 wins over 512, and 512 wins over
                // 1024. Example: flags 2048|512 go to reliableGroup, flags 1024 go to
                // tcpOnlyGroup, and flags 0 go to normalGroup.
                ArrayList<DeviceRecord> reliableGroup = new ArrayList();
                ArrayList<DeviceRecord> fastGroup = new ArrayList();
                ArrayList<DeviceRecord> tcpOnlyGroup = new ArrayList();
                ArrayList<DeviceRecord> normalGroup = new ArrayList();
                // Largest retrySeq among the pending tasks encoded in this run. It is passed
                // unchanged to every sendBatch call. Queued tasks never raise it.
                long maxRetrySeq = 0;
                SessionManager.Session userInfo = SharkProtocolQueue.this.transport.getSession();
                Iterator<Entry<Integer, SharkSendTask>> taskIterator = snapshot().iterator();
                while (taskIterator.hasNext()) {
                    Entry<Integer, SharkSendTask> task = taskIterator.next();
                    if (!task.getValue().resultHolder.isCanceled()) {
                        // A task already past its deadline is not encoded. Completion is posted to
                        // responseHandler, so its callback runs later rather than inside this
                        // loop.
                        if (task.getValue().isTimeOut()) {
                            this.responseHandler
                                    .obtainMessage(1, task.getValue().seqNo,
                                            task.getValue().cmdId)
                                    .sendToTarget();
                        } else {
                            // State 1 marks the task as handed to the transport. notifyResult
                            // later sets state 2.
                            task.getValue().resultHolder.setState(1);
                            DeviceRecord cmd = new DeviceRecord();
                            cmd.code = task.getValue().cmdId;
                            // For requests, flags carries seqNo, which is the value later matched
                            // against the reply's level and used as the timer's what.
                            cmd.flags = task.getValue().seqNo;
                            cmd.timestamp = task.getValue().callerIdent;
                            cmd.level = 0;
                            cmd.payload = null;
                            // When both raw bytes and a struct are present, the raw bytes win.
                            if (task.getValue().requestBytes != null) {
                                cmd.payload = SharkCodec.encodeBytes(SharkProtocolQueue.this.context,
                                        task.getValue().requestBytes, cmd.code, cmd);
                            } else {
                                cmd.payload = SharkCodec.encodeStruct(SharkProtocolQueue.this.context,
                                        task.getValue().request, cmd.code, cmd);
                            }
                            // Only a positive timeoutMs arms a timer. Without one, a sent task
                            // finishes only on a reply or through failAll. The 180-second default
                            // in isTimeOut applies only when a batch is built.
                            if (task.getValue().timeoutMs > 0) {
                                this.timeoutHandler.sendMessageDelayed(Message.obtain(this.timeoutHandler,
                                        cmd.flags, new TimeoutKey(cmd.code)), task.getValue().timeoutMs);
                            }
                            if ((task.getValue().flags & 2048) != 0) {
                                reliableGroup.add(cmd);
                            } else if ((task.getValue().flags & 512) != 0) {
                                fastGroup.add(cmd);
                            } else if ((task.getValue().flags & 1024) != 0) {
                                tcpOnlyGroup.add(cmd);
                            } else {
                                normalGroup.add(cmd);
                            }
                            SharkTracker.getInstance().onSend("SharkProtocolQueue", cmd.code, cmd.flags, cmd, 0);
                            // Keeps the running maximum. Example: pending tasks with retrySeq 0, 3
                            // and 1 send every group with 3.
                            if (task.getValue().retrySeq > maxRetrySeq) {
                                maxRetrySeq = task.getValue().retrySeq;
                            }
                        }
                    }
                }
                // The loop below only ends once the queued iterator is exhausted. At that point it
                // sends the groups and returns, so the groups always include both pending and
                // queued records.
                Iterator<SharkSendTask> iterator = this.queued.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // Empty groups are skipped. Each call passes its group's flag value, and
                        // every callback funnels into onBatchResult with the transport's reliable,
                        // code and seqNo.
                        if (reliableGroup.size() > 0) {
                            SharkProtocolQueue.this.transport.sendBatch(2048, maxRetrySeq, true,
                                    reliableGroup, new SharkNetwork.BatchCallback() {
                                        @Override
                                        public void onResult(boolean reliable, int code, int seqNo,
                                                ArrayList<DetailRecord> records) {
                                            SendBatch.this.onBatchResult(reliable, code, seqNo, records);
                                        }
                                    });
                        }
                        if (fastGroup.size() > 0) {
                            SharkProtocolQueue.this.transport.sendBatch(512, maxRetrySeq, true, fastGroup,
                                    new SharkNetwork.BatchCallback() {
                                        @Override
                                        public void onResult(boolean reliable, int code, int seqNo,
                                                ArrayList<DetailRecord> records) {
                                            SendBatch.this.onBatchResult(reliable, code, seqNo, records);
                                        }
                                    });
                        }
                        if (tcpOnlyGroup.size() > 0) {
                            SharkProtocolQueue.this.transport.sendBatch(1024, maxRetrySeq, true,
                                    tcpOnlyGroup, new SharkNetwork.BatchCallback() {
                                        @Override
                                        public void onResult(boolean reliable, int code, int seqNo,
                                                ArrayList<DetailRecord> records) {
                                            SendBatch.this.onBatchResult(reliable, code, seqNo, records);
                                        }
                                    });
                        }
                        if (normalGroup.size() > 0) {
                            SharkProtocolQueue.this.transport.sendBatch(0, maxRetrySeq, true, normalGroup,
                                    new SharkNetwork.BatchCallback() {
                                        @Override
                                        public void onResult(boolean reliable, int code, int seqNo,
                                                ArrayList<DetailRecord> records) {
                                            SendBatch.this.onBatchResult(reliable, code, seqNo, records);
                                        }
                                    });
                        }
                        return;
                    }
                    SharkSendTask queuedTask = iterator.next();
                    // An expired queued task is dropped without any notification.
                    if (!queuedTask.isTimeOut()) {
                        DeviceRecord queuedRecord = new DeviceRecord();
                        queuedRecord.code = queuedTask.cmdId;
                        // Unlike the pending pass, flags gets a fresh number from SeqGenerator,
                        // while level carries the task's seqNo, which is the push sequence given
                        // to sendTask or pushMessage.
                        queuedRecord.flags = SeqGenerator.getInstance().next();
                        queuedRecord.level = queuedTask.seqNo;
                        queuedRecord.payload = null;
                        queuedRecord.kind = queuedTask.routeExtra;
                        queuedRecord.state = queuedTask.routeFlag;
                        // The push id travels in owner.stamp, the field hasPushId tests on
                        // incoming records.
                        LongValue pushIdValue = new LongValue();
                        pushIdValue.stamp = queuedTask.pushId;
                        queuedRecord.owner = pushIdValue;
                        // If encoding fails, payload stays null and the record is still added to
                        // its group and sent.
                        try {
                            if (queuedTask.requestBytes != null) {
                                queuedRecord.payload = SharkCodec.encodeBytes(SharkProtocolQueue.this.context, queuedTask.requestBytes,
                                        queuedRecord.code, queuedRecord);
                            } else {
                                queuedRecord.payload = SharkCodec.encodeStruct(SharkProtocolQueue.this.context, queuedTask.request,
                                        queuedRecord.code, queuedRecord);
                            }
                        } catch (Exception e) {
                        }
                        if ((queuedTask.flags & 2048) != 0) {
                            reliableGroup.add(queuedRecord);
                        } else if ((queuedTask.flags & 512) != 0) {
                            fastGroup.add(queuedRecord);
                        } else if ((queuedTask.flags & 1024) != 0) {
                            tcpOnlyGroup.add(queuedRecord);
                        } else {
                            normalGroup.add(queuedRecord);
                        }
                        SharkTracker.getInstance().onSend("SharkProtocolQueue", queuedRecord.code, queuedRecord.flags, queuedRecord, 0);
                    }
                }
            } catch (Exception e2) {
                // Any exception while building or sending fails every pending task in this batch
                // with -10001200. Queued tasks have nothing to report.
                failAll(-10001200);
            }
        }

        /**
         * Code 0 means the record list is valid, and each record is dispatched. Any other code
         * fails only this batch's pending tasks, because each SendBatch owns its own map.
         */
        private void onBatchResult(boolean reliable, int code, int seqNo, ArrayList<DetailRecord> records) {
            if (code == 0) {
                Iterator<DetailRecord> recordIterator = records.iterator();
                while (recordIterator.hasNext()) {
                    DetailRecord cmd = recordIterator.next();
                    // Matching a pending seqNo is checked first, so such a record is always
                    // treated as a reply. The remaining records are split by hasPushId and
                    // isNormal. Records with a non-zero level that match nothing are ignored.
                    if (contains(cmd.level)) {
                        this.onResponse(cmd);
                    } else if (SharkProtocolQueue.hasPushId(cmd)) {
                        SharkProtocolQueue.this.handlePush(reliable, seqNo, cmd);
                    } else if (SharkProtocolQueue.isNormal(cmd)) {
                        SharkProtocolQueue.this.handleOnewayPush(reliable, seqNo, cmd);
                    }
                }
            } else {
                failAll(code);
            }
        }

        private void onResponse(DetailRecord cmd) {
            // The timer is cancelled before the lookup, so a reply that arrives in time stops the
            // later synthetic timeout. Removing the entry under the lock makes completion happen
            // once: whichever of reply and timeout comes second finds null and returns.
            this.timeoutHandler.removeMessages(cmd.level);
            SharkSendTask task;
            synchronized (this.pendingByKey) {
                task = this.pendingByKey.get(cmd.level);
                if (task == null) {
                    return;
                }
                this.pendingByKey.remove(cmd.level);
            }
            byte[] rspBytes = null;
            JceStruct rspObj = null;
            // Decoding is attempted only for a successful reply with a payload. Timeouts and error
            // ranks go straight to notification.
            if (cmd.payload != null && cmd.rank == 0) {
                try {
                    // A task with callbackEx and a positive ipcSeqNo receives the decrypted bytes
                    // undecoded. Every other task is decoded into a struct, using task.response as
                    // the template.
                    if (task.callbackEx == null || task.ipcSeqNo <= 0) {
                        rspObj = SharkCodec.decode(SharkProtocolQueue.this.context,
                                SharkProtocolQueue.this.transport.getSession().encryptKey.getBytes(), cmd.payload,
                                task.response, false, cmd.serial);
                    } else {
                        rspBytes = SharkCodec.decrypt(SharkProtocolQueue.this.context,
                                SharkProtocolQueue.this.transport.getSession().encryptKey.getBytes(), cmd.payload,
                                cmd.serial);
                    }
                    // If the caller supplied a template but decoding produced nothing, the rank
                    // becomes an error so the caller never gets a silent null success.
                    if (rspObj == null && rspBytes == null && task.response != null) {
                        cmd.rank = ErrorCodes.normalize(-11000300);
                    }
                } catch (Exception e) {
                    cmd.rank = ErrorCodes.normalize(-11000900);
                }
            }
            // Both fields are overwritten with this attempt's results. After a failed or skipped
            // decode, task.response becomes null, and the template is not handed back.
            if (task.replyBytes != rspBytes) {
                task.replyBytes = rspBytes;
            }
            if (task.response != rspObj) {
                task.response = rspObj;
            }
            // Exceptions thrown from notification or caller callbacks are swallowed here, so the
            // remaining records of the batch are still processed.
            try {
                this.notifyResult(cmd, task, Integer.valueOf(cmd.code), Integer.valueOf(cmd.rank),
                        Integer.valueOf(cmd.kind));
            } catch (Exception e2) {
            }
        }

        /**
         * Snapshot and clear happen under the same lock. snapshot re-enters it, which Java allows.
         * Each task is therefore reported once, with a null record, mode -1 and the given code.
         */
        private void failAll(int retCode) {
            Set<Entry<Integer, SharkSendTask>> tasks;
            synchronized (this.pendingByKey) {
                tasks = snapshot();
                this.pendingByKey.clear();
            }
            for (Entry<Integer, SharkSendTask> task : tasks) {
                try {
                    this.notifyResult(null, task.getValue(), Integer.valueOf(task.getValue().cmdId),
                            Integer.valueOf(retCode), Integer.valueOf(-1));
                } catch (Exception e) {
                }
            }
        }

        /**
         * Marks the task finished, reports it to SharkTracker, then picks a thread from
         * CallbackMode.resolve(flags). MAIN_LOOPER posts message 11 to callbackHandler, INLINE
         * calls on the current thread, and any other mode runs on TaskExecutor. The extended
         * callback is chosen when callbackEx is set and ipcSeqNo is positive; otherwise the plain
         * callback is used.
         */
        private void notifyResult(DetailRecord cmd, final SharkSendTask task, Integer cmdId, Integer resultCode,
                Integer mode) {
            task.resultHolder.setState(2);
            final int retCode = ErrorCodes.normalize(resultCode.intValue());
            // Without a record, the tracker entry is keyed by task.seqNo. For a reply, it is keyed
            // by cmd.level, which for pending tasks holds the same value.
            if (cmd == null) {
                SharkTracker.getInstance().onReceive("SharkProtocolQueue", cmdId.intValue(), task.seqNo, cmd, 30, retCode);
                SharkTracker.getInstance().finish(task.seqNo);
            } else {
                SharkTracker.getInstance().onReceive("SharkProtocolQueue", cmdId.intValue(), cmd.level, cmd, 30, retCode);
                SharkTracker.getInstance().finish(cmd.level);
            }
            // Tasks without any callback only get their state set and the tracker updated.
            if (task.callback != null || task.callbackEx != null) {
                int callbackMode = CallbackMode.resolve(task.flags);
                if (callbackMode != CallbackMode.MAIN_LOOPER) {
                    if (callbackMode != CallbackMode.INLINE) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (task.callbackEx != null && task.ipcSeqNo > 0) {
                                    task.callbackEx.onFinish(task.pid, task.ipcSeqNo, task.seqNo,
                                            cmdId.intValue(), retCode, mode.intValue(), task.replyBytes);
                                } else {
                                    task.callback.onFinish(task.seqNo, cmdId, Integer.valueOf(retCode), mode,
                                            task.response);
                                }
                            }
                        }, "shark callback");
                        return;
                    }
                    if (task.callbackEx != null && task.ipcSeqNo > 0) {
                        task.callbackEx.onFinish(task.pid, task.ipcSeqNo, task.seqNo, cmdId.intValue(), retCode, mode.intValue(),
                                task.replyBytes);
                        return;
                    }
                    task.callback.onFinish(task.seqNo, cmdId, Integer.valueOf(retCode), mode, task.response);
                } else {
                    // The message carries task, cmdId, normalized code and mode. callbackHandler
                    // reads replyBytes or response from the task itself on the main thread.
                    Message msg = SharkProtocolQueue.this.callbackHandler.obtainMessage(11,
                            new Object[] { task, cmdId, Integer.valueOf(retCode), mode });
                    SharkProtocolQueue.this.callbackHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 
     * SHARK通道的请求任务
     *
     */
    private class SharkSendTask {
        
        public int cmdId;
        public int flags;
        public JceStruct request;
        /**
         * Handed to callers only as a WeakReference. State 1 means sent and 2 means finished.
         * Cancellation is checked when message 1 drains the queue and again when the batch
         * encodes.
         */
        public TaskState resultHolder;
        public long pushId;
        public long callerIdent;
        /**
         * Set by the caller after construction. For requests, it is the SeqGenerator value used as
         * the pending key. For replies and acks, it is the sequence of the push being answered.
         */
        public int seqNo;
        public int routeFlag;
        public int routeExtra;
        public SharkCallback callback;
        public SharkCallbackEx callbackEx;
        /**
         * Stays -1 unless sendProtocol sets it. Values of zero or less mean no timer and the
         * 180-second default in isTimeOut.
         */
        public long timeoutMs;
        public long retrySeq;
        /**
         * Wall-clock creation time. isTimeOut measures age from it.
         */
        public long createdAt;
        public byte[] requestBytes;
        public JceStruct response;
        public byte[] replyBytes;
        public int pid;
        public int ipcSeqNo;

        /**
         * seqNo, pushId, routeFlag, routeExtra, timeoutMs and retrySeq are not constructor
         * arguments. Callers assign the ones they need afterwards.
         */
        SharkSendTask(int pid, int ipcSeqNo, long callerIdent, int cmdId, JceStruct request, byte[] requestBytes,
                JceStruct response, int flags, SharkCallback callback, SharkCallbackEx callbackEx) {
            this.timeoutMs = -1;
            this.retrySeq = 0;
            this.createdAt = System.currentTimeMillis();
            this.pid = pid;
            this.ipcSeqNo = ipcSeqNo;
            this.callerIdent = callerIdent;
            this.cmdId = cmdId;
            this.request = request;
            this.requestBytes = requestBytes;
            this.response = response;
            this.flags = flags;
            this.callback = callback;
            this.callbackEx = callbackEx;
            this.resultHolder = new TaskState();
        }

        /**
         * Age is taken as an absolute difference, so a clock moved backwards still counts as
         * elapsed time. Example: with timeoutMs 5000 and an age of 6 s, the task is expired. With
         * timeoutMs -1, it expires only at 180000 ms or more, and each expiry is logged.
         */
        public boolean isTimeOut() {
            long now = System.currentTimeMillis();
            long elapsed = Math.abs(now - this.createdAt);
            long timeout = 180000;
            if (this.timeoutMs > 0) {
                timeout = this.timeoutMs;
            }
            boolean timedout = false;
            if (elapsed >= timeout) {
                timedout = true;
            }
            if (timedout) {
                StringBuilder sb = new StringBuilder();
                sb.append("[ocean][time_out]SharkProtocolQueue.SharkSendTask.isTimeOut(), ");
                sb.append("cmdId|" + this.cmdId + "|mIpcSeqNo|" + this.ipcSeqNo + "|mSeqNo|" + this.seqNo + "|pushId|"
                        + this.pushId + "|mCallerIdent|" + this.callerIdent + "|callBackTimeout|" + this.timeoutMs
                        + "|time(s)|" + (elapsed / 1000));
                SharkLog.log("ocean", sb.toString(), null, null);
            }
            return timedout;
        }
    }

    private class PendingPush {
        
        /**
         * Type 0 is a push that needs a reply and type 1 a one-way push. key holds the session
         * key bytes taken when the push was cached.
         */
        int type;
        /**
         * Time the push was cached. Message 3 expires the entry once it is at least 1800000 ms
         * old.
         */
        long time;
        long pushId;
        DetailRecord record;
        byte[] key;

        public PendingPush(int type, long time, long pushId, DetailRecord record, byte[] key) {
            this.type = type;
            this.time = time;
            this.pushId = pushId;
            this.record = record;
            this.key = key;
        }
    }
    
    /**
     * Stored as the third element of each listener triple. raw selects RawPushListener.onRawPush
     * with decrypted bytes instead of a decoded struct. callerIdent is what handlePush and
     * handleOnewayPush return when they deliver.
     */
    public static class CallerInfo {
        public boolean raw;
        public long callerIdent;

        public CallerInfo(boolean raw, long callerIdent) {
            this.raw = raw;
            this.callerIdent = callerIdent;
        }
    }

    private Context context;
    private final String logTag = "SharkProtocolQueue";
    private SharkNetwork transport;
    /**
     * Single-threaded, so SendBatch runs never overlap one another.
     */
    private ExecutorService executor;
    private SharkConfig config;
    /**
     * Copied from the config in setConfig. It gates the network monitor and initializers in start,
     * and gates ping and sendInfo.
     */
    private boolean enabled = false;
    /**
     * Consulted for every task when message 1 drains the queue. Rejected tasks go back into
     * sendTasks. Message 6 clears the filter and triggers a new drain.
     */
    private SendFilter pushFilter;
    /**
     * One listener per cmdId. A later cacheCallback for the same cmdId replaces the earlier one.
     */
    private TreeMap<Integer, Triple<JceStruct, PushListener, CallerInfo>> callbacks = new TreeMap();
    /**
     * Keyed by cmdId, so a second unhandled push with the same cmdId replaces the first. The
     * replaced push then never gets delivered or receives the -2 reply.
     */
    private Map<Integer, PendingPush> cachedPushes = new HashMap();
    /**
     * Guarded by locking on the list. Producers append to it, and message 1 empties it, keeping
     * only filter-rejected tasks.
     */
    private ArrayList<SharkSendTask> sendTasks = new ArrayList();
    /**
     * Push ids already handled. handlePush drops any push whose id is found here.
     */
    private BoundedSet<Long> recentIds = new BoundedSet(1000);
    /**
     * The pending flags record calls made before SharkEnv.ready, and message 2 replays each one.
     * Only pendingGuid is reset during replay.
     */
    private boolean pendingOpen = false;
    private boolean pendingRefresh = false;
    private boolean pendingHeartbeat = false;
    private boolean pendingSync = false;
    private boolean pendingTcpControl = false;
    private boolean pendingKeepAlive = false;
    private boolean pendingFlush = false;
    /**
     * Commands from sendCommand made before ready, kept in call order. Message 2 replays them and
     * then drops the list.
     */
    private LinkedList<PendingCommand> deferredProtocols = null;
    private boolean pendingCleanup = false;
    private boolean pendingGuid = false;
    private boolean pendingPing = false;
    private boolean pendingSendInfo = false;
    /**
     * Main-looper handler that runs callbacks in MAIN_LOOPER mode via message 11.
     */
    private Handler callbackHandler;
    /**
     * Runs on the shark looper and serializes queue work: draining, the readiness replay, cache
     * expiry and flush, cached-push delivery and filter reset.
     */
    private Handler workHandler;
    /**
     * One-shot listeners. notifyGuid copies and clears them, so each listener hears a guid once.
     */
    private List<GuidListener> guidListeners;
    
    
    public SharkProtocolQueue() {
        this.callbackHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 11 comes from notifyResult. The extended callback is used when ipcSeqNo
                // is positive and callbackEx is set; otherwise the plain callback is called.
                if (msg.what == 11) {
                    Object[] objs = (Object[]) msg.obj;
                    SharkSendTask task = (SharkSendTask) objs[0];
                    if (task.ipcSeqNo > 0) {
                        if (task.callbackEx != null) {
                            task.callbackEx.onFinish(task.pid, task.ipcSeqNo, task.seqNo, ((Integer) objs[1]).intValue(),
                                    ((Integer) objs[2]).intValue(), ((Integer) objs[3]).intValue(),
                                    task.replyBytes);
                        }
                    } else {
                        task.callback.onFinish(task.seqNo, (Integer) objs[1], (Integer) objs[2], (Integer) objs[3],
                                task.response);
                    }
                }
            }
        };
        this.workHandler = new Handler(SharkEnv.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 drains sendTasks into a batch, 2 marks ready and replays
                // deferred calls, 3 expires old cached pushes, 4 empties the cache, 5 delivers a
                // cached push to a newly registered listener, and 6 clears the filter.
                switch (msg.what) {
                    case 1:
                        // Coalesces drains. Example: three sendTask calls post three message 1s;
                        // the first drain takes all three tasks and removes the two waiting
                        // messages.
                        SharkProtocolQueue.this.workHandler.removeMessages(1);
                        boolean hasTasks = false;
                        SendBatch batch = new SendBatch();
                        ArrayList<SharkSendTask> deferred = new ArrayList();
                        synchronized (SharkProtocolQueue.this.sendTasks) {
                            Iterator<SharkSendTask> taskIterator = SharkProtocolQueue.this.sendTasks.iterator();
                            while (taskIterator.hasNext()) {
                                SharkSendTask task = taskIterator.next();
                                boolean allowed;
                                if (SharkProtocolQueue.this.pushFilter != null) {
                                    allowed = SharkProtocolQueue.this.pushFilter.allow(task.cmdId, task.callerIdent);
                                } else {
                                    allowed = true;
                                }
                                // tasks flagged 0x40000000 go to the batch's queued list instead of waiting for a reply
                                if ((task.flags & 0x40000000) == 0) {
                                    // Canceled tasks without the 0x40000000 flag are dropped here
                                    // and their tracker entries cancelled. Queued tasks are not
                                    // checked for cancellation.
                                    if (!task.resultHolder.isCanceled()) {
                                        if (allowed) {
                                            batch.addPending(Integer.valueOf(task.seqNo), task);
                                            hasTasks = true;
                                        } else {
                                            deferred.add(task);
                                        }
                                    } else {
                                        SharkTracker.getInstance().cancel(task.seqNo);
                                    }
                                } else if (allowed) {
                                    batch.queued.add(task);
                                    hasTasks = true;
                                } else {
                                    deferred.add(task);
                                }
                            }
                            // Clear and re-add happen inside the same lock, so tasks rejected by
                            // the filter stay queued for the next drain and none added
                            // concurrently are lost.
                            SharkProtocolQueue.this.sendTasks.clear();
                            if (deferred.size() > 0) {
                                SharkProtocolQueue.this.sendTasks.addAll(deferred);
                            }
                        }
                        // A batch is submitted only if it holds something to send.
                        if (hasTasks) {
                            SharkProtocolQueue.this.executor.submit(batch);
                        }
                        break;
                    case 2:
                        // Sent once, at the end of start, so the transport already exists when the
                        // replays below call into it.
                        SharkEnv.ready = true;
                        int pendingTaskCount = 0;
                        synchronized (SharkProtocolQueue.this.sendTasks) {
                            pendingTaskCount = SharkProtocolQueue.this.sendTasks.size();
                        }
                        // Tasks queued before readiness are drained now, because the producers did
                        // not post message 1 while not ready.
                        if (pendingTaskCount > 0) {
                            SharkProtocolQueue.this.workHandler.sendEmptyMessage(1);
                        }
                        if (SharkProtocolQueue.this.pendingOpen) {
                            SharkProtocolQueue.this.connect();
                        }
                        if (SharkProtocolQueue.this.pendingRefresh) {
                            SharkProtocolQueue.this.refresh();
                        }
                        if (SharkProtocolQueue.this.pendingHeartbeat) {
                            SharkProtocolQueue.this.heartbeat();
                        }
                        if (SharkProtocolQueue.this.pendingSync) {
                            SharkProtocolQueue.this.sync();
                        }
                        if (SharkProtocolQueue.this.pendingTcpControl) {
                            SharkProtocolQueue.this.tcpControl();
                        }
                        if (SharkProtocolQueue.this.pendingKeepAlive) {
                            SharkProtocolQueue.this.keepAlive();
                        }
                        if (SharkProtocolQueue.this.pendingFlush) {
                            SharkProtocolQueue.this.flush();
                        }
                        if (SharkProtocolQueue.this.pendingCleanup) {
                            SharkProtocolQueue.this.clearCachedPushes();
                        }
                        // Deferred commands are replayed in their original order.
                        if (SharkProtocolQueue.this.deferredProtocols != null) {
                            Iterator<PendingCommand> commandIterator = SharkProtocolQueue.this.deferredProtocols.iterator();
                            while (commandIterator.hasNext()) {
                                PendingCommand p = commandIterator.next();
                                if (p != null) {
                                    SharkProtocolQueue.this.sendCommand(p.cmd, p.index, p.arg);
                                }
                            }
                            SharkProtocolQueue.this.deferredProtocols = null;
                        }
                        // The guid is announced only if the transport returns a non-empty one. The
                        // flag is cleared either way.
                        if (SharkProtocolQueue.this.pendingGuid) {
                            SharkProtocolQueue.this.pendingGuid = false;
                            String guid = SharkProtocolQueue.this.getGuid();
                            if (!TextUtils.isEmpty(guid)) {
                                SharkProtocolQueue.this.notifyGuid(0, guid);
                            }
                        }
                        if (SharkProtocolQueue.this.pendingPing) {
                            SharkProtocolQueue.this.ping();
                        }
                        if (SharkProtocolQueue.this.pendingSendInfo) {
                            SharkProtocolQueue.this.sendInfo();
                            break;
                        }
                        break;
                    case 3:
                        // Keys are collected under the lock, then each one is removed again under
                        // the lock before replying. A null from remove means message 4 or 5
                        // already took that entry, and nothing is sent for it.
                        Set<Integer> toDelete = new HashSet();
                        synchronized (SharkProtocolQueue.this.cachedPushes) {
                            int cacheSize = SharkProtocolQueue.this.cachedPushes.size();
                            if (cacheSize > 0) {
                                long now = System.currentTimeMillis();
                                Iterator<Entry<Integer, PendingPush>> entryIterator = SharkProtocolQueue.this.cachedPushes.entrySet().iterator();
                                while (entryIterator.hasNext()) {
                                    Entry<Integer, PendingPush> entry = entryIterator.next();
                                    // 1800000 ms is 30 minutes. Example: a push cached at minute 0
                                    // and swept at minute 30 or later is expired.
                                    if (now - entry.getValue().time >= 1800000L) {
                                        toDelete.add(entry.getKey());
                                    }
                                }
                            }
                        }
                        if (toDelete.size() > 0) {
                            Iterator<Integer> keyIterator = toDelete.iterator();
                            while (keyIterator.hasNext()) {
                                Integer k = keyIterator.next();
                                PendingPush pushToSend = null;
                                synchronized (SharkProtocolQueue.this.cachedPushes) {
                                    pushToSend = SharkProtocolQueue.this.cachedPushes.remove(k);
                                }
                                // Only pushes that need a reply are answered, with code -2 and
                                // routeExtra -1000000001. Expired one-way pushes are simply
                                // discarded.
                                if (pushToSend != null && pushToSend.type == 0) {
                                    SharkProtocolQueue.this.sendTask(pushToSend.record.flags, pushToSend.pushId,
                                            pushToSend.record.code, null, -2, -1000000001);
                                }
                            }
                            break;
                        }
                        break;
                    case 4:
                        // The whole cache is copied and cleared under one lock. Replies are then
                        // sent without holding it.
                        Map<Integer, PendingPush> clones = new HashMap();
                        synchronized (SharkProtocolQueue.this.cachedPushes) {
                            clones.putAll(SharkProtocolQueue.this.cachedPushes);
                            SharkProtocolQueue.this.cachedPushes.clear();
                        }
                        if (clones.size() > 0) {
                            Iterator<Entry<Integer, PendingPush>> cloneIterator = clones.entrySet().iterator();
                            while (cloneIterator.hasNext()) {
                                Entry<Integer, PendingPush> clone = cloneIterator.next();
                                PendingPush push = clone.getValue();
                                if (push.type == 0) {
                                    SharkProtocolQueue.this.sendTask(push.record.flags, push.pushId,
                                            push.record.code, null, -2, -1000000001);
                                }
                            }
                            break;
                        }
                        break;
                    case 5:
                        // arg1 holds the cmdId that cacheCallback just registered.
                        int cmdId = msg.arg1;
                        Triple<JceStruct, PushListener, CallerInfo> callback = null;
                        synchronized (SharkProtocolQueue.this.callbacks) {
                            callback = SharkProtocolQueue.this.callbacks.get(cmdId);
                        }
                        final PendingPush cached;
                        synchronized (SharkProtocolQueue.this.cachedPushes) {
                            cached = SharkProtocolQueue.this.cachedPushes.remove(Integer.valueOf(cmdId));
                        }
                        final Triple<JceStruct, PushListener, CallerInfo> callbackRef = callback;
                        // Delivery needs both a listener and a cached push. It runs on
                        // TaskExecutor with the session key saved when the push was cached.
                        if (callbackRef != null && cached != null) {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (cached.type == 0) {
                                        SharkProtocolQueue.this.replyCached(cached.pushId, cached.record, cached.key, callbackRef);
                                    } else {
                                        SharkProtocolQueue.this.dispatchOneway(cached.pushId, cached.record, cached.key, callbackRef);
                                    }
                                }
                            }, "shark callback: check cached push");
                        }
                        break;
                    case 6:
                        // Once the filter is cleared, tasks it had held back are drained if the
                        // queue is already ready.
                        SharkProtocolQueue.this.pushFilter = null;
                        if (SharkEnv.ready) {
                            SharkProtocolQueue.this.workHandler.sendEmptyMessage(1);
                            break;
                        }
                        break;
                }
            }
        };
        this.guidListeners = new ArrayList();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Any non-zero level counts as an error, whatever the other fields hold.
     */
    public static boolean hasError(DetailRecord cmd) {
        if (cmd == null) {
            return false;
        }
        return cmd.level != 0;
    }

    /**
     * A push needing a reply has level 0 and a non-zero owner.stamp. For any non-null record,
     * exactly one of hasError, hasPushId and isNormal is true.
     */
    public static boolean hasPushId(DetailRecord cmd) {
        if (cmd == null || cmd.level != 0) {
            return false;
        }
        if (cmd.owner == null || cmd.owner.stamp == 0) {
            return false;
        }
        return true;
    }

    public static boolean isNormal(DetailRecord cmd) {
        if (cmd == null) {
            return false;
        }
        if (hasError(cmd) || hasPushId(cmd)) {
            return false;
        }
        return true;
    }

    @Override
    public long handlePush(boolean tcp, int seqNo, DetailRecord cmd) {
        // Returns the listener's callerIdent when the push is delivered now, and -1 otherwise.
        long retSeq = -1;
        if (cmd != null) {
            if (hasPushId(cmd)) {
                long pushId = 0;
                if (cmd.owner != null) {
                    pushId = cmd.owner.stamp;
                }
                // The ack is queued before the rank and duplicate checks, so even a push that is
                // dropped below is acknowledged. The push's flags become the ack's seqNo.
                pushMessage(pushId, cmd.code, seqNo, cmd.flags, -1000000001);
                if (cmd.rank != 0) {
                    return -1;
                }
                // A repeated push id is dropped after its ack, without reaching the listener or
                // the cache.
                if (this.recentIds.contains(pushId)) {
                    return -1;
                }
                this.recentIds.add(Long.valueOf(pushId));
                Triple<JceStruct, PushListener, CallerInfo> callback = null;
                synchronized (this.callbacks) {
                    callback = this.callbacks.get(cmd.code);
                }
                // With no listener, the push is cached. The sweep is rescheduled on every cached
                // push. Example: pushes cached at minute 0 and minute 10 push the sweep to minute
                // 40, where both are at least 30 minutes old and are removed together.
                if (callback == null) {
                    synchronized (this.cachedPushes) {
                        this.cachedPushes.put(cmd.code,
                                new PendingPush(0, System.currentTimeMillis(), pushId, cmd,
                                        transport.getSession().encryptKey.getBytes()));
                    }
                    this.workHandler.removeMessages(3);
                    this.workHandler.sendEmptyMessageDelayed(3, 1800000L);
                } else {
                    // With a listener, the push is delivered synchronously on the calling thread,
                    // using the current session key.
                    replyCached(pushId, cmd, transport.getSession().encryptKey.getBytes(), callback);
                    if (callback.third != null) {
                        return callback.third.callerIdent;
                    }
                    return -1;
                }
            }
        }
        return retSeq;
    }

    private void replyCached(final long pushId, final DetailRecord requestCmd, byte[] key,
            Triple<JceStruct, PushListener, CallerInfo> callback) {
        // If decryption or decoding fails, a -1 reply is sent immediately, but the listener is
        // still called with a null request. A non-null listener result is then sent as a further
        // reply, with code 1 and the result's cmdId and struct.
        JceStruct result = null;
        byte[] rawRequest = null;
        if (requestCmd.payload != null) {
            if (callback.third.raw) {
                try {
                    rawRequest = SharkCodec.decrypt(this.context, key, requestCmd.payload,
                            requestCmd.serial);
                } catch (Exception e) {
                    sendReply(requestCmd.flags, pushId, requestCmd.code, null, -1);
                }
            } else if (callback.first != null) {
                try {
                    result = SharkCodec.decode(this.context, key, requestCmd.payload, callback.first, false,
                            requestCmd.serial);
                } catch (Exception e2) {
                    sendReply(requestCmd.flags, pushId, requestCmd.code, null, -1);
                }
            }
        }
        try {
            Triple<Long, Integer, JceStruct> callbackResult;
            if (callback.third.raw) {
                callbackResult = ((RawPushListener) callback.second).onRawPush(
                        requestCmd.flags, pushId, requestCmd.code, rawRequest);
            } else {
                callbackResult = callback.second.onPush(requestCmd.flags,
                    pushId, requestCmd.code, result);
            }
            if (callbackResult != null) {
                sendReply(requestCmd.flags, pushId, callbackResult.second,
                        callbackResult.third, 1);
            }
        } catch (Exception e3) {
        }
    }
    
    @Override
    public long handleOnewayPush(boolean tcp, int seqNo, DetailRecord cmd) {
        // No duplicate check and no ack here. One-way pushes are cached under pushId 0 with type
        // 1, so expiry never answers them.
        if (cmd == null || !isNormal(cmd)) {
            return -1;
        }
        if (cmd.rank != 0) {
            return -1;
        }
        Triple<JceStruct, PushListener, CallerInfo> callback = null;
        synchronized (this.callbacks) {
            callback = this.callbacks.get(cmd.code);
        }
        if (callback == null) {
            synchronized (this.cachedPushes) {
                this.cachedPushes.put(cmd.code,
                        new PendingPush(1, System.currentTimeMillis(), 0, cmd, transport.getSession().encryptKey.getBytes()));
            }
            this.workHandler.removeMessages(3);
            this.workHandler.sendEmptyMessageDelayed(3, 1800000L);
            return -1;
        }
        // One-way pushes are delivered with pushId 0.
        dispatchOneway(0, cmd, transport.getSession().encryptKey.getBytes(), callback);
        if (callback.third != null) {
            return callback.third.callerIdent;
        }
        return -1;
    }

    /**
     * Decryption uses the session key current at call time; the key argument is not read.
     */
    private void dispatchOneway(final long pushId, final DetailRecord cmd, byte[] key,
            Triple<JceStruct, PushListener, CallerInfo> callback) {
        // Decode failures are swallowed, and the listener receives null. A non-null listener
        // result is sent as a new request through sendCallback instead of as a reply.
        JceStruct protocolObj = null;
        byte[] rawBytes = null;
        if (cmd.payload != null) {
            if (callback.third.raw) {
                try {
                    rawBytes = SharkCodec.decrypt(this.context, transport.getSession().encryptKey.getBytes(), cmd.payload,
                            cmd.serial);
                } catch (Exception e) {
                }
            } else if (callback.first != null) {
                try {
                    protocolObj = SharkCodec.decode(this.context, transport.getSession().encryptKey.getBytes(), cmd.payload,
                            callback.first, false, cmd.serial);
                } catch (Exception e2) {
                }
            }
        }
        try {
            Triple<Long, Integer, JceStruct> callbackResult;
            if (callback.third.raw) {
                callbackResult = ((RawPushListener) callback.second).onRawPush(cmd.flags, pushId,
                        cmd.code, rawBytes);
            } else {
                callbackResult = callback.second.onPush(cmd.flags, pushId,
                        cmd.code, protocolObj);
            }
            if (callbackResult != null) {
                sendCallback(cmd.flags, callbackResult.second, callbackResult.third);
            }
        } catch (Exception e3) {
        }
    }

    /**
     * When ready, the cache is emptied on workHandler; removing an already queued message 4 avoids
     * a double flush. Otherwise the request is deferred until message 2.
     */
    void clearCachedPushes() {
        if (SharkEnv.ready) {
            this.workHandler.removeMessages(4);
            this.workHandler.sendEmptyMessage(4);
            return;
        }
        this.pendingCleanup = true;
    }

    /**
     * 发送直接请求
     */
    public WeakReference<TaskState> sendReply(final int seqNo, final long pushId, final int cmdId,
            final JceStruct request, final int replyCode) {
        // A reply with routeExtra 0. Expiry and the cache flush call sendTask directly to pass
        // -1000000001.
        return sendTask(seqNo, pushId, cmdId, request, replyCode, 0);
    }

    /**
     * Wraps cmdId, the result code and the serialized request in a PushReply, then queues it as
     * command 1103 with flag 0x40000000 so it travels in the batch's queued list. Example:
     * sendReply(7, 42, 300, null, -1) queues a task with seqNo 7 and pushId 42 whose payload
     * carries cmdId 300 and result -1.
     */
    public WeakReference<TaskState> sendTask(final int seqId, final long pushId, final int cmdId,
            final JceStruct request, final int replyCode, final int routeExtra) {
        PushReply reply = new PushReply();
        reply.cmdId = cmdId;
        reply.result = replyCode;
        if (request != null) {
            reply.payload = JceHelper.toBytes(request);
        }
        byte[] requestBytes = SharkCodec.encodeReply(reply);
        SharkSendTask task = new SharkSendTask(0, 0, -1, 1103, request, requestBytes, null, 1073741824, null, null);
        task.seqNo = seqId;
        task.pushId = pushId;
        task.routeExtra = routeExtra;
        synchronized (this.sendTasks) {
            this.sendTasks.add(task);
        }
        // Before readiness nothing is posted; message 2 drains the queue later.
        if (SharkEnv.ready) {
            this.workHandler.sendEmptyMessage(1);
        }
        // Only a weak reference is returned, so the holder may be collected once the task leaves
        // the queue and the batch.
        return new WeakReference(task.resultHolder);
    }

    /**
     * Sends the listener's result as an ordinary request through the shared queue. Its outcome is
     * ignored by the empty callback.
     */
    public WeakReference<TaskState> sendCallback(final int seqNo, final int cmdId,
            final JceStruct request) {
        return SharkEnv.getSharkQueue().sendShark(cmdId, request, null, 0, new SharkCallback() {
            @Override
            public void onFinish(int seqNo, int cmdid, int retCode, int mode, JceStruct response) {
            }
        });
    }

    /**
     * Queues an acknowledgement: an empty byte payload, flag 0x40000000, this process's pid, the
     * push's cmdId, and seqNo set to the push sequence.
     */
    public void pushMessage(long pushId, int cmdId, int transportSeq, int seqNo, int routeExtra) {
        SharkSendTask task = new SharkSendTask(android.os.Process.myPid(), 0, 0, cmdId, null, new byte[0], null, 
                    1073741824, null, null);
        task.routeExtra = routeExtra;
        task.seqNo = seqNo;
        task.pushId = pushId;
        synchronized (this.sendTasks) {
            this.sendTasks.add(task);
        }
        if (SharkEnv.ready) {
            this.workHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * setConfig must run first, because both config and enabled are read here. The transport and
     * executor are created before message 2 is posted, so the replay can use them. Network changes
     * trigger refresh only when the queue is enabled.
     */
    public void start(boolean debugMode, String productName) {
        SharkEnv.setDebug(debugMode);
        this.transport = new SharkNetwork(
                PELMELIXContext.getApplicationContext(), this.config, this, this, debugMode, productName);
        this.executor = Executors.newSingleThreadExecutor();
        if (this.enabled) {
            NetworkMonitor.getInstance().addListener(new NetworkMonitor.Listener() {
                @Override
                public void onChanged() {
                    SharkProtocolQueue.this.refresh();
                }
            });
            SharkInitializer.init();
            SharkTracker.getInstance().init(this.config);
        }
        this.workHandler.sendEmptyMessage(2);
    }

    /**
     * Must precede start. The enabled flag is copied once and is not re-read from the config.
     */
    public void setConfig(SharkConfig config) {
        this.config = config;
        this.enabled = config.isEnabled();
    }

    public void connect() {
        if (SharkEnv.ready) {
            this.transport.open();
        } else {
            this.pendingOpen = true;
        }
    }

    public SharkConfig getConfig() {
        return this.config;
    }

    /**
     * Returns an empty string until start has created the transport.
     */
    public String getGuid() {
        return this.transport == null ? "" : this.transport.getGuid();
    }

    /**
     * Listeners are copied and cleared under the lock, then called together on TaskExecutor. Later
     * registrations need a new guid notification.
     */
    private void notifyGuid(final int errCode, final String guid) {
        final List<GuidListener> listenersClones = new ArrayList();
        synchronized (this.guidListeners) {
            if (this.guidListeners.size() > 0) {
                listenersClones.addAll(this.guidListeners);
                this.guidListeners.clear();
            }
        }
        if (listenersClones.size() > 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (GuidListener listener : listenersClones) {
                        listener.onGuid(errCode, guid);
                    }
                }
            }, "shark callback: guid got");
        }
    }

    /**
     * Before readiness, only the flag is set. After readiness, a missing transport makes this a
     * no-op. heartbeat and keepAlive follow the same pattern.
     */
    public void refresh() {
        if (SharkEnv.ready) {
            if (this.transport != null) {
                this.transport.refresh();
                return;
            }
            return;
        }
        this.pendingRefresh = true;
    }

    public void heartbeat() {
        if (SharkEnv.ready) {
            if (this.transport != null) {
                this.transport.heartbeat();
                return;
            }
            return;
        }
        this.pendingHeartbeat = true;
    }

    public WeakReference<TaskState> sendProtocol(int pid, int ipcSeqNo, int seqNo, long pushId,
            long callerIdent, int cmdId, JceStruct request, byte[] requestBytes, JceStruct response, int flags,
            SharkCallback callback, SharkCallbackEx callbackEx, long timeoutMs, long retrySeq) {
        // A seqNo of zero or less starts a new request with a fresh sequence number and the
        // caller's timeout, retry value and callbacks. A positive seqNo is treated as a reply to
        // that push sequence with code 1, and callbacks, response template and timeout are not
        // used. Example: seqNo 15 becomes sendReply(15, pushId, cmdId, request, 1).
        if (seqNo <= 0) {
            SharkSendTask task = new SharkSendTask(pid, ipcSeqNo, callerIdent, cmdId, request, requestBytes, response,
                    flags, callback, callbackEx);
            task.seqNo = SeqGenerator.getInstance().next();
            task.timeoutMs = timeoutMs;
            task.retrySeq = retrySeq;
            synchronized (this.sendTasks) {
                this.sendTasks.add(task);
            }
            // Tracking starts at enqueue time. notifyResult or message 1's cancel path ends it.
            SharkTracker.getInstance().start(task.seqNo, timeoutMs, null);
            if (SharkEnv.ready) {
                this.workHandler.sendEmptyMessage(1);
            }
            return new WeakReference(task.resultHolder);
        }
        return sendReply(seqNo, pushId, cmdId, request, 1);
    }

    @Override
    public void cacheCallback(long pushId, int cmdId, JceStruct request, int deviceType, PushListener callback,
            boolean raw) {
        // A null listener is ignored. The pushId argument is stored as the listener's callerIdent.
        // Once ready, message 5 delivers any push already cached for this cmdId.
        if (callback != null) {
            synchronized (this.callbacks) {
                this.callbacks.put(cmdId,
                        new Triple<JceStruct, PushListener, CallerInfo>(request, callback, new CallerInfo(raw, pushId)));
            }
            if (SharkEnv.ready) {
                this.workHandler.obtainMessage(5, cmdId, 0).sendToTarget();
            }
        }
    }

    /**
     * Unlike refresh, this path reads the transport without a null check and relies on ready being
     * set only after start created it. tcpControl, flush, ping and sendInfo do the same.
     */
    public void sync() {
        if (SharkEnv.ready) {
            this.transport.getTcpChannel().sync();
        } else {
            this.pendingSync = true;
        }
    }

    public void sendCommand(int cmd, int index, int arg) {
        if (SharkEnv.ready) {
            this.transport.sendCommand(cmd, index, arg);
            return;
        }
        // The list is created lazily on the first deferred command and set back to null after
        // replay.
        if (this.deferredProtocols == null) {
            this.deferredProtocols = new LinkedList();
        }
        this.deferredProtocols.add(new PendingCommand(cmd, index, arg));
    }

    private void tcpControl() {
        if (SharkEnv.ready) {
            this.transport.getTcpChannel().control(0, "tcp_control");
        } else {
            this.pendingTcpControl = true;
        }
    }

    public void keepAlive() {
        if (SharkEnv.ready) {
            if (this.transport != null) {
                this.transport.keepAlive();
                return;
            }
            return;
        }
        this.pendingKeepAlive = true;
    }

    public void flush() {
        if (SharkEnv.ready) {
            this.transport.flush();
            return;
        }
        this.pendingFlush = true;
    }

    /**
     * When the queue is disabled, the call does nothing and is not remembered for replay. sendInfo
     * behaves the same way.
     */
    public void ping() {
        if (this.enabled) {
            if (SharkEnv.ready) {
                this.transport.getTcpChannel().ping();
                return;
            } else {
                this.pendingPing = true;
                return;
            }
        }
        return;
    }

    public void sendInfo() {
        if (this.enabled) {
            if (SharkEnv.ready) {
                this.transport.getTcpChannel().sendInfo();
                return;
            } else {
                this.pendingSendInfo = true;
                return;
            }
        }
        return;
    }

    @Override
    public int getQueueType() {
        return 1;
    }
}
