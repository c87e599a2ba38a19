// Stand-in for the Mapbox Maps SDK v9 class CameraPosition. It draws nothing and is not the real
// renderer; it is the camera's target, zoom, bearing and tilt as plain values.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    /** Where the camera looks; null in a position built without a target (the map then keeps its own). */
    public final LatLng target;
    /** The zoom level; -1 in a position built without one (the map then keeps its own). */
    public final double zoom;
    /** Degrees from north; -1 when unset. */
    public final double bearing;
    /** Degrees from straight down; -1 when unset. */
    public final double tilt;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom = -1;

        public Builder() {
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, -1, -1);
        }
    }
}
