package app.net;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a connection for the time the server's Keep-Alive "timeout" names, else 30 s.
 */
public class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
    static final long DEFAULT_KEEP_ALIVE_MILLIS = 30000;

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement element = it.nextElement();
            if ("timeout".equalsIgnoreCase(element.getName()) && element.getValue() != null) {
                try {
                    return Long.parseLong(element.getValue()) * 1000;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return DEFAULT_KEEP_ALIVE_MILLIS;
    }
}
