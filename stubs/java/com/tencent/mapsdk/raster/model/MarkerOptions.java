// Stand-in for the Tencent map SDK's MarkerOptions: what a new marker is made with. Nothing is
// drawn here, so the picture and its anchor point are accepted and not kept.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
