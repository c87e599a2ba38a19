package com.iot.inspection.ext

import java.util.Date

/**
 * 天气判断，是否亮灯
 */
fun Date.isWeatherLight() = hours in 8..20
