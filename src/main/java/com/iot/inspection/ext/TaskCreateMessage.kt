package com.iot.inspection.ext

/**
 * 消息事件总线
 *
 * 任务创建
 */
object TaskCreateMessage
