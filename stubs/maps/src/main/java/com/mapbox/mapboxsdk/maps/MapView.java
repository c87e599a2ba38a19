// Stand-in for the Mapbox Maps SDK v9 class MapView. It draws nothing and is not the real
// renderer: a plain FrameLayout that owns one MapboxMap and hands it out on the main looper.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.mapbox.mapboxsdk.maps.MapView.camera";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap;
    private final List<OnDidFinishLoadingStyleListener> styleListeners = new ArrayList<>();
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMap = new MapboxMap(this, mainHandler);
    }

    /** Puts back the camera saved by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            mapboxMap.restoreCamera(savedInstanceState.getDoubleArray(STATE_CAMERA));
        }
    }

    /** Calls back with this view's map on the main looper; never after onDestroy. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    /** Starts the location component's updates again if it is enabled. */
    public void onStart() {
        mapboxMap.onStart();
    }

    /** Nothing renders, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing renders, so there is nothing to pause. */
    public void onPause() {
    }

    /** Stops the location component's updates. */
    public void onStop() {
        mapboxMap.onStop();
    }

    /** After this, pending map and style callbacks are dropped and location updates stop. */
    public void onDestroy() {
        destroyed = true;
        mapboxMap.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Saves the camera (target, zoom, bearing, tilt) for onCreate to restore. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(STATE_CAMERA, mapboxMap.saveCamera());
    }

    public void addOnDidFinishLoadingStyleListener(OnDidFinishLoadingStyleListener listener) {
        styleListeners.add(listener);
    }

    void notifyStyleLoaded() {
        for (OnDidFinishLoadingStyleListener listener : new ArrayList<>(styleListeners)) {
            listener.onDidFinishLoadingStyle();
        }
    }

    public interface OnDidFinishLoadingStyleListener {
        void onDidFinishLoadingStyle();
    }
}
