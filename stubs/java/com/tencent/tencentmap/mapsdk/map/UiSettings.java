// Stand-in for the Tencent map SDK's UiSettings: the map view's controls and gestures. The stand-in
// map draws no controls and takes no gestures, so the settings are accepted and not kept.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    public void setScaleViewPosition(int position) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
