package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import frame.base.FrameApplication;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The network the requests go over: whether there is one, how fast it is (by its type) and the
 * HTTP proxy the system names, if any.
 */
public class NetConfig {
    /** Set by configureClient when the system names an HTTP proxy. */
    public static volatile boolean useProxy;

    private static NetworkInfo activeNetwork() {
        Context context = FrameApplication.getInstance();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True while a network is connected; without an application context it is assumed. */
    public static boolean isNetworkAvailable() {
        if (FrameApplication.getInstance() == null) {
            return true;
        }
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private static int mobileClass() {
        NetworkInfo info = activeNetwork();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 0;
        }
    }

    /** A 2G mobile network. */
    public static boolean isSlowNetwork() {
        return mobileClass() == 2;
    }

    /** A 3G mobile network. */
    public static boolean isMediumNetwork() {
        return mobileClass() == 3;
    }

    /** A 4G or 5G mobile network. */
    public static boolean isFastNetwork() {
        return mobileClass() == 4;
    }

    /** Routes the client through the system's HTTP proxy, or directly when there is none. */
    public static void configureClient(DefaultHttpClient client) {
        String host = System.getProperty("http.proxyHost");
        if (host != null && host.length() > 0) {
            int port = 80;
            try {
                port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            } catch (NumberFormatException ignored) {
            }
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
            useProxy = true;
        } else {
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            useProxy = false;
        }
    }
}
