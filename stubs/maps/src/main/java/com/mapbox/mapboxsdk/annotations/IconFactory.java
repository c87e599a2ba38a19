// Stand-in for the Mapbox Maps SDK v9 class IconFactory. It draws nothing and is not the real
// renderer; it wraps bitmaps as Icons with ids of its own.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {

    private static IconFactory instance;

    private final Context appContext;
    private int nextId;

    private IconFactory(Context appContext) {
        this.appContext = appContext;
    }

    /** One factory per application, like the SDK's singleton. */
    public static synchronized IconFactory getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new IconFactory(app);
        }
        return instance;
    }

    public synchronized Icon fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap must not be null");
        }
        return new Icon("icon_" + (++nextId), bitmap);
    }
}
