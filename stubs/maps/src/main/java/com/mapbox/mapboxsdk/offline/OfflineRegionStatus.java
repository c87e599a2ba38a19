// Stand-in for the Mapbox Maps SDK v9 class OfflineRegionStatus. It draws nothing and is not the
// real renderer; it is a download progress report.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    private final int downloadState;
    private final long completedResourceCount;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount,
                        boolean requiredResourceCountIsPrecise) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    /** OfflineRegion.STATE_ACTIVE or STATE_INACTIVE. */
    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }

    /** True once every required resource is there. */
    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
