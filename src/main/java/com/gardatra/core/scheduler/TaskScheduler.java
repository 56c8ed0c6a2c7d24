/*
 * Merges submitted events into the persistent TaskQueue and uploads them together as one
 * FeatureReport. submit does the merging on TaskExecutor according to the mode. Only mode 1 asks
 * for an upload at once; a repeating timer, started when the singleton is built, asks for one
 * every four hours. Each request waits 15 seconds on the main-thread handler, then a network check
 * gates uploadPending. uploadPending drains the queue, puts today's mode 2 and 4 entries back,
 * sends the rest, and re-queues them if the request fails.
 */
package com.gardatra.core.scheduler;

import proto.feature.FeatureItem;
import proto.feature.FeatureReport;
import proto.feature.FeatureReportResult;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardatra.util.CollectionUtil;
import com.gardatra.util.DateUtil;
import com.gardatra.util.NetworkChecker;
import com.gardatra.util.TaskExecutor;
import com.gardatra.core.scheduler.queue.PendingTask;
import com.gardatra.core.scheduler.queue.TaskQueue;
import com.gardatra.core.sdk.api.BaseApi;
import com.gardatra.core.sdk.api.FeatureApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 事件上报的调度器，负责合并事件与定时上报 */
public class TaskScheduler {

