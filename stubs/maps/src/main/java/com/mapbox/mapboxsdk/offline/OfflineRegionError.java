// Stand-in for the Mapbox Maps SDK v9 class OfflineRegionError. It draws nothing and is not the
// real renderer; the stand-in downloads nothing, so it never reports one.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

    private final String message;

    OfflineRegionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
