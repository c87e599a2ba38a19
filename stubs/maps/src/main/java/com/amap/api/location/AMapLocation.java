// Stand-in for the AMap location SDK class AMapLocation. It is not the real location service; it
// is an android.location.Location fix, copied from the system fix it was made from.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
