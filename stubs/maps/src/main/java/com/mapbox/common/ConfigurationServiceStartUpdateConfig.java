package com.mapbox.common;

/**
 * Stand-in for the Mapbox v10 callback that the app's native binding class implements.
 */
public interface ConfigurationServiceStartUpdateConfig {
    void run(ConfigurationServiceError error);
}
