// Stand-in for the Mapbox Maps SDK v9 class PropertyValue. It draws nothing and is not the real
// renderer; it is a layer property's name and value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
