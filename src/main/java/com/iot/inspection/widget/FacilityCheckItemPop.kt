/*
 * Popup showing facility check items in a vertical list; each showPop call loads the given list
 * into one shared adapter and then shows the popup.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.R
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel
import razerdp.basepopup.BasePopupWindow

class FacilityCheckItemPop(context: Context) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_facility_check_item)
    }

    /**
     * Lazy, so a single adapter lasts as long as the popup and later calls only swap its data.
     */
    private val itemAdapter by lazy {
        FacilityCheckItemAdapter()
    }

    fun showPop(list: List<FacilityCheckItemModel>) {
        getContentView().findViewById<RecyclerView>(R.id.rv_check_item).apply {
            // The layout manager and adapter are set again on every call, and setNewData replaces
            // the previous list.
            layoutManager = LinearLayoutManager(context)
            adapter = itemAdapter
            itemAdapter.setNewData(list)
        }
        showPopupWindow()
    }

}
