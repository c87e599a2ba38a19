/*
 * Adapter that binds each facility check item to a row showing only its name.
 */
package com.iot.inspection.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.R
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel

class FacilityCheckItemAdapter : BaseQuickAdapter<FacilityCheckItemModel,BaseViewHolder>(R.layout.item_facility_item) {
    override fun convert(helper: BaseViewHolder?, item: FacilityCheckItemModel?) {
        helper?.apply {
            // A null item or a null name shows an empty string.
            setText(R.id.tv_item_name, item?.itemName ?: "")
        }
    }
}
