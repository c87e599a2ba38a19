/*
 * Java face of a native connectivity tracker: getInstance returns it, and observers register and
 * unregister, all natively through peer.
 */
package com.mapbox.common;

/**
 * The network connectivity component tracks the network connectivity state.
 *
 */
public class NetworkConnectivity {

  public static native NetworkConnectivity getInstance();

  public native void registerObserver(NetworkConnectivityObserver observer);

  public native void unregisterObserver(NetworkConnectivityObserver observer);

  public native void setMapboxStackConnected(boolean connected);

  @Override
  protected native void finalize() throws Throwable;

  protected long peer;

  /**
   * Protected, so subclasses can wrap an existing native handle.
   */
  protected NetworkConnectivity(long peer) {
    this.peer = peer;
  }
}
