// Stand-in for the AMap location SDK interface AMapLocationListener. It is not the real location
// service; AMapLocationClient calls it with each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
