/*
 * Java side of a native cache manager, where every cache operation, finalize and initialize are
 * native methods, and asynchronous operations report through AsyncOperationResultCallback. The
 * static block loads the native library when the class is initialized, before any constructor or
 * native method can run. The public constructor passes itself and the ResourceOptions to
 * initialize, while the protected constructor wraps an existing native object by storing its
 * pointer in peer.
 */
package com.mapbox.maps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.common.Cancelable;
import com.mapbox.maps.loader.MapboxMapStaticInitializer;

import java.util.Date;

public final class CacheManager implements CacheManagerInterface {

    /**
     * The CacheManager instance construction.
     */
    public CacheManager(@NonNull ResourceOptions resourceOptions) {
        initialize(this, resourceOptions);
    }

    protected native void finalize() throws Throwable;
    private native void initialize(CacheManager cacheManager, ResourceOptions resourceOptions);

    @Override
    public native void insertIntoAmbientCache(
            @NonNull String key,
            @NonNull String data,
            @NonNull Date modified,
            @Nullable Date expires,
            @Nullable String etag,
            boolean mustRevalidate
        );
    
    @Override
    public native Cancelable prefetchAmbientCache(
            @Nullable CacheAreaDefinition area,
            @Nullable AsyncOperationResultCallback callback
        );
    
    @Override
    public native void clearAmbientCache(@Nullable AsyncOperationResultCallback callback);
    
    @Override
    public native void invalidateAmbientCache(@Nullable AsyncOperationResultCallback callback);

    @Override
    public native void setMaximumAmbientCacheSize(long size, @Nullable AsyncOperationResultCallback callback);

    @Override
    public native void setDatabasePath(@NonNull String path, @Nullable AsyncOperationResultCallback callback);

    static {
        // Load the native library before any native method is used
        MapboxMapStaticInitializer.loadMapboxMapNativeLib();
    }

    protected CacheManager(long nativePtr) {
        // Wraps an already existing native object
        this.peer = nativePtr;
    }

    /**
     * Field initializers run before each constructor body, so this zero never overwrites the
     * pointer that the protected constructor stores; under the public constructor, peer is still
     * zero when initialize is called.
     */
    protected long peer = 0;
}
