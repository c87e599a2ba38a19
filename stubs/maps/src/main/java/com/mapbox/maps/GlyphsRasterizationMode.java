package com.mapbox.maps;

/**
 * Stand-in for the Mapbox v10 choice of which glyphs are drawn on the device.
 */
public enum GlyphsRasterizationMode {
    NO_GLYPHS_RASTERIZED_LOCALLY, IDEOGRAPHS_RASTERIZED_LOCALLY, ALL_GLYPHS_RASTERIZED_LOCALLY
}
