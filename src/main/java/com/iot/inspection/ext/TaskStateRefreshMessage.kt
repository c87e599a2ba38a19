/*
 * Immutable value pairing an integer state with a ticket number.
 */
package com.iot.inspection.ext

data class TaskStateRefreshMessage(
    val state: Int,
    val ticketNo: String
)
