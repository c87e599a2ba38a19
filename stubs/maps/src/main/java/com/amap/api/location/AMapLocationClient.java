// Stand-in for the AMap location SDK class AMapLocationClient. It is not the real location
// service: it registers with Android's LocationManager (GPS and/or network, by the option's mode,
// at the option's interval) and hands each system fix on as an AMapLocation, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final String TAG = "AMapLocationClient";

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AMapLocationListener current = listener;
            if (started && current != null && location != null) {
                current.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Keeps the option; a started client re-registers with it. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    /**
     * Registers for the mode's providers that the device has. Without the location permission the
     * system refuses and no fixes come (the refusal is logged).
     */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        List<String> available = manager.getAllProviders();
        for (String provider : providersFor(option.getLocationMode())) {
            if (!available.contains(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, systemListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider + " fixes", e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no " + provider + " fixes", e);
            }
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private static List<String> providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        List<String> providers = new ArrayList<>();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }
}
