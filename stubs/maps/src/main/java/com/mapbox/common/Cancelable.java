package com.mapbox.common;

/**
 * Stand-in for the Mapbox v10 handle of an operation under way; the app's v10 binding classes only
 * name it as a return type.
 */
public interface Cancelable {
}
