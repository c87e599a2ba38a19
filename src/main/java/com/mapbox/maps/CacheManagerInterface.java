package com.mapbox.maps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.common.Cancelable;

import java.util.Date;

/**
 * CacheManagerInterface platform-specific implementations should provide.
 */
public interface CacheManagerInterface {

    /**
     * Inject data into ambient cache.
     * @param key url
     * @param data response data
     * @param modified last modification timestamp
     * @param expires expiration timestamp
     * @param etag ETag header value
     * @param mustRevalidate will be revalidated against server
     */
    void insertIntoAmbientCache(
        @NonNull String key,
        @NonNull String data,
        @NonNull Date modified,
        @Nullable Date expires,
        @Nullable String etag,
        boolean mustRevalidate
    );

    /**
     * Prefetch area. Resources form the area used to fill cache.
     * @param area specified area
     * @param callback the callback that will be called with operation status. Will be null if success
     * @return operation {@link Cancelable} object.
     */
    @NonNull
    Cancelable prefetchAmbientCache(
        @Nullable CacheAreaDefinition area,
        @Nullable AsyncOperationResultCallback callback
    );

    /**
     * Clears all ambient cache data.
     * @param callback the callback that will return error if happened. Will be null if success
     */
    void clearAmbientCache(@Nullable AsyncOperationResultCallback callback);

    /**
     * Sets all ambient cache to expired status.
     * Doesn't actually delete the data, but makes sure the data is always revalidated when being used.
     * @param callback the callback that will return error if happened. Will be null if success
     */
    void invalidateAmbientCache(@Nullable AsyncOperationResultCallback callback);

    /**
     * Sets maximum ambient cache size in bytes.
     * @param size number of bytes
     * @param callback the callback that will return error if happened. Will be null if success
     */
    void setMaximumAmbientCacheSize(long size, @Nullable AsyncOperationResultCallback callback);

    /**
     * Sets database location.
     * @param path database file path
     * @param callback the callback that will return error if happened. Will be null if success
     */
    void setDatabasePath(@NonNull String path, @Nullable AsyncOperationResultCallback callback);
}
