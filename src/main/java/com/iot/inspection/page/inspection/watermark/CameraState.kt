/*
 * Integer codes for the camera phase, used as cameraStateLiveData's values.
 */
package com.iot.inspection.page.inspection.watermark

object CameraState {
    const val NORMAL = 0
    const val RECORDING = 1
    const val COMPLETE = 2
}
