// Stand-in for the Mapbox Maps SDK v9 class SymbolLayer. It draws nothing and is not the real
// renderer; it keeps its source id, and its properties are the style specification's defaults.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    private final String sourceId;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /** Nothing sets it, so it is the specification's default, false. */
    public PropertyValue<Boolean> getSymbolAvoidEdges() {
        return new PropertyValue<>("symbol-avoid-edges", Boolean.FALSE);
    }
}
