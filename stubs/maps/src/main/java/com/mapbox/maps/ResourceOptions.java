package com.mapbox.maps;

/**
 * Stand-in for the Mapbox v10 resource options; the app's native CacheManager only takes it.
 */
public final class ResourceOptions {
    private ResourceOptions() {
    }
}
