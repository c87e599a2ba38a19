// Stand-in for the Mapbox Maps SDK v9 class LocationComponentOptions. It draws nothing and is not
// the real renderer; it keeps the look-and-feel settings the app gives.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

/**
 * Keeps only the tracking-gestures flag and accuracy color its builder sets, and the builder
 * ignores the context, unlike the SDK, which takes its starting values from the context's theme.
 */
public final class LocationComponentOptions {

    private final boolean trackingGesturesManagement;
    private final int accuracyColor;

    private LocationComponentOptions(Builder builder) {
        this.trackingGesturesManagement = builder.trackingGesturesManagement;
        this.accuracyColor = builder.accuracyColor;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public boolean trackingGesturesManagement() {
        return trackingGesturesManagement;
    }

    public int accuracyColor() {
        return accuracyColor;
    }

    public static final class Builder {
        private boolean trackingGesturesManagement;
        private int accuracyColor = 0xFF4A90E2;

        Builder() {
        }

        public Builder trackingGesturesManagement(boolean trackingGesturesManagement) {
            this.trackingGesturesManagement = trackingGesturesManagement;
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            this.accuracyColor = accuracyColor;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(this);
        }
    }
}
