// Stand-in for the Tencent map SDK's BitmapDescriptor: the picture a marker is drawn with.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
