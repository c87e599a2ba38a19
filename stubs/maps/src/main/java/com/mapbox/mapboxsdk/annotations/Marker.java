// Stand-in for the Mapbox Maps SDK v9 class Marker. It draws nothing and is not the real renderer;
// it is a marker the map keeps, with what its options said.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Icon icon;

    /** Made by MapboxMap.addMarker(s) from the options passed in. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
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

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Marker [position[" + position + "]] " + title;
    }
}
