/*
 * Gives callers typed helpers over the WaterQuality endpoints and creates the implementation
 * lazily from the shared retrofit. The list and detail calls pass through as they are. Start and
 * report build the string map the POST endpoints expect: start marks the ticket with processTag 1,
 * and report sends processTag 2 together with the readings.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.waterquality.WaterQualityResourceModel
import com.iot.inspection.page.waterquality.WaterQualityTaskModel

import io.reactivex.Observable

object WaterQualityApi {

    private val waterQualityApi: WaterQuality by lazy {
        retrofit.create(WaterQuality::class.java)
    }

    /**
     * 水质巡检工单列表
     */
    fun waterQualityList(state: Int): Observable<RetWrapper<List<WaterQualityTaskModel>>> {
        // state is sent as the processTag query value.
        return waterQualityApi.waterQualityList(state)
    }

    fun waterQualityResource(resourceID: String): Observable<RetWrapper<List<WaterQualityResourceModel>>> {
        return waterQualityApi.waterQualityResource(resourceID)
    }

    /**
     * 水质巡检工单开始
     */
    fun waterQualityStart(ticketNo: String): Observable<RetWrapper<Any>> {
        // processRemark is always sent as an empty string.
        return waterQualityApi.waterQualityTaskState(mapOf("processTag" to "1",
                "ticketNo" to ticketNo,
                "processRemark" to ""))
    }

    /**
     * 水质巡检工单提交
     */
    fun waterQualityReport(ticketNo: String, waterQuality: WaterQualityModel): Observable<RetWrapper<Any>> {
        // Each reading is turned into text with toString, because the body is typed Map<String,
        // String>. Fields map to upper-case keys, for example doVal becomes DOVAL and temp becomes
        // TEMP.
        return waterQualityApi.waterQualityReport(mapOf(
            "ticketNo" to ticketNo,
            "COND" to waterQuality.cond.toString(),
            "COD" to waterQuality.COD.toString(),
            "DOVAL" to waterQuality.doVal.toString(),
            "NH4" to waterQuality.NH4.toString(),
            "TEMP" to waterQuality.temp.toString(),
            "ZS" to waterQuality.ZS.toString(),
            "PH" to waterQuality.PH.toString(),
            "ORP" to waterQuality.ORP.toString(),
            "processTag" to "2",
            "processRemark" to ""
        ))
    }
}
