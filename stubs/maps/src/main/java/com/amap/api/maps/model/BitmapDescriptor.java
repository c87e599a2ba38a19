// Stand-in for the AMap SDK class BitmapDescriptor. It draws nothing and is not the real renderer;
// it keeps the bitmap a marker would show.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
