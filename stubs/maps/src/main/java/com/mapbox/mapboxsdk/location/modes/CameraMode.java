// Stand-in for the Mapbox Maps SDK v9 class CameraMode. It draws nothing and is not the real
// renderer; these are the camera modes LocationComponent understands.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    private CameraMode() {
    }

    /** The camera does not follow the location. */
    public static final int NONE = 8;
    /** The camera follows the location. */
    public static final int TRACKING = 24;
    /** The camera follows the location and turns with the compass. */
    public static final int TRACKING_COMPASS = 32;
    /** The camera follows the location and turns with the direction of travel. */
    public static final int TRACKING_GPS = 34;
    /** The camera follows the location, north up. */
    public static final int TRACKING_GPS_NORTH = 36;
}
