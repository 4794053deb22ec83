package app.net;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    /** The url trimmed, with "http://" put before it when it names no scheme. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.contains("://")) {
            trimmed = "http://" + trimmed;
        }
        return trimmed;
    }

    /** The host of the url, or "" when it is no valid url. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /** The throwable's class and message, and those of its causes. */
    public static String describeThrowable(Throwable t) {
        StringBuilder builder = new StringBuilder();
        while (t != null) {
            if (builder.length() > 0) {
                builder.append(" <- ");
            }
            builder.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
            t = t.getCause() == t ? null : t.getCause();
        }
        return builder.toString();
    }
}
