package com.mapbox.common;

/**
 * Stand-in for the Mapbox v10 configuration service error; the app's binding classes only name it.
 */
public final class ConfigurationServiceError {
    private ConfigurationServiceError() {
    }
}
