package app.net;

import java.util.Map;

/**
 * What happened in one attempt of a request: where it went, how long each stage took and how it
 * ended. Times are in ms.
 */
public class RequestReport {
    public String requestId;
    public int retryIndex;
    public int maxRetries;
    public boolean lastAttempt;
    public String tag;
    public boolean https;
    public String url;
    public String redirectUrl;
    public boolean redirected;
    public InetEndpoint endpoint;
    public boolean directIp;
    public String dnsInfo;
    public int ipSource;
    public int resolveTime;
    public int prepareTime;
    public int connectTime;
    public int readTime;
    public int attemptTime;
    public int totalTime;
    public boolean totalTimeoutReached;
    public long requestSize;
    public int responseSize;
    public String contentType;
    public int resultCode;
    /** 1 when the request as a whole failed on this attempt. */
    public int failed;
    public String exceptionName;
    public String errorMessage;
    public Map<String, String> extraInfo;

    @Override
    public String toString() {
        return "RequestReport{id=" + requestId + ", url=" + url + ", endpoint=" + endpoint
                + ", directIp=" + directIp + ", resultCode=" + resultCode + ", failed=" + failed
                + ", attemptTime=" + attemptTime + ", totalTime=" + totalTime
                + (errorMessage != null ? ", error=" + errorMessage : "") + "}";
    }
}
