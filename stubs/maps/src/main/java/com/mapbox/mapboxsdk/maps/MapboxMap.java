// Stand-in for the Mapbox Maps SDK v9 class MapboxMap. It draws nothing and is not the real
// renderer: it keeps what is put on the map (markers, polylines, the symbols of its
// SymbolManagers), the camera and the style, so screens and tests can read them back.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapboxMap {

    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 25.5;
    static final double MAX_TILT = 60;

    private final MapView mapView;
    private final Handler mainHandler;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<SymbolManager> symbolManagers = new ArrayList<>();
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private Style loadingStyle;

    MapboxMap(MapView mapView, Handler mainHandler) {
        this.mapView = mapView;
        this.mainHandler = mainHandler;
        this.locationComponent = new LocationComponent(this);
    }

    // ---- style ----

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /**
     * Replaces the style with a new, empty one for the builder's URI. It counts as loaded on the
     * main looper: then the callback runs, then the getStyle callbacks waiting for it, then the
     * MapView's style listeners. A later setStyle before that supersedes this one, whose callback
     * then never runs. Until it is loaded, getStyle() is null.
     */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        final Style next = new Style(builder.getUri());
        loadingStyle = next;
        style = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView.isDestroyed() || loadingStyle != next) {
                    return;
                }
                loadingStyle = null;
                style = next;
                if (callback != null) {
                    callback.onStyleLoaded(next);
                }
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
                styleWaiters.clear();
                for (Style.OnStyleLoaded waiter : waiting) {
                    waiter.onStyleLoaded(next);
                }
                mapView.notifyStyleLoaded();
            }
        });
    }

    /**
     * Calls back on the main looper with the loaded style; while a style is loading (or none was
     * ever set) the callback waits for the next one to load.
     */
    public void getStyle(final Style.OnStyleLoaded callback) {
        if (style == null) {
            styleWaiters.add(callback);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView.isDestroyed()) {
                    return;
                }
                if (style != null) {
                    callback.onStyleLoaded(style);
                } else {
                    styleWaiters.add(callback);
                }
            }
        });
    }

    /** The loaded style, or null while none is loaded. */
    public Style getStyle() {
        return style;
    }

    // ---- widgets and location ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // ---- annotations ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> optionsList) {
        List<Marker> added = new ArrayList<>();
        for (MarkerOptions options : optionsList) {
            added.add(addMarker(options));
        }
        return added;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Removes the markers and polylines. Symbols belong to their SymbolManager and stay, as in the SDK. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Called by the SymbolManager stand-in when it is made for this map, so getSymbols can list its symbols. */
    public void addSymbolManager(SymbolManager symbolManager) {
        symbolManagers.add(symbolManager);
    }

    /** The symbols of every SymbolManager made for this map. */
    public List<Symbol> getSymbols() {
        List<Symbol> symbols = new ArrayList<>();
        for (SymbolManager manager : symbolManagers) {
            symbols.addAll(manager.getSymbols());
        }
        return Collections.unmodifiableList(symbols);
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once. What the position leaves unset (null target, negative zoom,
     * bearing or tilt) keeps its current value; zoom is clamped to 0..25.5 and tilt to 0..60.
     */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        double zoom = position.zoom >= 0 ? clamp(position.zoom, MIN_ZOOM, MAX_ZOOM) : cameraPosition.zoom;
        double tilt = position.tilt >= 0 ? clamp(position.tilt, 0, MAX_TILT) : cameraPosition.tilt;
        double bearing = position.bearing >= 0 ? position.bearing % 360 : cameraPosition.bearing;
        cameraPosition = new CameraPosition(target, zoom, tilt, bearing);
    }

    /** Applies the position the update computes from this map, like setCameraPosition. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) {
            setCameraPosition(position);
        }
    }

    double[] saveCamera() {
        return new double[]{cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude(),
                cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing};
    }

    void restoreCamera(double[] saved) {
        if (saved != null && saved.length == 5) {
            cameraPosition = new CameraPosition(new LatLng(saved[0], saved[1]), saved[2], saved[3], saved[4]);
        }
    }

    // ---- lifecycle from MapView ----

    void onStart() {
        locationComponent.onStart();
    }

    void onStop() {
        locationComponent.onStop();
    }

    void onDestroy() {
        locationComponent.onDestroy();
        styleWaiters.clear();
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
