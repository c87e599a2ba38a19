/*
 * Callback interface that receives an AccuracyAuthorization value through its single run method.
 */
package com.mapbox.common.location;

public interface AccuracyAuthorizationCallback {
  public void run(AccuracyAuthorization accuracy);
}
