/*
 * Models a route as a list of vertices, each vertex a list of doubles, which Gson parses and
 * coordinate() returns unchanged. The parcel uses nested length prefixes: first the vertex count,
 * then for each vertex its own count followed by its values. createFromParcel rebuilds the nested
 * lists in the same order, so the two methods must change together.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

// 巡检路线的坐标信息
data class MapRouteCoordinateModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("coordinates")
    val coordinates: List<List<Double>>
): Parcelable, CoordinateEntity {
    override fun coordinate(): List<List<Double>> {
        return coordinates
    }

    override fun describeContents(): Int {
    return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // For example, [[1.0, 2.0], [3.0, 4.0]] writes 2, 2, 1.0, 2.0, 2, 3.0, 4.0.
        parcel.writeInt(coordinates.size)
        coordinates.forEach {
            parcel.writeInt(it.size)
            it.forEach {coor ->
                parcel.writeDouble(coor)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapRouteCoordinateModel> {
            override fun createFromParcel(parcel: Parcel): MapRouteCoordinateModel {
                val type = parcel.readString()!!
                val coordinates = arrayListOf<List<Double>>()
                var size = parcel.readInt()
                while (size != 0) {
                    // Each vertex's length is read before its values, so vertices of different
                    // lengths survive the round trip.
                    var num = parcel.readInt()
                    val vertex = arrayListOf<Double>()
                    while (num != 0) {
                        vertex.add(parcel.readDouble())
                        num--
                    }
                    coordinates.add(vertex)
                    size--
                }
                return MapRouteCoordinateModel(type, coordinates)
            }

            override fun newArray(size: Int): Array<MapRouteCoordinateModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
