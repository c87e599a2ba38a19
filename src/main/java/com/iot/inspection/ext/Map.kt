/*
 * Map helpers that build preset polyline styles for AMap and Mapbox from app color resources, and
 * turn Location, LocalEntity and AMapLocation values into AMap LatLng points. The polyline
 * builders only return options and never read their receiver map, so callers must still add the
 * result to a map themselves.
 */
package com.iot.inspection.ext

import android.location.Location
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.db.LocalEntity
import com.mapbox.mapboxsdk.maps.MapboxMap

fun AMap.createAppPolyline(): PolylineOptions {
    val polyline = PolylineOptions()
    polyline.width(15f)
    polyline.zIndex(0f)
    polyline.geodesic(false)
    // Reads the three colors through the application context in App.app, so App.app must be set
    // before this runs.
    polyline.colorValues(
        listOf(
            ContextCompat.getColor(App.app, R.color.map_line_color_2),
            ContextCompat.getColor(App.app, R.color.map_line_color_3),
            ContextCompat.getColor(App.app, R.color.map_line_color_4),
        )
    )
    return polyline
}

fun MapboxMap.createAppPolyline(): com.mapbox.mapboxsdk.annotations.PolylineOptions {
    val polyline = com.mapbox.mapboxsdk.annotations.PolylineOptions()
    polyline.width(5f)
    polyline.color(ContextCompat.getColor(App.app, R.color.map_line_color_2))
    polyline.alpha(0.5f)
    return polyline
}

/**
 * Copies only latitude and longitude; altitude, accuracy and time are dropped.
 */
fun Location.toLocalEntity() = LocalEntity(latitude, longitude)

/**
 * Builds the AMap LatLng type, not the Mapbox one, so the result suits AMap overlays.
 */
val LocalEntity.toLatLng get() = LatLng(this.lat, this.lng)

fun AMapLocation.getToLatLng() = LatLng(this.latitude, this.longitude)
