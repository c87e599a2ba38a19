package com.mapbox.maps;

/**
 * Stand-in for the Mapbox v10 callback of an asynchronous cache operation; the app's native
 * CacheManager only takes it.
 */
public interface AsyncOperationResultCallback {
}
