package com.iot.inspection.config

/**
 * Title:水质检测设备下发指令
 */
object WaterQualityDeviceCmd {
    /**
     * 下发开始指令
     */
    const val START_DEVICE = """{"start":"on"}"""

    /**
     * 下发结束任务
     */
    const val END_DEVICE = """{"start":"off"}"""
}
