// Stand-in for the Tencent location SDK's location manager (shrunk name com.tencent.a.a.e; the
// SDK is not served here). This machine has no GPS or cell towers to ask: the device's position
// is the setting "standin.location" (Java system property) or, when that is not set, the
// environment variable STANDIN_LOCATION, written "lat,lng" or "lat,lng,province,city,district"
// (degrees, GCJ-02; e.g. "39.9243,116.4345"). Without the names, the province, city and district
// are those of the nearest place the app ships (com.tencent.lbssearch.PlaceBook) within 50 km,
// else "Unknown", as the real SDK reports an area it cannot name. With no setting (or an unreadable
// one) every request fails with error 404, as on a device whose location is off.
package com.tencent.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.PlaceBook;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class e {

    public static final int ERROR_OK = 0;
    public static final int ERROR_UNKNOWN = 404;

    private static e instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<d, Runnable> updates = new HashMap<>();

    private e(Context context) {
        this.context = context;
    }

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Starts fixes for listener on the main thread: the first at once, then one every interval
     * while the listener stays registered (one fix only for interval 0). Returns 0.
     */
    public synchronized int a(final g request, final d listener) {
        a(listener);
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                synchronized (e.this) {
                    if (updates.get(listener) != this) {
                        return;
                    }
                    if (request.interval > 0) {
                        main.postDelayed(this, request.interval);
                    } else {
                        updates.remove(listener);
                    }
                }
                deliver(request, listener);
            }
        };
        updates.put(listener, fix);
        main.post(fix);
        return 0;
    }

    /** Stops the fixes for listener. */
    public synchronized void a(d listener) {
        Runnable fix = updates.remove(listener);
        if (fix != null) {
            main.removeCallbacks(fix);
        }
    }

    private void deliver(g request, d listener) {
        String setting = System.getProperty("standin.location");
        if (setting == null) {
            setting = System.getenv("STANDIN_LOCATION");
        }
        String[] f = setting == null ? new String[0] : setting.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(f[0].trim());
            lng = Double.parseDouble(f[1].trim());
        } catch (RuntimeException ex) {
            listener.a((c) null, ERROR_UNKNOWN, setting == null ? "no location source" : "unreadable location: " + setting);
            return;
        }
        String province = "Unknown", city = "Unknown", district = "Unknown";
        if (request.level >= g.REQUEST_LEVEL_ADMIN_AREA) {
            if (f.length >= 5) {
                province = f[2].trim();
                city = f[3].trim();
                district = f[4].trim();
            } else {
                try {
                    PlaceBook.Place p = PlaceBook.nearest(context, lat, lng, 50000);
                    if (p != null) {
                        province = p.province;
                        city = p.city;
                        district = p.district;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        listener.a(new c(lat, lng, province, city, district), ERROR_OK, "OK");
    }
}
