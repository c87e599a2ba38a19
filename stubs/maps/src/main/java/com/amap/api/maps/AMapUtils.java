// Stand-in for the AMap SDK class AMapUtils. It draws nothing and is not the real renderer; it
// computes distances on the sphere.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

    /** The Earth's mean radius in metres. */
    private static final double EARTH_RADIUS_M = 6371008.8;

    private AMapUtils() {
    }

    /** The great-circle (haversine) distance between the two points, in metres. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0, 1 - h)));
        return (float) (EARTH_RADIUS_M * c);
    }
}
