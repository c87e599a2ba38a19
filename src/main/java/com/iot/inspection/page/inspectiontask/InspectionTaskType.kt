/*
 * Declares a source-retained annotation that limits Int task-type values to five constants, so
 * lint can flag any other value on annotated parameters, fields or functions. toDesc maps each
 * constant to a localized label, reading the string resource through App.app.
 */
package com.iot.inspection.page.inspectiontask

import androidx.annotation.IntDef
import com.iot.inspection.App
import com.iot.inspection.R

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

/**
 * 任务类型：1：巡检 2：保养 3：维修 4：作业 5：水质检测
 */
@IntDef(
    value = [InspectionTaskType.TYPE_INSPECTION,
        InspectionTaskType.TYPE_MAINTAIN,
        InspectionTaskType.TYPE_REPAIR,
        InspectionTaskType.TYPE_WORK,
        InspectionTaskType.TYPE_DETECT_WATER_QUALITY],
    flag = false
)
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class InspectionTaskType {
    companion object {
        const val TYPE_INSPECTION = 1
        const val TYPE_MAINTAIN = 2
        const val TYPE_REPAIR = 3
        const val TYPE_WORK = 4
        const val TYPE_DETECT_WATER_QUALITY = 5

        /**
         * Any value outside 1 to 5 falls to the else branch and yields an empty string instead of
         * throwing; for example, toDesc(6) returns "".
         */
        fun toDesc(@InspectionTaskType type: Int): String {
            when(type) {
                TYPE_INSPECTION -> return App.app.getString(R.string.type_inspection)
                TYPE_MAINTAIN -> return App.app.getString(R.string.type_maintain)
                TYPE_REPAIR -> return App.app.getString(R.string.type_repair)
                TYPE_WORK -> return App.app.getString(R.string.type_work)
                TYPE_DETECT_WATER_QUALITY -> return App.app.getString(R.string.type_detect_water_quality)
                else -> return ""
            }
        }
    }
}
