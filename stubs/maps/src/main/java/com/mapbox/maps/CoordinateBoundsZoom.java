package com.mapbox.maps;

/**
 * Stand-in for the Mapbox v10 area (bounds and zoom) of a cache definition; the app's
 * CacheAreaDefinition keeps a list of them.
 */
public final class CoordinateBoundsZoom {
    private CoordinateBoundsZoom() {
    }
}
