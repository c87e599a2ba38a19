package com.mapbox.common.location;

/**
 * Stand-in for the Mapbox v10 location state; the app's native binding classes only name it.
 */
public final class AccuracyAuthorization {
    private AccuracyAuthorization() {
    }
}
