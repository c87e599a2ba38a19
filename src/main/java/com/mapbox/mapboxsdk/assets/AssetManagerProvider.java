/*
 * Wraps a native object, with its handle in peer, that initialize hands an Android AssetManager.
 */
package com.mapbox.mapboxsdk.assets;

import android.content.res.AssetManager;

import androidx.annotation.Keep;

public class AssetManagerProvider {
    private long peer = 0L;

    @Keep
    public native void initialize(AssetManager assetManager);
    @Override
    @Keep
    protected native void finalize();
}
