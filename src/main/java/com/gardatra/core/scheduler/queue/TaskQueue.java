/*
 * Keeps the pending events in memory behind one lock and mirrors them as Gson JSON to SharedPrefs
 * under key "d". init creates the store and Gson, then posts a load, so it has to run before any
 * save can happen. Every change restarts an 8-second save timer, so a burst of changes is written
 * once. Loading and saving run on TaskExecutor, not on the main thread.
 */
package com.gardatra.core.scheduler.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardatra.prefs.SharedPrefs;
import com.gardatra.util.CollectionUtil;
import com.gardatra.util.TaskExecutor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** 持久化的队列，队列的修改会延迟保存到 SharedPrefs 中去。即程序停止了，下次启动时仍然能够得到队列的信息。 */
public class TaskQueue {
    Gson gson;

    private TaskQueue() {
    }

    private static class QueueHolder {
        static TaskQueue instance = new TaskQueue();
    }

    public static TaskQueue getInstance() {
        return QueueHolder.instance;
    }

    public void init(Context context) {
        store = new SharedPrefs(context, "FDB");
        gson = new Gson();
        handler.obtainMessage(1).sendToTarget();
    }


    private synchronized void load() {
        String json = store.getString("d", null);
        // A missing or empty value leaves the list as is; JSON that fails to parse is deleted so
        // later loads do not hit it again.
        if (json != null && !json.isEmpty()) {
            try {
                Type type = new TypeToken<List<PendingTask>>() {
                }.getType();
                tasks = gson.fromJson(json, type);
            } catch (Exception e) {
                store.remove("d");
            }
        }

        // Every branch ends with tasks as a LinkedList; a null or empty result becomes a new empty
        // one.
        if (CollectionUtil.isNullOrEmpty(tasks)) {
            tasks = new LinkedList<>();
        } else {
            tasks = new LinkedList<>(tasks);
        }
    }

    private synchronized void save() {
        // Writes the whole list each time; the transient id is not part of the JSON.
        store.putString("d", gson.toJson(tasks));
    }

    /**
     * 把队列取空，这会把所有保存的数据清空
     */
    public synchronized List<PendingTask> drainAll() {
        // The returned copy stays valid after the live list is cleared, and the cleared state is
        // saved too.
        List<PendingTask> drained = new ArrayList<>(this.tasks);
        tasks.clear();
        scheduleSave();
        return drained;
    }

    /**
     * 把指定的项加入到队列中
     */
    public synchronized void add(PendingTask t) {
        tasks.add(t);
        scheduleSave();
    }

    /**
     * 把一组项加入到队列中
     */
    public synchronized void addAll(List<PendingTask> t) {
        tasks.addAll(t);
        scheduleSave();
    }

    /**
     * 从队列中查找指定项
     *
     * @param matcher 用于匹配查找项的对象，返回 0 表示匹配
     */
    public synchronized List<PendingTask> find(PendingTask query, Comparator<PendingTask> matcher) {
        List<PendingTask> result = new ArrayList<>();
        for (PendingTask t : tasks) {
            // The queued item is passed first and the query second; results keep queue order, and
            // an empty queue gives an empty list.
            if (matcher.compare(t, query) == 0) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * 根据指定的 ID 从队列中删除对应的值，同时保存所有的队列
     */
    public PendingTask removeById(int id) {
        synchronized (this) {
            for (Iterator<PendingTask> it = tasks.iterator(); it.hasNext(); ) {
                PendingTask t = it.next();
                // Only the first entry with this id is removed, and a save is scheduled only then;
                // an unknown id returns null.
                if (t.id == id) {
                    it.remove();
                    scheduleSave();
                    return t;
                }
            }
        }
        return null;
    }

    // 队列中的任务
    List<PendingTask> tasks = new ArrayList<>();

    // 执行保存
    SharedPrefs store;

    private void scheduleSave() {
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2), 8000);
    }

    /**
     * Message 1 loads and message 2 saves; both post the disk work to TaskExecutor.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TaskExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            load();
                        }
                    });
                    break;
                case 2:
                    TaskExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            save();
                        }
                    });
                    break;
            }
        }
    };
}
