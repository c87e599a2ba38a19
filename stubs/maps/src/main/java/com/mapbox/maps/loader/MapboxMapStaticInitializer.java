package com.mapbox.maps.loader;

/**
 * Stand-in for the Mapbox v10 loader of the native map library. The renderer is not rebuilt on
 * the JVM, so there is nothing to load: the native methods of the app's binding classes stay
 * unlinked.
 */
public final class MapboxMapStaticInitializer {
    private MapboxMapStaticInitializer() {
    }

    public static void loadMapboxMapNativeLib() {
    }
}
