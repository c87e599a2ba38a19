// Stand-in for the Mapbox annotation plugin (v9) class SymbolManager. It draws nothing and is not
// the real renderer: it keeps its symbols and its layer settings, and puts a SymbolLayer with its
// layer id into the style (again into each new style the map loads).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymbolManager {

    private static int managerCount;

    private final MapboxMap mapboxMap;
    private final String layerId;
    private final String sourceId;
    private final List<Symbol> symbols = new ArrayList<>();
    private long nextSymbolId;

    // Layer settings, starting at the style specification's defaults.
    private Boolean iconAllowOverlap = false;
    private Boolean textAllowOverlap = false;
    private Float symbolSpacing = 250f;
    private Float iconPadding = 2f;
    private Float[] iconTextFitPadding = {0f, 0f, 0f, 0f};

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapboxMap = mapboxMap;
        int number;
        synchronized (SymbolManager.class) {
            number = ++managerCount;
        }
        this.layerId = "symbol-manager-layer-" + number;
        this.sourceId = "symbol-manager-source-" + number;
        addLayerTo(style);
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                addLayerTo(SymbolManager.this.mapboxMap.getStyle());
            }
        });
        mapboxMap.addSymbolManager(this);
    }

    private void addLayerTo(Style style) {
        if (style != null && style.getLayer(layerId) == null) {
            style.addLayer(new SymbolLayer(layerId, sourceId));
        }
    }

    /** Makes and keeps one symbol per options, in order, and returns them. */
    public List<Symbol> create(List<SymbolOptions> optionsList) {
        List<Symbol> created = new ArrayList<>();
        for (SymbolOptions options : optionsList) {
            Symbol symbol = new Symbol(nextSymbolId++, options);
            symbols.add(symbol);
            created.add(symbol);
        }
        return created;
    }

    public void delete(List<Symbol> toDelete) {
        symbols.removeAll(toDelete);
    }

    /** The symbols this manager shows, in the order they were created. */
    public List<Symbol> getSymbols() {
        return Collections.unmodifiableList(new ArrayList<>(symbols));
    }

    public String getLayerId() {
        return layerId;
    }

    public Boolean getIconAllowOverlap() {
        return iconAllowOverlap;
    }

    public void setIconAllowOverlap(Boolean value) {
        this.iconAllowOverlap = value;
    }

    public Boolean getTextAllowOverlap() {
        return textAllowOverlap;
    }

    public void setTextAllowOverlap(Boolean value) {
        this.textAllowOverlap = value;
    }

    public Float getSymbolSpacing() {
        return symbolSpacing;
    }

    public void setSymbolSpacing(Float value) {
        this.symbolSpacing = value;
    }

    public Float getIconPadding() {
        return iconPadding;
    }

    public void setIconPadding(Float value) {
        this.iconPadding = value;
    }

    public Float[] getIconTextFitPadding() {
        return iconTextFitPadding.clone();
    }

    public void setIconTextFitPadding(Float[] value) {
        this.iconTextFitPadding = value.clone();
    }
}
