/*
 * Holds one message with optional content, title and creation time, plus a numeric id.
 */
package com.iot.inspection.page.message

data class MsgModel(
        val content: String?,
        val title: String?,
        val createTime: String?,
        val id: Long
)
