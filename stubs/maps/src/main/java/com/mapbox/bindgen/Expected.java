package com.mapbox.bindgen;

/**
 * Stand-in for the Mapbox v10 bindgen result type (a value or an error). The app's own v10
 * binding classes only name it as a type; nothing is computed here.
 */
public final class Expected<E, V> {
    private Expected() {
    }
}
