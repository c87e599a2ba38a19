// Stand-in for the Mapbox Maps SDK v9 class OfflineManager. It draws nothing and is not the real
// renderer; it keeps the regions created through it (in memory, for the life of the application)
// and answers on the main looper.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    private static OfflineManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    private OfflineManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One manager per application; a new application (as in a new test) starts with no regions. */
    public static synchronized OfflineManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new OfflineManager(app);
        }
        return instance;
    }

    /** Answers on the main looper with the regions created so far, oldest first (an empty array at first). */
    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OfflineRegion[] list;
                synchronized (OfflineManager.this) {
                    list = regions.toArray(new OfflineRegion[0]);
                }
                callback.onList(list);
            }
        });
    }

    /** Keeps a new region with the next id and hands it to the callback on the main looper. */
    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region;
        synchronized (this) {
            region = new OfflineRegion(nextId++, definition, metadata);
            regions.add(region);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(region);
            }
        });
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }
}
