/*
 * Holds one schedule entry: name, content, id and start time, with an optional end time.
 */
package com.iot.inspection.page.inspectionrecord

data class InspectionScheduleModel(
    val startTime: String,
    val endTime: String?,
    val name: String,
    val content: String,
    val id: Long
)
