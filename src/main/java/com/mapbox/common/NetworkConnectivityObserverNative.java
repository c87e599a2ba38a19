/*
 * Concrete observer whose statusChanged forwards to the native object named by the peer handle
 * passed at construction.
 */
package com.mapbox.common;

final class NetworkConnectivityObserverNative extends NetworkConnectivityObserver {

  @Override
  public native void statusChanged(boolean online);

  public NetworkConnectivityObserverNative(long peer) {
    this.peer = peer;
  }
}
