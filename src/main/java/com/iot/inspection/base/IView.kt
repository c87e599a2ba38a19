package com.iot.inspection.base

/**
 * A screen a presenter talks to.
 */
interface IView {
    fun obtainContext(): BaseActivity
}
