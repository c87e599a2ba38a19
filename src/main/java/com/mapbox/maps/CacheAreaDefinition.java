/*
 * Immutable, serializable description of an area to cache: a style URI, a list of
 * coordinate-bounds zoom ranges, a pixel ratio and a glyph rasterization mode. Instances come only
 * from Builder.build, because the constructor is private. build rejects a missing style URI,
 * location list or glyph mode, while the pixel ratio falls back to 1.0. equals and hashCode cover
 * all four fields, and toBuilder seeds a new Builder from an instance so that a changed copy can
 * be built.
 */
package com.mapbox.maps;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** Provides the definition of the cache area.*/
public final class CacheAreaDefinition implements Serializable {
    /**
     * Mapbox style json identifier.
     */
    @NonNull
    private final String styleURI;
    /**
     * Array of coordinate bounds zoom ranges.
     */
    @NonNull
    private final List<CoordinateBoundsZoom> locations;
    /**
     * Pixel ratio of the area.
     */
    private final float pixelRatio;
    /**
     * Glyphs rasterization mode of the area.
     */
    @NonNull
    private final GlyphsRasterizationMode glyphsRasterizationMode;

    /**
     * Performs no checks of its own; Builder.build has already verified that the three reference
     * arguments are non-null.
     */
    private CacheAreaDefinition(
        @NonNull String styleURI,
        @NonNull List<CoordinateBoundsZoom> locations,
        float pixelRatio,
        @NonNull GlyphsRasterizationMode glyphsRasterizationMode
    ) {
        this.styleURI = styleURI;
        // Keeps the caller's list reference as given, so later changes to that list show through
        // getLocations, equals and hashCode.
        this.locations = locations;
        this.pixelRatio = pixelRatio;
        this.glyphsRasterizationMode = glyphsRasterizationMode;
    }

    /**
     * Mapbox style json identifier.
     */
    @NonNull
    public String getStyleURI() {
        return this.styleURI;
    }

    /**
     * Array of coordinate bounds zoom ranges.
     */
    @NonNull
    public List<CoordinateBoundsZoom> getLocations() {
        return this.locations;
    }

    /**
     * Pixel ratio of the area.
     */
    public float getPixelRatio() {
        return this.pixelRatio;
    }

    /**
     * Glyphs rasterization mode of the area.
     */
    @NonNull
    public GlyphsRasterizationMode getGlyphsRasterizationMode() {
        return this.glyphsRasterizationMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheAreaDefinition that = (CacheAreaDefinition) o;
        if (!Objects.equals(styleURI, that.styleURI)) {
            return false;
        }
        if (!Objects.equals(locations, that.locations)) {
            return false;
        }
        // Widening to double keeps the sign and NaN, so Double.compare treats two NaN ratios as
        // equal and 0.0 and -0.0 as different, the same way the boxed Float hashed in hashCode
        // does.
        if (Double.compare(pixelRatio, that.pixelRatio) != 0) {
            return false;
        }
        if (!Objects.equals(glyphsRasterizationMode, that.glyphsRasterizationMode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal definitions give equal
        // hashes.
        return Objects.hash(styleURI, locations, pixelRatio, glyphsRasterizationMode);
    }

    /**
     * Convert current object to builder
     */
    @NonNull
    public Builder toBuilder() {
        // The new Builder shares this instance's location list rather than a copy, and every field
        // is set, so build succeeds unless a field is later set to null.
        return new Builder()
            .styleURI(styleURI)
            .locations(locations)
            .pixelRatio(pixelRatio)
            .glyphsRasterizationMode(glyphsRasterizationMode);
    }

    @Override
    public String toString() {
        return "[styleURI: " + RecordUtils.fieldToString(styleURI)
            + ", locations: " + RecordUtils.fieldToString(locations)
            + ", pixelRatio: " + RecordUtils.fieldToString(pixelRatio)
            + ", glyphsRasterizationMode: " + RecordUtils.fieldToString(glyphsRasterizationMode)
            + "]";
    }

    /**
     * The builder of CacheAreaDefinition
     */
    public static final class Builder {
        private String styleURI;
        private List<CoordinateBoundsZoom> locations;
        /**
         * This is the only field with a default: a Builder that never calls pixelRatio builds with
         * 1.0, whereas the other three must be set before build.
         */
        private float pixelRatio = 1.0f;
        private GlyphsRasterizationMode glyphsRasterizationMode;

        /**
         * Mapbox style json identifier.
         */
        @NonNull
        public Builder styleURI(@NonNull String styleURI) {
            // Null is not rejected here; a null style URI only fails later, in build.
            this.styleURI = styleURI;
            return this;
        }

        /**
         * Array of coordinate bounds zoom ranges.
         */
        @NonNull
        public Builder locations(@NonNull List<CoordinateBoundsZoom> locations) {
            this.locations = locations;
            return this;
        }

        /**
         * Pixel ratio of the area.
         */
        @NonNull
        public Builder pixelRatio(float pixelRatio) {
            this.pixelRatio = pixelRatio;
            return this;
        }

        /**
         * Glyphs rasterization mode of the area.
         */
        @NonNull
        public Builder glyphsRasterizationMode(@NonNull GlyphsRasterizationMode glyphsRasterizationMode) {
            this.glyphsRasterizationMode = glyphsRasterizationMode;
            return this;
        }

        /**
         * Build the CacheAreaDefinition
         */
        @NonNull
        public CacheAreaDefinition build() {
            // Each check throws NullPointerException with its message. For example, a Builder
            // given only a style URI fails on the locations check and never reaches the glyph mode
            // check.
            Objects.requireNonNull(styleURI, "styleURI shouldn't be null");
            Objects.requireNonNull(locations, "locations shouldn't be null");
            Objects.requireNonNull(glyphsRasterizationMode, "glyphsRasterizationMode shouldn't be null");
            return new CacheAreaDefinition(styleURI, locations, pixelRatio, glyphsRasterizationMode);
        }
    }
}
