// Stand-in for the Tencent map SDK's BitmapDescriptorFactory: hands out marker pictures.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    /** The SDK's own pin picture. */
    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }
}
