/*
 * Defines a source-retained annotation whose companion holds integer resource-type codes and a
 * lookup that turns a code into a label from the application's string resources.
 */
package com.iot.inspection.page.inspectiontask

import com.iot.inspection.App
import com.iot.inspection.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION
)
annotation class ResourceType {
    companion object {
        const val TYPE_WATER_QUALITY = 1
        /**
         * Shares the value 1 with TYPE_WATER_QUALITY, so both names select the same toDesc branch.
         */
        const val TYPE_OVERFLOW_WELL = 1
        const val TYPE_DISCHARGE_PORT = 2

        /**
         * Codes 1 and 2 each give a string resource, and any other value gives an empty string.
         */
        fun toDesc(type: Int): String {
            return when (type) {
                TYPE_OVERFLOW_WELL -> App.app.getString(R.string.resource_type_water_quality)

                TYPE_DISCHARGE_PORT -> App.app.getString(R.string.resource_type_discharge_port)

                else -> ""
            }
        }
    }
}
