/*
 * Gives the process one lazily created worker thread and forwards tasks or callables to it. Each
 * callable is wrapped in a new Task so it gets an id.
 */
package com.cysaro.host.utils.common.task;

import java.util.concurrent.Callable;

public final class TaskUtil {
    /**
     * 工作线程
     */
    private TaskThread mTaskThread;

    /**
     * 没有参数的构造函数
     */
    private TaskUtil() {
        mTaskThread = new TaskThread("taskThread");
        mTaskThread.initAndStart();
    }

    public static TaskUtil getInstance() {
        return TaskSingletonHolder.mInstance;
    }

    /**
     * 静态内部类--单例
     */
    private static class TaskSingletonHolder {
        /**
         * Loading the holder class is what creates the instance, so the worker thread starts only
         * when getInstance is first called.
         */
        private static TaskUtil mInstance = new TaskUtil();
    }

    /**
     * 将任务添加到队列中
     */
    public void addTask(Task task) {
        mTaskThread.add(task);
    }

    /**
     * 将任务添加到队列中
     */
    public void addCallable(Callable run) {
        mTaskThread.add(new Task(run));
    }

    /**
     * 将任务添加到队列中
     */
    public void addCallable(Callable run, long delayMillis) {
        mTaskThread.add(new Task(run), delayMillis);
    }
}
