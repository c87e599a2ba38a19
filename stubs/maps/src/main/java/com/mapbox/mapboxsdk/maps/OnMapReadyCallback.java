// Stand-in for the Mapbox Maps SDK v9 interface OnMapReadyCallback. It draws nothing and is not the
// real renderer; MapView.getMapAsync calls it on the main looper.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
