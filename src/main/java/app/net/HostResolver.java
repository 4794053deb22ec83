package app.net;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of a request: one per address the host resolves to, reached directly by IP, and
 * last the host name itself as the fallback. A host given as an IP, or one that does not resolve,
 * has the fallback only.
 */
public class HostResolver {
    public static final int IP_SOURCE_NONE = 0;
    public static final int IP_SOURCE_DNS = 1;

    public final List<InetEndpoint> endpoints = new ArrayList<InetEndpoint>();
    public String dnsInfo = "";
    public int ipSource = IP_SOURCE_NONE;

    public HostResolver(HttpRequest request) {
        int port = request.ports != null && request.ports.length > 0 ? request.ports[0] : -1;
        String host = request.host;
        if (!isIpLiteral(host)) {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                StringBuilder info = new StringBuilder(host).append('=');
                for (int i = 0; i < addresses.length; i++) {
                    String ip = addresses[i].getHostAddress();
                    endpoints.add(new InetEndpoint(ip.contains(":") ? "[" + ip + "]" : ip, port));
                    info.append(i > 0 ? "," : "").append(ip);
                }
                dnsInfo = info.toString();
                ipSource = IP_SOURCE_DNS;
            } catch (Exception e) {
                dnsInfo = host + " " + UrlUtils.describeThrowable(e);
            }
        }
        endpoints.add(new InetEndpoint(host, port));
    }

    static boolean isIpLiteral(String host) {
        return host != null && (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.startsWith("[") || host.contains(":"));
    }
}
