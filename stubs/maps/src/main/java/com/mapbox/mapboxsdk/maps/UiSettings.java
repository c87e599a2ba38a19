// Stand-in for the Mapbox Maps SDK v9 class UiSettings. It draws nothing and is not the real
// renderer; it keeps which map widgets would be shown.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean logoEnabled = true;
    private boolean compassEnabled = true;
    private boolean attributionEnabled = true;

    UiSettings() {
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        this.logoEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        this.attributionEnabled = enabled;
    }
}
