/*
 * Models a single map point that Gson builds from a "type"/"coordinates" object. It is exposed
 * through CoordinateEntity so that callers can handle points and routes the same way. The parcel
 * layout is the type string, then a count, then that many doubles, and createFromParcel must read
 * them in exactly that order.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MapPointCoordinateModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("coordinates")
    val coordinates: List<Double>
): Parcelable, CoordinateEntity {
    /**
     * Wraps the lone position in a list, so a point looks like a route with one vertex.
     */
    override fun coordinate(): List<List<Double>> {
        return listOf(coordinates)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // The count goes first so the reader knows how many doubles follow; for example, [120.1,
        // 30.2] writes 2 and then the two doubles.
        parcel.writeInt(coordinates.size)
        coordinates.forEach {
            parcel.writeDouble(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapPointCoordinateModel> {
            override fun createFromParcel(parcel: Parcel): MapPointCoordinateModel {
                // The type is non-null here because writeToParcel always writes a non-null string.
                val type = parcel.readString()!!
                val coordinates = arrayListOf<Double>()
                var size = parcel.readInt()
                // Counts down from the written size, reading one double per step.
                while (size != 0) {
                    coordinates.add(parcel.readDouble())
                    size--
                }
                return MapPointCoordinateModel(type, coordinates)
            }

            override fun newArray(size: Int): Array<MapPointCoordinateModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
