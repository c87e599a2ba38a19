/*
 * Defines a source-retained annotation whose companion lists task states 0, 1 and 2 and turns a
 * state code into its label from the application's string resources.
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
annotation class TaskState {
    companion object {
        const val STATE_WAIT = 0
        const val STATE_WORKING = 1
        const val STATE_COMPLETE = 2

        /**
         * Codes outside 0 to 2, such as 3 or -1, fall to the else branch and return an empty
         * string instead of throwing.
         */
        fun toDesc(type: Int): String {
            return when (type) {
                STATE_WAIT -> App.app.getString(R.string.task_type_wait)
                STATE_WORKING -> App.app.getString(R.string.task_type_working)
                STATE_COMPLETE -> App.app.getString(R.string.task_type_complete)
                else -> ""
            }
        }
    }
}
