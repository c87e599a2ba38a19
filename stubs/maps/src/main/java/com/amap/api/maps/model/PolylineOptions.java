// Stand-in for the AMap SDK class PolylineOptions. It draws nothing and is not the real renderer;
// it collects the points and the look of a line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private final List<Integer> colorValues = new ArrayList<>();
    private float width = 10f;
    private float zIndex;
    private boolean geodesic;

    public PolylineOptions() {
    }

    /** Appends the points in order; null adds nothing. */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        if (points != null) {
            for (LatLng point : points) {
                this.points.add(point);
            }
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /** The colours of the line's segments, in order. */
    public PolylineOptions colorValues(List<Integer> colors) {
        colorValues.clear();
        if (colors != null) {
            colorValues.addAll(colors);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public List<Integer> getColorValues() {
        return new ArrayList<>(colorValues);
    }
}
