/*
 * Wraps a Runnable or Callable as a FutureTask that gets an id when it is built and can carry one
 * optional string payload, so TaskThread can queue it and callers can tell tasks apart.
 */
package com.cysaro.host.utils.common.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Task<T> extends FutureTask<T> {
    private String mTaskId;
    /**
     * 需要携带的数据
     */
    private String mData;

    public Task(Runnable runnable, T result) {
        super(runnable, result);
        mTaskId = createTaskId();
    }

    public Task(Callable<T> callable) {
        super(callable);
        mTaskId = createTaskId();
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    /**
     * 产生一个taskid 规则 两位的随机数 加上 当前毫秒时间
     */
    private String createTaskId() {
        // The id is two random digits from 0 to 9 followed by the current millisecond time, e.g.
        // digits 3 and 7 with time 123456 give "37123456".
        int random1 = (int) (Math.random() * 10);
        int random2 = (int) (Math.random() * 10);
        long mills = System.currentTimeMillis();
        return String.valueOf(random1) + String.valueOf(random2)
                + String.valueOf(mills);
    }
}
