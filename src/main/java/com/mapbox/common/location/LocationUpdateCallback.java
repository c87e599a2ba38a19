/*
 * Callback that receives either a list of locations or a LocationError, wrapped in one Expected.
 */
package com.mapbox.common.location;

import com.mapbox.bindgen.Expected;

import java.util.List;

public interface LocationUpdateCallback {
  public void run(Expected<List<Location>, LocationError> locations);
}
