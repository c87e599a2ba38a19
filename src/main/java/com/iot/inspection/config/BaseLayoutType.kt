/*
 * Tags Int values that hold a parent-layout type code; SOURCE retention means it only documents
 * intent and is absent at runtime.
 */
package com.iot.inspection.config

/**
 * 布局父控件类型
 */
@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class BaseLayoutType {

    companion object {

        const val TYPE_LINEAR = 1
        const val TYPE_FRAME = 2
    }
}
