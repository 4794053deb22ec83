package app.net;

/**
 * One address a request can be sent to: an IP (or, for the fallback, the host name) and a port,
 * -1 for the scheme's default.
 */
public class InetEndpoint {
    public final String ip;
    public final int port;

    public InetEndpoint(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return port == -1 ? ip : ip + ":" + port;
    }
}
