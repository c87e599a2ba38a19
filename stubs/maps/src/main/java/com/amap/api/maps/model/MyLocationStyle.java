// Stand-in for the AMap SDK class MyLocationStyle. It draws nothing and is not the real renderer;
// it keeps how the my-location layer behaves: the type decides whether the camera follows the
// location, the interval how often a fix is asked for.
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {

    /** Take one fix and show it; the camera stays. */
    public static final int LOCATION_TYPE_SHOW = 0;
    /** Move the camera to the first fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    /** Move the camera to every fix. */
    public static final int LOCATION_TYPE_FOLLOW = 2;
    /** Move the camera to every fix, the map turning with the device. */
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;
    /** Move the camera to every fix, the dot turning with the device (the default). */
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    /** Take every fix, the dot turning with the device; the camera stays. */
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;
    /** Take every fix; the camera stays. */
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;
    /** Take every fix, the map turning with the device; the camera stays. */
    public static final int LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7;

    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 1000;
    private int strokeColor = Color.argb(180, 3, 145, 255);
    private int radiusFillColor = Color.argb(10, 0, 0, 180);

    public MyLocationStyle() {
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    /** Milliseconds between fixes. */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}
