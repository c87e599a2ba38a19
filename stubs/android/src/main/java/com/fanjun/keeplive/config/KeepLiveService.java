// Stand-in for KeepLive's KeepLiveService: the work kept alive by KeepLive.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    /** Called on the main thread when keep-alive starts. */
    void onWorking();

    /** Called on the main thread when keep-alive is stopped. */
    void onStop();
}
