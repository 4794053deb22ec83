package app.net;

import android.util.Log;

/**
 * Trace points of HttpExecutor: each call logs the method it was called from, when enabled.
 */
public class HttpLog {
    private static final String TAG = "HttpExecutor";
    public static volatile boolean enabled = false;

    public static void verbose() {
        log(Log.VERBOSE);
    }

    public static void debug() {
        log(Log.DEBUG);
    }

    public static void error() {
        log(Log.ERROR);
    }

    private static void log(int priority) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is log, stack[1] the level method, stack[2] its caller
        String where = stack.length > 2 ? stack[2].getMethodName() + ":" + stack[2].getLineNumber() : "?";
        Log.println(priority, TAG, where);
    }
}
