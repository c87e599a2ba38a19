// Stand-in for the Mapbox annotation plugin (v9) class Symbol. It draws nothing and is not the
// real renderer; it is a symbol its SymbolManager keeps, with what its options said.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Copies a symbol's id and options when its SymbolManager creates it and returns them unchanged;
 * unlike the plugin's Symbol, it has no setters, so a symbol cannot be moved or restyled
 * afterwards.
 */
public class Symbol {

    private final long id;
    private final LatLng latLng;
    private final String iconImage;
    private final Float iconSize;
    private final String textField;
    private final Float textSize;
    private final Float[] textOffset;
    private final boolean draggable;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        this.latLng = options.latLng;
        this.iconImage = options.iconImage;
        this.iconSize = options.iconSize;
        this.textField = options.textField;
        this.textSize = options.textSize;
        this.textOffset = options.textOffset == null ? null : options.textOffset.clone();
        this.draggable = options.draggable;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public Float getIconSize() {
        return iconSize;
    }

    public String getTextField() {
        return textField;
    }

    public Float getTextSize() {
        return textSize;
    }

    public Float[] getTextOffset() {
        return textOffset == null ? null : textOffset.clone();
    }

    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public String toString() {
        return "Symbol{id=" + id + ", latLng=" + latLng + ", iconImage=" + iconImage + ", textField=" + textField + "}";
    }
}
