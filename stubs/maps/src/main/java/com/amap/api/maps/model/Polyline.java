// Stand-in for the AMap SDK class Polyline. It draws nothing and is not the real renderer; it is a
// line the map keeps, with its options.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by AMap.addPolyline from the options passed in. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
