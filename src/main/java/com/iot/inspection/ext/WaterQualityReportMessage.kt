package com.iot.inspection.ext

/**
 * 消息事件总线
 *
 * 水质报告
 */
object WaterQualityReportMessage
