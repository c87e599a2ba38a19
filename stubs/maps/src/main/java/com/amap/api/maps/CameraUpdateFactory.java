// Stand-in for the AMap SDK class CameraUpdateFactory. It draws nothing and is not the real
// renderer; it makes the camera changes the app asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on the point, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition applyTo(CameraPosition c) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    /** Sets the zoom level. */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition applyTo(CameraPosition c) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        });
    }

    /** Adds to the zoom level (a negative amount zooms out). */
    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition applyTo(CameraPosition c) {
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        });
    }
}
