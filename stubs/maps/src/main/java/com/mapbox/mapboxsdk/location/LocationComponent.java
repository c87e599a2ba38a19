// Stand-in for the Mapbox Maps SDK v9 class LocationComponent. It draws nothing and is not the real
// renderer: it takes fixes from the real mapbox-android-core LocationEngine, keeps the last one
// and, in a tracking camera mode, moves the map's camera to each fix.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {

    private static final String TAG = "LocationComponent";
    private static final long INTERVAL_MS = 1000;

    private final MapboxMap mapboxMap;
    private LocationComponentActivationOptions activationOptions;
    private LocationEngine locationEngine;
    private boolean enabled;
    private boolean updating;
    private int cameraMode = CameraMode.NONE;
    private int renderMode = RenderMode.NORMAL;
    private Location lastKnownLocation;
    /** The camera as this component last left it; if the map's camera is another, someone else moved it. */
    private CameraPosition trackedCamera;

    private final LocationEngineCallback<LocationEngineResult> callback =
            new LocationEngineCallback<LocationEngineResult>() {
                @Override
                public void onSuccess(LocationEngineResult result) {
                    if (result != null) {
                        onFix(result.getLastLocation());
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.w(TAG, "location update failed", exception);
                }
            };

    /** Made by MapboxMap, one per map. */
    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    /**
     * Activates with these options. With useDefaultLocationEngine the fixes come from
     * LocationEngineProvider.getBestLocationEngine; otherwise there is no engine and no fixes.
     */
    public void activateLocationComponent(LocationComponentActivationOptions options) {
        stopUpdates();
        this.activationOptions = options;
        this.locationEngine = options.useDefaultLocationEngine()
                ? LocationEngineProvider.getBestLocationEngine(options.context())
                : null;
        if (enabled) {
            startUpdates();
        }
    }

    public boolean isLocationComponentActivated() {
        return activationOptions != null;
    }

    /** The options given at activation, or null before it. */
    public LocationComponentOptions getLocationComponentOptions() {
        return activationOptions == null ? null : activationOptions.locationComponentOptions();
    }

    /** Starts or stops the location updates. Throws IllegalStateException before activation, as the SDK does. */
    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
        enabled = isEnabled;
        if (enabled) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /**
     * In a tracking mode the camera goes to each new fix (and at once to the last known one). A
     * camera move made by anyone else afterwards ends tracking (the mode becomes NONE), as a
     * developer camera move does in the SDK.
     */
    public void setCameraMode(int cameraMode) {
        checkActivated();
        this.cameraMode = cameraMode;
        trackedCamera = mapboxMap.getCameraPosition();
        if (isTracking() && lastKnownLocation != null) {
            follow(lastKnownLocation);
        }
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /** The last fix received, or null. */
    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    /** Starts the location updates again if the component is enabled (MapView.onStart). */
    public void onStart() {
        if (enabled) {
            startUpdates();
        }
    }

    /** Stops the location updates (MapView.onStop). */
    public void onStop() {
        stopUpdates();
    }

    /** Stops the location updates (MapView.onDestroy). */
    public void onDestroy() {
        stopUpdates();
    }

    private void onFix(Location location) {
        if (location == null) {
            return;
        }
        lastKnownLocation = location;
        if (isTracking()) {
            if (mapboxMap.getCameraPosition() != trackedCamera) {
                cameraMode = CameraMode.NONE;
            } else {
                follow(location);
            }
        }
    }

    private void follow(Location location) {
        mapboxMap.setCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .build());
        trackedCamera = mapboxMap.getCameraPosition();
    }

    private boolean isTracking() {
        return cameraMode == CameraMode.TRACKING || cameraMode == CameraMode.TRACKING_COMPASS
                || cameraMode == CameraMode.TRACKING_GPS || cameraMode == CameraMode.TRACKING_GPS_NORTH;
    }

    private void startUpdates() {
        if (updating || locationEngine == null) {
            return;
        }
        try {
            LocationEngineRequest request = new LocationEngineRequest.Builder(INTERVAL_MS)
                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(INTERVAL_MS)
                    .build();
            locationEngine.requestLocationUpdates(request, callback, Looper.getMainLooper());
            updating = true;
            locationEngine.getLastLocation(callback);
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission, so no location updates", e);
        }
    }

    private void stopUpdates() {
        if (updating && locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        updating = false;
    }

    private void checkActivated() {
        if (activationOptions == null) {
            throw new IllegalStateException("The LocationComponent has to be activated with"
                    + " LocationComponent#activateLocationComponent before it is used");
        }
    }
}