    // 每 4 小时触发一次上报
    private TaskScheduler() {
        // The initial delay is 0, so the first upload request comes as soon as the first
        // getInstance call creates the singleton.
        TaskExecutor.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.getInstance().scheduleUpload();
            }
        }, 0, 4, TimeUnit.HOURS);
    }

    private static class SchedulerHolder {
        static TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return SchedulerHolder.instance;
    }

    public void submit(final int code, final ArrayList<Integer> intParams, final ArrayList<String> stringParams, final int mode) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Time is whole Unix seconds cast to int, and each new task starts with count 1
                // and a fresh id.
                PendingTask task = new PendingTask(code, (int) (System.currentTimeMillis() / 1000), 1,
                        intParams, stringParams, mode);

                // A mode other than 1, 2 or 4 matches no branch, so the task is not queued.
                if (mode == 1) {
                    TaskQueue.getInstance().add(task);
                    scheduleUpload();
                } else if (mode == 2) {
                    // Only events with no int or string parameters are merged; any parameter
                    // queues the task beside earlier copies.
                    boolean onlyCode = CollectionUtil.isNullOrEmpty(intParams) && CollectionUtil.isNullOrEmpty(stringParams);
                    if (onlyCode) {
                        List<PendingTask> result = TaskQueue.getInstance().find(task, new Comparator<PendingTask>() {
                            @Override
                            public int compare(PendingTask o1, PendingTask o2) {
                                return isDuplicate(o1, o2);
                            }

                            // Matches a queued entry t1 against the new task t2 when they share a
                            // code, t1 has no parameters and both times fall on the same day; only
                            // 0 versus non-zero matters.
                            public int isDuplicate(PendingTask t1, PendingTask t2) {
                                if (t1.code != t2.code) return 1;
                                if (!CollectionUtil.isNullOrEmpty(t1.stringParams)) return 1;
                                if (!CollectionUtil.isNullOrEmpty(t1.intParams)) return 1;
                                if (!DateUtil.isWithinSameDay(t1.time, t2.time)) return 1;
                                return 0;
                            }
                        });

                        for (PendingTask t : result) {
                            TaskQueue.getInstance().removeById(t.id);
                        }

                        // Matches are replaced and the count stays 1, so three same-day submits
                        // leave one entry with count 1 and the first submit's time.
                        if (result.size() > 0) {
                            task.time = result.get(0).time;
                        }
                    }
                    TaskQueue.getInstance().add(task);
                } else if (mode == 4) {
                    List<PendingTask> result = TaskQueue.getInstance().find(task, new Comparator<PendingTask>() {
                        @Override
                        public int compare(PendingTask o1, PendingTask o2) {
                            return isSameEvent(o1, o2);
                        }

                        // Parameter lists match when both are null or List.equals holds, so an
                        // empty list and null differ here.
                        public int isSameEvent(PendingTask t1, PendingTask t2) {
                            if (t1.code != t2.code)
                                return 1;
                            if (!DateUtil.isWithinSameDay(t1.time, t2.time)) // 同一天
                                return 1;
                            if (t1.intParams == null) {
                                if (t2.intParams != null) return 1;
                            } else if (t2.intParams == null) return 1;
                            else if (!t1.intParams.equals(t2.intParams)) return 1;
                            if (t1.stringParams == null) {
                                if (t2.stringParams != null) return 1;
                            } else if (t2.stringParams == null) return 1;
                            else if (!t1.stringParams.equals(t2.stringParams)) return 1;
                            return 0;
                        }
                    });
                    for (PendingTask t : result) {
                        TaskQueue.getInstance().removeById(t.id);
                        // Counts add up: a queued entry with count 3 plus this submit gives one
                        // entry with count 4.
                        task.count += t.count;
                    }
                    // Keeping the first match's time keeps the merged entry on its original day.
                    if (result.size() > 0) {
                        task.time = result.get(0).time;
                    }
                    TaskQueue.getInstance().add(task);
                }
            }
        });
    }


    /**
     * 15 秒之后再上报数据，重复调用会重新计时
     */
    public void scheduleUpload() {
        // Removing the pending message first restarts the wait, so several calls lead to one
        // upload, 15 seconds after the last call.
        cancelUpload();
        handler.sendMessageDelayed(handler.obtainMessage(PENDINGID), 15000);
    }


    /**
     * Runs on the main looper, so the network check starts on the main thread, while uploadPending
     * is moved to TaskExecutor.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 网络可用且未被劫持时上报数据
            switch (msg.what) {
                case PENDINGID:
                    final int checkCount = 1;
                    NetworkChecker.checkNetworkAsync(new NetworkChecker.ResultCallback() {
                        @Override
                        public void onResult(boolean available, boolean hijacked) {
                            if (available && !hijacked) {
                                TaskExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadPending();
                                    }
                                });
                            }
                        }
                    }, checkCount);
                    break;
            }
        }
    };

    /**
     * 取消待执行的上报
     */
    public void cancelUpload() {
        handler.removeMessages(PENDINGID);
    }

    private static final int PENDINGID = 1;

    /**
     * 上报队列中的事件到服务器
     */
    private void uploadPending() {
        // 先从队列中取出待上报的数据
        List<PendingTask> pendingTasks = TaskQueue.getInstance().drainAll();
        if (pendingTasks.size() == 0) return;

        final List<PendingTask> failedList = new ArrayList<>();
        // 将从队列中取到的任务转为具体的请求项
        FeatureReport request = new FeatureReport();
        for (final PendingTask task : pendingTasks) {
            // 对于增量数据，只要是同一天的，可以一直累加
            if ((task.mode == 4 || task.mode == 2) && (DateUtil.isToday(task.time))) {
                // Today's entry goes back unsent; mode 1 entries and earlier-day mode 2 or 4
                // entries are sent below.
                TaskQueue.getInstance().add(task);
                continue;
            }
            // failedList holds exactly the tasks put into this request, so they can be restored if
            // it fails.
            failedList.add(task);

            FeatureItem item = new FeatureItem();
            item.code = task.code;
            item.time = task.time;
            item.count = task.count;
            if (task.intParams != null && task.intParams.size() > 0) {
                item.intParams = new ArrayList<>(task.intParams);
            }
            if (task.stringParams != null && task.stringParams.size() > 0) {
                item.stringParams = new ArrayList<>(task.stringParams);
            }
            request.items.add(item);
        }

        // 执行请求
        FeatureApi.reportFeature(request, new BaseApi.Callback<FeatureReportResult>() {
            // Nothing to do on success, because drainAll has already removed the sent tasks.
            @Override
            public void onSuccess(FeatureReportResult response) {

            }

            @Override
            public void onError(Exception ex) {
                // Failed tasks go back to the end of the queue with their counts unchanged and are
                // sent again on a later upload.
                TaskQueue.getInstance().addAll(failedList);
            }
        });
    }
}
