package app.net;

import org.apache.http.HttpResponse;

/**
 * An HTTP result: the reply of the last attempt and the times (ms) it took.
 */
public class HttpResult2 extends BaseResult {
    public HttpResponse response;
    public int connectTime;
    public int readTime;
    public int totalTime;
}
