// Stand-in for the Mapbox Maps SDK v9 interface TelemetryDefinition. It draws nothing and is not
// the real renderer; nothing is ever sent, so only the switch the app sets is here.
package com.mapbox.mapboxsdk.maps;

public interface TelemetryDefinition {
    /** Setter only, as in the SDK: there is no getter. */
    void setDebugLoggingEnabled(boolean debugLoggingEnabled);
}
