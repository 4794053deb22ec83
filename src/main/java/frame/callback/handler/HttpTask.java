package frame.callback.handler;

import android.os.Handler;
import android.os.Looper;

import frame.base.RetryThread;
import frame.callback.Owner;
import frame.callback.RequestCallback;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

/**
 * Runs one HttpRequest on its own thread. An attempt without a usable (JSON) answer is run again
 * up to MAX_RETRIES times; the callback hears onLoading first, then onRetryResponse (on this
 * thread) and onResponse, or onRequestError, and onProgress last. A cancelled task calls back no
 * more.
 */
public abstract class HttpTask extends RetryThread {
    public static final int MAX_RETRIES = 2;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected HttpRequest request;
    protected RequestCallback callback;
    protected int threadId;
    protected Boolean disabled = false;
    private boolean started;

    public void init(HttpRequest request, RequestCallback callback, int threadId, Boolean disabled) {
        this.request = request;
        this.callback = callback;
        this.threadId = threadId;
        this.disabled = disabled;
    }

    /** Hands this thread to the owner, which starts it (see RetryThread.dispatch). */
    public void execute(Owner owner, String name) {
        dispatch(owner, name);
    }

    public abstract ApiResponse doRequest(HttpRequest req, Boolean disabled);

    @Override
    public void run() {
        if (!started) {
            started = true;
            post(new Runnable() {
                public void run() {
                    callback.onLoading(threadId);
                }
            });
        }
        final ApiResponse response = doRequest(request, disabled);
        if (cancelled) {
            return;
        }
        if (response == null || response.getJson() == null) {
            if (!disabled && retry(MAX_RETRIES)) {
                return;
            }
            post(new Runnable() {
                public void run() {
                    callback.onRequestError(threadId);
                    callback.onProgress(threadId);
                }
            });
            return;
        }
        callback.onRetryResponse(response, threadId);
        post(new Runnable() {
            public void run() {
                callback.onResponse(response, threadId);
                callback.onProgress(threadId);
            }
        });
    }

    private void post(final Runnable step) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    step.run();
                }
            }
        });
    }
}
