package app.net;

import java.util.HashMap;
import java.util.Map;

/**
 * A request as HttpExecutor sends it: host and ports, path with query, body and headers, and the
 * limits of the attempts (retries, total time, redirects, response size).
 */
public class HttpRequest extends BaseRequest {
    public final String host;
    public final int[] ports;
    public boolean isHttps;
    public String path;
    public byte[] body;
    public final Map<String, String> headers = new HashMap<String, String>();
    public String tag = "";
    public int maxRetries = 2;
    /** Once this many ms have passed since the start, the last attempt goes to the fallback. */
    public long totalTimeout = 30000;
    public boolean followRedirects = true;
    public boolean readResponseBody = true;
    public int maxResponseSize = 2 * 1024 * 1024;
    public boolean debugLog;
    public Map<String, String> extraInfo;
    public long startTime;
    /** The report of the latest reported attempt. */
    public RequestReport lastReport;

    public HttpRequest(String host, int[] ports) {
        this.host = host;
        this.ports = ports;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Called after each reported attempt. */
    public void onReport(RequestReport report) {
        lastReport = report;
    }
}
