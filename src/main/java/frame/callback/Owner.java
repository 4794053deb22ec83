package frame.callback;

import frame.base.RetryThread;

/**
 * Owns request threads: decides how a dispatched thread is started (usually TaskManager.start), and
 * is the key under which TaskManager tracks and cancels them.
 */
public interface Owner {
    void handleTask(RetryThread thread, String name);
}
