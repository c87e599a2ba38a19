// Stand-in for the AMap search SDK class AMapException. It is not the real search service; it
// carries the result code the search listeners get.
package com.amap.api.services.core;

public class AMapException extends Exception {

    /** The code a successful search reports. */
    public static final int CODE_AMAP_SUCCESS = 1000;
}
