// Stand-in for the Mapbox Maps SDK v9 class Layer. It draws nothing and is not the real renderer;
// a layer here is its id.
package com.mapbox.mapboxsdk.style.layers;

public abstract class Layer {

    private final String id;

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
