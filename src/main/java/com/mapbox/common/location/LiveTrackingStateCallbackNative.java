/*
 * Native-backed callback: run passes the state to native code identified by peer, and finalize is
 * also native.
 */
package com.mapbox.common.location;

final class LiveTrackingStateCallbackNative implements LiveTrackingStateCallback {

  private long peer;

  @Override
  public native void run(LiveTrackingState state);

  @Override
  protected native void finalize() throws Throwable;

  private LiveTrackingStateCallbackNative(long peer) {
    this.peer = peer;
  }
}
