package com.iot.inspection.page.main.devicestate

import com.iot.inspection.R
import com.iot.inspection.base.BaseFragment

class DeviceStateFragment : BaseFragment<DeviceStatePresenter>() {
    /**
     * Built when the fragment is constructed, with this fragment as its view.
     */
    override val presenter: DeviceStatePresenter = DeviceStatePresenter(this)
    override fun getLayoutRes(): Int {
        return R.layout.fragment_device_state
    }


}
