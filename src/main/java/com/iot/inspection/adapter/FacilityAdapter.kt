/*
 * Lists integer facility type codes, showing each code's description and registering the detail
 * button so the list's child-click listener receives its taps.
 */
package com.iot.inspection.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.R
import com.iot.inspection.config.FacilityType

class FacilityAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_facility) {


    override fun convert(helper: BaseViewHolder?, item: Int?) {
        helper?.setText(R.id.tv_facility_name, FacilityType.desc(item!!))
            ?.addOnClickListener(R.id.btn_detail)
    }
}
