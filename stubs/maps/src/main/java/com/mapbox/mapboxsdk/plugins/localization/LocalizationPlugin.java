// Stand-in for the Mapbox localization plugin (v9) class LocalizationPlugin. It draws nothing and
// is not the real renderer: there are no map labels, so there is nothing to translate.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocalizationPlugin {

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
    }

    /** No labels are drawn, so no label changes language. */
    public void setMapLanguage(String language) {
    }
}
