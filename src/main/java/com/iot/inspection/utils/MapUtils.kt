/*
 * Finds the geographic centre of a list of points. Each point becomes a unit vector on a sphere,
 * the vectors are averaged, and the mean is converted back to latitude and longitude in degrees.
 */
package com.iot.inspection.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {
    /**
     * 获取中心点的经纬度
     */
    fun getCenterPoint(list: List<LatLng>): LatLng = list.run {
            var x = 0.0
            var y = 0.0
            var z = 0.0
            forEach {
                var lat = it.latitude * Math.PI / 180
                var lng = it.longitude * Math.PI / 180
                x += cos(lat) * cos(lng)
                y += cos(lat) * sin(lng)
                z += sin(lat)
            }
            // An empty list divides by zero here, giving NaN coordinates. Example: points (0,0)
            // and (0,90) sum to x=1, y=1, z=0 and average to 0.5, 0.5, 0.
            x /= size;
            y /= size;
            z /= size;

            // For that example, atan2(0.5, 0.5) gives 45° of longitude and atan2(0, 0.707) gives
            // 0° of latitude.
            var centerLng = atan2(y,x)
            var centerLat = atan2(z, sqrt(x * x + y * y))

            return LatLng(centerLat * 180 / Math.PI, centerLng * 180/ Math.PI)


        }

}
