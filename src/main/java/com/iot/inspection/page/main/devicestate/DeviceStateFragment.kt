/*
 * Fragment that shows the fragment_device_state layout and gives BaseFragment one presenter,
 * created with this fragment as its view.
 */
package com.iot.inspection.page.main.devicestate

import com.iot.inspection.R
import com.iot.inspection.base.BaseFragment

class DeviceStateFragment : BaseFragment<DeviceStatePresenter>() {
    private val presenter: DeviceStatePresenter = DeviceStatePresenter(this)

    override fun getPresenter() = presenter
    override fun getLayoutRes(): Int {
        return R.layout.fragment_device_state
    }


}
