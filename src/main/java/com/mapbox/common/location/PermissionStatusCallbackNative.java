/*
 * Native-backed callback: run hands the permission status to native code addressed by peer, and
 * finalize is native as well.
 */
package com.mapbox.common.location;

final class PermissionStatusCallbackNative implements PermissionStatusCallback {

  private long peer;

  @Override
  public native void run(PermissionStatus status);

  @Override
  protected native void finalize() throws Throwable;

  private PermissionStatusCallbackNative(long peer) {
    this.peer = peer;
  }
}
