// Stand-in for the Mapbox Maps SDK v9 class HttpRequestUtil. It draws nothing and is not the real
// renderer; no tiles are fetched, so the client set here is only kept.
package com.mapbox.mapboxsdk.module.http;

import okhttp3.OkHttpClient;

public final class HttpRequestUtil {

    private static OkHttpClient client;

    private HttpRequestUtil() {
    }

    public static synchronized void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
