/*
 * Holds a type string and a coordinate list parsed from JSON. InspectionPointModel reads index 0
 * as longitude and index 1 as latitude. In a parcel it is stored as the type, then the count, then
 * each double in list order.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 经纬度
 * */
data class LatLngModel(
        @SerializedName("type")
        val type: String,
        @SerializedName("coordinates")
        val coordinates : List<Double>
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        coordinates.let {
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeDouble(it)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<LatLngModel> {
        override fun createFromParcel(parcel: Parcel): LatLngModel {
            val type = parcel.readString()
            // The count written by writeToParcel sets how many doubles follow. For example, [lng,
            // lat] is stored as 2 followed by two doubles.
            var size = parcel.readInt()
            val coordinates = ArrayList<Double>(size).apply {
                while (size-- != 0) {
                    add(parcel.readDouble())
                }
            }
            return LatLngModel(type,coordinates)
        }

        override fun newArray(size: Int): Array<LatLngModel?> {
            return arrayOfNulls(size)
        }
    }
}
