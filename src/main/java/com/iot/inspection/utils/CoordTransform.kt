/*
 * Converts between the two systems with one shared offset: offset() feeds the point's distance
 * from 105°E, 35°N into two fixed trigonometric polynomials and scales the results into degrees at
 * the point's latitude. WGS-84 to GCJ-02 adds that offset; the reverse subtracts the offset taken
 * at the given point. Each call returns a new array.
 */
package com.iot.inspection.utils

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS-84 (GPS) and GCJ-02 (the offset used by Chinese maps). Points are [lng, lat]; outside
 * China they are returned unchanged.
 */
object CoordTransform {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    fun transformWGS84ToGCJ02(lng: Double, lat: Double): DoubleArray {
        // outOfChina is a plain rectangle, 72.004–137.8347°E by 0.8293–55.8271°N; for example,
        // (2.35, 48.86) lies west of it and comes back as given.
        if (outOfChina(lng, lat)) return doubleArrayOf(lng, lat)
        val offset = offset(lng, lat)
        return doubleArrayOf(lng + offset[0], lat + offset[1])
    }

    fun transformGCJ02ToWGS84(lng: Double, lat: Double): DoubleArray {
        if (outOfChina(lng, lat)) return doubleArrayOf(lng, lat)
        val offset = offset(lng, lat)
        return doubleArrayOf(lng - offset[0], lat - offset[1])
    }

    private fun offset(lng: Double, lat: Double): DoubleArray {
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        // At the equator magic is 1, so the divisors reduce to A·(1 − EE) for latitude and to A
        // for longitude.
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLng = dLng * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(dLng, dLat)
    }

    private fun transformLat(x: Double, y: Double): Double {
        // x and y are the shifts from 105, 35; at (113.13, 27.83) they are 8.13 and −7.17, and
        // abs() keeps the root defined for points west of 105°E.
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    private fun outOfChina(lng: Double, lat: Double) = lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271
}
