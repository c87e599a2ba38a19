/*
 * Forwards run's boolean to native code through the handle in peer, which only the private
 * constructor sets.
 */
package com.mapbox.common.location;

final class AvailabilityCallbackNative implements AvailabilityCallback {

  private long peer;

  @Override
  public native void run(boolean available);

  @Override
  protected native void finalize() throws Throwable;

  private AvailabilityCallbackNative(long peer) {
    this.peer = peer;
  }
}
