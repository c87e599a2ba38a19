package com.mapbox.bindgen;

/**
 * Stand-in for the Mapbox v10 bindgen helper that prints a record's fields.
 */
public final class RecordUtils {
    private RecordUtils() {
    }

    public static String fieldToString(Object field) {
        return String.valueOf(field);
    }
}
