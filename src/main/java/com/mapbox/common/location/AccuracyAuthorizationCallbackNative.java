/*
 * Implements the callback by passing the accuracy value to the native object named by peer;
 * finalize is native too.
 */
package com.mapbox.common.location;

final class AccuracyAuthorizationCallbackNative implements AccuracyAuthorizationCallback {

  private long peer;

  @Override
  public native void run(AccuracyAuthorization accuracy);

  @Override
  protected native void finalize() throws Throwable;

  private AccuracyAuthorizationCallbackNative(long peer) {
    this.peer = peer;
  }
}
