package com.mapbox.common;

/**
 * Stand-in for the Mapbox v10 network restriction of a tile request.
 */
public enum NetworkRestriction {
    NONE, DISALLOW_EXPENSIVE, DISALLOW_ALL
}
