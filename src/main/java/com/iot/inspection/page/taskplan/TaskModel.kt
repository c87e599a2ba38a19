/*
 * Holds one task plan's type, time, code, name, location, content and numeric id, all read-only.
 */
package com.iot.inspection.page.taskplan

class TaskModel(val taskType: Int,
                val planTime: String,
                val planCode: String,
                val planName: String,
                val planLocal: String,
                val planContent: String,
                val id: Long) {
}
