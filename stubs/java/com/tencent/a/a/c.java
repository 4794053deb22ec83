// Stand-in for the Tencent location SDK's location fix (the app names the SDK's classes by their
// shrunk names com.tencent.a.a.*; the SDK is not served here). Made by the stand-in manager e.
package com.tencent.a.a;

public class c {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    c(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** Latitude in degrees. */
    public double b() {
        return latitude;
    }

    /** Longitude in degrees. */
    public double c() {
        return longitude;
    }

    /** Nation: "中国" once the area is known, else "Unknown". */
    public String e() {
        return "Unknown".equals(province) ? "Unknown" : "中国";
    }

    /** Province, "Unknown" when not known. */
    public String f() {
        return province;
    }

    /** City, "Unknown" when not known. */
    public String g() {
        return city;
    }

    /** District, "Unknown" when not known. */
    public String h() {
        return district;
    }
}
