/*
 * Immutable content row of an inspection record: a title, its text and an id.
 */
package com.iot.inspection.page.inspectionrecord

data class InspectionContentItem(
    val contentTitle : String,
    val content:String,
    val id:Long
)
