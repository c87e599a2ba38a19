// Stand-in for the Mapbox Maps SDK v9 interface OfflineRegionDefinition. It draws nothing and is
// not the real renderer; it is the type of what an offline region covers.
package com.mapbox.mapboxsdk.offline;

public interface OfflineRegionDefinition {
}
