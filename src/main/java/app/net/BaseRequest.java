package app.net;

/**
 * A request handed to HttpExecutor; the key names it in logs and reports.
 */
public abstract class BaseRequest {
    public String requestKey = "";

    public String getKey() {
        return requestKey;
    }
}
