// Stand-in for the Tencent map SDK's TencentMap (raster map, not served here): the map behind a
// MapView. Nothing is drawn or fetched; the map keeps its centre, zoom level and markers.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentMap {

    /** The SDK's zoom range. */
    public static final int MIN_ZOOM = 4;
    public static final int MAX_ZOOM = 18;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng center = new LatLng(39.908692, 116.397477);
    private int zoom = 11;

    TencentMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setCenter(LatLng center) {
        if (center != null) {
            this.center = center;
            view.invalidate();
        }
    }

    /** Moves the centre; the real map animates the move, which ends at the same place. */
    public void animateTo(LatLng center) {
        setCenter(center);
    }

    public LatLng getMapCenter() {
        return center;
    }

    /** Levels outside the SDK's range are brought into it. */
    public void setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        view.invalidate();
    }

    public int getZoomLevel() {
        return zoom;
    }
}
