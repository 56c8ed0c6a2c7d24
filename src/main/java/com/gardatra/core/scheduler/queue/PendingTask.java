package com.gardatra.core.scheduler.queue;

import java.util.List;

// 待处理请求项，可以持久化
public class PendingTask {
    /**
     * Ids are valid only within this process; numbering restarts at 1 on each launch.
     */
    private static int nextId = 1;
    /**
     * Transient, so the id is not written to the saved JSON and is used only to remove entries in
     * memory.
     */
    public final transient int id;

    public int code = 0;
    /**
     * Unix time in seconds, as an int.
     */
    public int time = 0;
    /**
     * Number of merged occurrences; mode 4 merging adds these together.
     */
    public int count = 1;
    public int mode = 0;
    public List<Integer> intParams = null;
    public List<String> stringParams = null;

    /**
     * Gson builds loaded entries through this constructor, so each entry read back from SharedPreferences
     * gets its own id.
     */
    private PendingTask() {
        this.id = nextId++;
    }

    /**
     * 构造函数
     *
     * @param code 事件代码
     * @param time 事件发生的时间，UNIX时间
     * @param mode 合并方式，1 直接入队并安排上报，2 同一天无参数的相同事件只保留一个，4 同一天的相同事件累加计数
     */
    public PendingTask(int code, final int time, final int count, final List<Integer> intParams,
            final List<String> stringParams, final int mode) {
        super();
        this.id = nextId++;
        this.code = code;
        this.time = time;
        this.count = count;
        this.intParams = intParams;
        this.stringParams = stringParams;
        this.mode = mode;
    }
}
