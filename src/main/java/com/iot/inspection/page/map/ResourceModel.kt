/*
 * Base of the map resource types: each subclass supplies its name, and the shared coords JSON is
 * turned into AMap or Mapbox positions. Because the class is sealed, the when expressions can map
 * every subclass to an icon and a category key without an else branch.
 */
package com.iot.inspection.page.map

import com.amap.api.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.iot.inspection.R
import com.iot.inspection.ext.gson

sealed class ResourceModel {
    @SerializedName("coords")
    var coords: String = ""

    @SerializedName("remark")
    var remark: String = ""

    /**
     * coords is parsed again on every access; index 1 becomes latitude and index 0 longitude, so
     * coordinates [120.1, 30.2] give LatLng(30.2, 120.1).
     */
    val gcj02LatLng: LatLng
        get() {
            val latLngModel = gson.fromJson(coords, LatLngModel::class.java)
            return LatLng(latLngModel.coordinates[1], latLngModel.coordinates[0])
        }

    /**
     * Uses the same parse and axis order as gcj02LatLng, but builds the Mapbox LatLng type.
     */
    val gcj02BoxLatLng: com.mapbox.mapboxsdk.geometry.LatLng
        get() {
            val latLngModel = gson.fromJson(coords, LatLngModel::class.java)
            return com.mapbox.mapboxsdk.geometry.LatLng(
                latLngModel.coordinates[1],
                latLngModel.coordinates[0]
            )
        }

    abstract val resourceName: String

    val resourceDrawableRes: Int
        get() = when (this) {
            is OverflowWellResourceModel -> R.drawable.resource_overflow_well
            is CameraResourceModel -> R.drawable.resource_camera
            is WaterQualityPointResourceModel -> R.drawable.resource_water_quality
            is OutletResourceModel -> R.drawable.resource_outlet
        }

    /**
     * These strings match the map keys built in ResourceMapPresenter.loadResource.
     */
    val resourceDrawableName: String
        get() = when (this) {
            is OverflowWellResourceModel -> "overflowWell"
            is CameraResourceModel -> "camera"
            is WaterQualityPointResourceModel -> "waterQuality"
            is OutletResourceModel -> "outlet"
        }

    override fun toString(): String {
        return resourceName
    }
}
