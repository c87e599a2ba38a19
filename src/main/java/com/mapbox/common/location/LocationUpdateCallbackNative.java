/*
 * Forwards the Expected result, a location list or an error, to the native object held in peer;
 * the private constructor is the only place peer is set.
 */
package com.mapbox.common.location;

import com.mapbox.bindgen.Expected;

import java.util.List;

final class LocationUpdateCallbackNative implements LocationUpdateCallback {

  private long peer;

  @Override
  public native void run(Expected<List<Location>, LocationError> locations);

  @Override
  protected native void finalize() throws Throwable;

  private LocationUpdateCallbackNative(long peer) {
    this.peer = peer;
  }
}
