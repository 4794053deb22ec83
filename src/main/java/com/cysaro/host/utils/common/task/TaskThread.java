/*
 * Runs a looper thread whose Handler receives task messages and hands each Task to a cached thread
 * pool, so the looper only schedules and the pool does the work. Callers must call initAndStart
 * before add, because add posts through the handler created there. Delayed adds wait in the
 * looper's message queue, not in the pool.
 */
package com.cysaro.host.utils.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cysaro.host.utils.common.MessageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskThread extends HandlerThread implements Handler.Callback {
    /**
     * 开始工作的消息
     */
    private static final int START_WORK = 0;
    /**
     * 工作线程的 Handler
     */
    private Handler mWorkHandler;

    /**
     * 创建一个线程池
     * 能根据需要创建新线程的线程池，但是在以前构造的线程可用时将重用它们
     */
    private final ExecutorService mNewCachedThreadPool = Executors.newCachedThreadPool();

    /**
     * 单个子线程工作
     */
    public TaskThread(String name) {
        super(name);
    }

    /**
     * 初始化并启动线程
     */
    public void initAndStart() {
        start();
        // getLooper blocks until the started thread has prepared its looper, so start must come
        // first.
        mWorkHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // If submit throws, the error is printed and the message still counts as handled.
            mNewCachedThreadPool.submit((Task) msg.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 将任务添加到队列中
     */
    public void add(Task task) {
        add(task, 0);
    }


    /**
     * 将任务添加到队列中, 延迟执行
     *
     * @param delayMillis 延迟时间(delayMillis=0 表示不延迟)
     */
    public void add(Task task, long delayMillis) {
        Message msg = MessageUtils.getMessage(START_WORK, task);
        if (delayMillis == 0) {
            mWorkHandler.sendMessage(msg);
        } else {
            mWorkHandler.sendMessageDelayed(msg, delayMillis);
        }
    }
}
