// Stand-in for the Mapbox Maps SDK v9 class Mapbox. It draws nothing and is not the real
// renderer; it keeps the access token and a telemetry switch. Nothing is sent anywhere.
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.TelemetryDefinition;

public final class Mapbox {

    private static Mapbox instance;

    private final Context appContext;
    private final String accessToken;
    private final Telemetry telemetry = new Telemetry();

    private Mapbox(Context appContext, String accessToken) {
        this.appContext = appContext;
        this.accessToken = accessToken;
    }

    /** One instance per application; a later call with a new token replaces it. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app || !equal(instance.accessToken, accessToken)) {
            instance = new Mapbox(app, accessToken);
        }
        return instance;
    }

    /** The token given to getInstance, or null before it. */
    public static synchronized String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }

    /** The telemetry switch, or null before getInstance (as the SDK gives null when telemetry is unavailable). */
    public static synchronized TelemetryDefinition getTelemetry() {
        return instance == null ? null : instance.telemetry;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static final class Telemetry implements TelemetryDefinition {
        private boolean debugLoggingEnabled;

        @Override
        public void setDebugLoggingEnabled(boolean debugLoggingEnabled) {
            this.debugLoggingEnabled = debugLoggingEnabled;
        }
    }
}
