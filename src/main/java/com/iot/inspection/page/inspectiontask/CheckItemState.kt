/*
 * Defines a source-only annotation that marks an Int as a check item state, along with the three
 * allowed values and a lookup of their localized labels.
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
@Target(AnnotationTarget.VALUE_PARAMETER,AnnotationTarget.FIELD,AnnotationTarget.FUNCTION)
annotation class CheckItemState{
    companion object {
        const val STATE_NO_CHECK = 0//未检
        const val STATE_NORMAL = 1 //正常
        const val STATE_ERROR = 2//异常

        /**
         * Maps a state to its string resource through the application context. Any other value,
         * such as 3, returns an empty string.
         */
        fun toDesc(type: Int):String{
            return when(type){
                CheckItemState.STATE_NO_CHECK -> App.app.getString(R.string.check_item_state_no_check)
                CheckItemState.STATE_NORMAL -> App.app.getString(R.string.check_item_state_normal)
                CheckItemState.STATE_ERROR -> App.app.getString(R.string.check_item_state_error)
                else->""
            }
        }
    }
}
