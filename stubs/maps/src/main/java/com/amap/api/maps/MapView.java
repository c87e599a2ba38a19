// Stand-in for the AMap SDK class MapView. It draws nothing and is not the real renderer: a plain
// FrameLayout that owns one AMap and passes the lifecycle on to it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(context);
    }

    /** Puts back the camera saved by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            map.restoreCamera(savedInstanceState.getDoubleArray(STATE_CAMERA));
        }
    }

    public AMap getMap() {
        return map;
    }

    /** Resumes taking my-location fixes, if on. */
    public void onResume() {
        map.onResume();
    }

    /** Stops taking my-location fixes until onResume. */
    public void onPause() {
        map.onPause();
    }

    /** Stops taking my-location fixes for good. */
    public void onDestroy() {
        map.onDestroy();
    }

    /** Saves the camera (target, zoom, tilt, bearing) for onCreate to restore. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(STATE_CAMERA, map.saveCamera());
    }
}
