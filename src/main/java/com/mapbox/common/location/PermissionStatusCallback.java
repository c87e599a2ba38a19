/*
 * Callback interface that receives a PermissionStatus through its run method.
 */
package com.mapbox.common.location;

public interface PermissionStatusCallback {
  public void run(PermissionStatus status);
}
