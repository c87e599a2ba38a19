/*
 * Abstract base that Java code extends to receive online or offline status changes; peer starts at
 * zero.
 */
package com.mapbox.common;

/**
 * The network monitor observer.
 *
 */
public abstract class NetworkConnectivityObserver {
  public abstract void statusChanged(boolean online);

  @Override
  protected native void finalize() throws Throwable;

  protected long peer = 0;
}
