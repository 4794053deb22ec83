// Stand-in for the Tencent location SDK's location request (shrunk name com.tencent.a.a.g).
package com.tencent.a.a;

public class g {

    /** Request levels: coordinates only, ..., with province, city and district. */
    public static final int REQUEST_LEVEL_GEO = 0;
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    long interval;
    int level = REQUEST_LEVEL_GEO;

    public static g a() {
        return new g();
    }

    /** Milliseconds between fixes; 0 asks for one fix only. */
    public g a(long interval) {
        this.interval = Math.max(0L, interval);
        return this;
    }

    /** How much to tell about a fix: REQUEST_LEVEL_GEO or REQUEST_LEVEL_ADMIN_AREA. */
    public g a(int level) {
        this.level = level;
        return this;
    }
}
