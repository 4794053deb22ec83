package cn.pelderix.meetoftuhao.utils.probe;

/**
 * 一次主机探测：对 host 探测 count 次，每次最多等 timeoutSeconds 秒，过程写入 log；
 * 任一次通即为可达
 */
public class HostProbe {

    private final String host;
    private final int count;
    private final int timeoutSeconds;
    private final StringBuffer log;
    private boolean reachable;

    public HostProbe(String host, int count, int timeoutSeconds, StringBuffer log) {
        this.host = host;
        this.count = count;
        this.timeoutSeconds = timeoutSeconds;
        this.log = log;
    }

    public String getHost() {
        return host;
    }

    public int getCount() {
        return count;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public StringBuffer getLog() {
        return log;
    }

    public boolean isReachable() {
        return reachable;
    }

    void setReachable(boolean reachable) {
        this.reachable = reachable;
    }
}
