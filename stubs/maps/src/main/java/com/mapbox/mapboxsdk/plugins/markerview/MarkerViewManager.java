// Stand-in for the Mapbox marker-view plugin (v9) class MarkerViewManager. It draws nothing and is
// not the real renderer: no marker views are ever added, so there are none to release.
package com.mapbox.mapboxsdk.plugins.markerview;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerViewManager {

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
    }

    /** There are no marker views to remove. */
    public void onDestroy() {
    }
}
