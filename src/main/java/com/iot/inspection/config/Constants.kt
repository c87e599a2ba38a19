/*
 * Holds the MQTT broker address, an offline name and a device topic as compile-time constants.
 */
package com.iot.inspection.config

/**
 * 常量
 */
object Constants {
    const val MQTT_URL = "tcp://broker.example"
    const val OFFLINE_NAME = "ZhuZhou"
    const val DEVICE_TOPIC = "device/sj/0100/0001/0001/0002"
}
