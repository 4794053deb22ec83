// Stand-in for the Tencent location SDK's location listener (shrunk name com.tencent.a.a.d).
package com.tencent.a.a;

public interface d {

    /** A fix, or a failure: error 0 is a fix; otherwise location is null and reason says why. */
    void a(c location, int error, String reason);

    /** A location source (gps, wifi, cell) changed state. */
    void a(String name, int status, String desc);
}
