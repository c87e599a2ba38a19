// Stand-in for the Mapbox Maps SDK v9 interface CameraUpdate. It draws nothing and is not the real
// renderer; MapboxMap.moveCamera asks it for the new position and applies that.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
