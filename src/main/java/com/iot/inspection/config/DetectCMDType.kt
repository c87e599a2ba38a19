/*
 * Tags String values that carry a detection command, limited to the three constants below; SOURCE
 * retention leaves nothing of it at runtime.
 */
package com.iot.inspection.config

/**
 * 检测指令类型
 */
@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class DetectCMDType {

    companion object {

        const val CONTENT = "content"
        const val START_ON = "start_on"
        const val START_OFF = "start_off"
    }
}
