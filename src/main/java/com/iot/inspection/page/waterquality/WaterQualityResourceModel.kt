/*
 * Carries a water quality point resource parsed by Gson and passable between Android components as
 * a Parcelable.
 */
package com.iot.inspection.page.waterquality

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WaterQualityResourceModel(@SerializedName("resourceID") val resourceID: String,
                                     @SerializedName("resourceName")val resourceName: String,
                                     @SerializedName("remark")val remark: String,
                                     @SerializedName("coords")val coords: String) :Parcelable{

    /**
     * The coords JSON string is parsed again on every access, and Gson throws if it is malformed.
     */
    val coordsModel: CoordinateModel
        get() = gson.fromJson(coords, CoordinateModel::class.java)
}
