/*
 * Callback interface that reports a single boolean availability value through run.
 */
package com.mapbox.common.location;

public interface AvailabilityCallback {
  public void run(boolean available);
}
