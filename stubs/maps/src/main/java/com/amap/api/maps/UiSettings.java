// Stand-in for the AMap SDK class UiSettings. It draws nothing and is not the real renderer; it
// keeps which map controls would be shown.
package com.amap.api.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = false;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
