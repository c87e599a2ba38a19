/*
 * LoadSir callback whose state shows the empty_error layout.
 */
package com.iot.inspection.widget

import com.iot.inspection.R
import com.kingja.loadsir.callback.Callback

class ErrorCallBack : Callback() {
    override fun onCreateView(): Int {
        return R.layout.empty_error
    }
}
