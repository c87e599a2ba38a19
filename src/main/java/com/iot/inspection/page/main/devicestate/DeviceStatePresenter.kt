/*
 * Presenter tied to DeviceStateFragment that adds nothing beyond BasePresenter.
 */
package com.iot.inspection.page.main.devicestate

import com.iot.inspection.base.BasePresenter

class DeviceStatePresenter(deviceStateFragment: DeviceStateFragment) : BasePresenter<DeviceStateFragment>(deviceStateFragment) {
}
