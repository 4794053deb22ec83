// Stand-in for the Tencent map SDK's MapActivity: the base screen of screens that hold a MapView.
// The real one passes its life-cycle on to the map's tile loading; the stand-in map loads no tiles.
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
