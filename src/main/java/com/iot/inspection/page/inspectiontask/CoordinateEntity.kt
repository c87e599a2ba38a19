/*
 * Lets different types expose their coordinates in one shape, as a list of Double lists.
 */
package com.iot.inspection.page.inspectiontask

interface CoordinateEntity {
    fun coordinate(): List<List<Double>>
}
