/*
 * Callback interface that receives a LiveTrackingState value through run.
 */
package com.mapbox.common.location;

public interface LiveTrackingStateCallback {
  public void run(LiveTrackingState state);
}
