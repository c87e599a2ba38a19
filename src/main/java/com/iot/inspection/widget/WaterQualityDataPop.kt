/*
 * Both properties write to the popup's views as soon as they are assigned, so a new model or state
 * repaints at once, while a null model leaves the earlier readings showing. The report click reads
 * reportCallBack only when tapped, so setReportCallBack can come before or after the content view
 * is built.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.iot.inspection.R
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.ext.viewGone
import razerdp.basepopup.BasePopupWindow

/**
 * des: 水质检测数据弹框, the eight readings with their units, the battery and the report button.
 * The report button shows only while the ticket is not yet submitted (taskState != 2).
 */
class WaterQualityDataPop(context: Context) : BasePopupWindow(context) {

    private var reportCallBack: (() -> Unit)? = null

    var waterQualityModel: WaterQualityModel? = null
        set(value) {
            field = value
            value?.run {
                // Each reading shows as its value with the unit appended; for example, a COD of
                // 12.5 shows as 12.5mg/L, and pH has no unit.
                item(R.id.item_ph).setSecondText("$PH")
                item(R.id.item_zs).setSecondText("${ZS}NTU")
                item(R.id.item_cod).setSecondText("${COD}mg/L")
                item(R.id.item_nh4).setSecondText("${NH4}mg/L")
                item(R.id.item_orp).setSecondText("${ORP}mV")
                item(R.id.item_cond).setSecondText("${cond}uS/cm")
                item(R.id.item_temp).setSecondText("${temp}℃")
                item(R.id.item_doVal).setSecondText("${doVal}mg/L")
            }
        }

    var taskState: Int = 0
        set(value) {
            field = value
            getContentView().findViewById<View>(R.id.tv_report).visibility = (value == 2).viewGone()
        }

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.pop_water_quality_data)
        view.findViewById<TextView>(R.id.tv_report).setOnClickListener {
            // Without a callback the tap does nothing.
            reportCallBack?.invoke()
        }
        return view
    }

    private fun item(id: Int) = getContentView().findViewById<ItemView>(id)

    fun setReportCallBack(call: () -> Unit) {
        reportCallBack = call
    }

    /** A missing battery level shows as "--". */
    fun setBattery(battery: Double?) {
        // For example, 87.5 shows as 87.5%.
        item(R.id.item_battery).setSecondText(if (battery == null) "--" else "$battery%")
    }
}
