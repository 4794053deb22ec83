/*
 * Reports whether the device has an active network that is available.
 */
package cn.pelderix.meetoftuhao.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    private static ConnectivityManager connectivityManager;

    /**
     * 判断网络连接是否有效
     *
     * @param context context
     * @return 是否连接有效
     */
    public static boolean isNetworkAvailable(Context context) {
        connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which yields false.
        return connectivityManager.getActiveNetworkInfo() != null ?
                connectivityManager.getActiveNetworkInfo().isAvailable() : false;
    }
}
