// Stand-in for the AMap SDK class MarkerOptions. It draws nothing and is not the real renderer; it
// collects what a marker is made of.
package com.amap.api.maps.model;

/**
 * Each setter stores its value and returns this same object so calls can be chained, and the
 * getters read the values back; the info window is enabled unless turned off.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private boolean perspective;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;
    private boolean infoWindowEnable = true;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    public MarkerOptions setInfoWindowOffset(int offsetX, int offsetY) {
        this.infoWindowOffsetX = offsetX;
        this.infoWindowOffsetY = offsetY;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enabled) {
        this.infoWindowEnable = enabled;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isPerspective() {
        return perspective;
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
