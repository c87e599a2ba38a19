package com.mapbox.common.location;

/**
 * Stand-in for the Mapbox v10 location type; the app's native binding classes only name it.
 */
public final class Location {
    private Location() {
    }
}
