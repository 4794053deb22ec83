package frame.callback;

import frame.callback.http.ApiResponse;

/**
 * Receives the stages of a request sent through HttpRequest; threadId is the request code the
 * caller passed when sending. All calls but onRetryResponse come on the main thread.
 */
public interface RequestCallback extends Owner {
    /** The request is about to be sent. */
    void onLoading(int threadId);

    /** The server answered; runs on the request thread before onResponse, for parsing and caching. */
    void onRetryResponse(ApiResponse response, int threadId);

    /** The server answered. */
    void onResponse(ApiResponse response, int threadId);

    /** No usable answer after all retries. */
    void onRequestError(int threadId);

    /** The request is over, whatever its outcome. */
    void onProgress(int threadId);
}
