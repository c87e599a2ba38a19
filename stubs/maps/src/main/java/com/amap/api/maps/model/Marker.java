// Stand-in for the AMap SDK class Marker. It draws nothing and is not the real renderer; it is a
// marker the map keeps: its options and whether it is shown.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private boolean visible = true;

    /** Made by AMap.addMarker(s) from the options passed in. */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "Marker{" + options.getTitle() + " at " + options.getPosition() + (visible ? "" : ", hidden") + "}";
    }
}
