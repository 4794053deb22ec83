// Stand-in for the Tencent place-search SDK's Location (com.tencent.lbssearch, not served here):
// a point in degrees.
package com.tencent.lbssearch.object;

public class Location {

    public float lat;
    public float lng;

    public Location() {
    }

    public Location(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Location lat(float lat) {
        this.lat = lat;
        return this;
    }

    public Location lng(float lng) {
        this.lng = lng;
        return this;
    }
}
