// Stand-in for the Mapbox Maps SDK v9 class Polyline. It draws nothing and is not the real
// renderer; it is a line the map keeps, with what its options said.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float alpha;

    /** Made by MapboxMap.addPolyline from the options passed in. */
    public Polyline(PolylineOptions options) {
        this.points = Collections.unmodifiableList(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.alpha = options.getAlpha();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }
}
