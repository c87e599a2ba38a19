// Stand-in for the Mapbox Maps SDK v9 class RenderMode. It draws nothing and is not the real
// renderer; the mode is only kept by LocationComponent.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    private RenderMode() {
    }

    /** A plain location dot. */
    public static final int NORMAL = 18;
    /** A location dot with a compass arrow. */
    public static final int COMPASS = 4;
}
