package com.iot.inspection.ext

/**
 * 消息事件总线
 *
 * 任务完成
 */
object TaskCompleteMessage
