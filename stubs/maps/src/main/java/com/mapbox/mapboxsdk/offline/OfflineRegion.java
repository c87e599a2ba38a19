// Stand-in for the Mapbox Maps SDK v9 class OfflineRegion. It draws nothing and is not the real
// renderer; it keeps its id, definition and metadata. There are no tiles to fetch, so activating
// its download reports, on the main looper, a finished download of zero resources.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;

    OfflineRegion(long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.id = id;
        this.definition = definition;
        this.metadata = metadata == null ? new byte[0] : metadata.clone();
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata.clone();
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    /**
     * On the main looper the observer set by then hears the new state, with 0 of 0 resources
     * done (so complete): the stand-in has no tiles to fetch.
     */
    public void setDownloadState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onStatusChanged(new OfflineRegionStatus(state, 0, 0, true));
                }
            }
        });
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }
}
