/*
 * Describes a patrol route or patrol point resource, possibly with nested child resources, as
 * received through Gson with every field optional. Geometry arrives as JSON strings, and
 * getCoordinate parses them on demand into the shared list-of-vertices shape using the two
 * coordinate models. The parcel writes a presence flag before each nullable number and before the
 * child list, and createFromParcel reads the fields back in the same order, recursing into the
 * children.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson

data class ResourceModel(
    @SerializedName("patrolRouteID")
    val patrolRouteID: Long? = null,
    @SerializedName("patrolPointID")
    val patrolPointID: Long? = null,
    @SerializedName("patrolRouteName")
    val patrolRouteName: String? = null,
    @SerializedName("patrolPointName")
    val patrolPointName: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("routeCoords")
    val routeCoords: String? = null,
    @SerializedName("pointCoords")
    val pointCoords: String? = null,
    @SerializedName("points")
    val points: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("resourceType")
    val resourceType: Int? = null,
    @SerializedName("child")
    val child: List<ResourceModel>? = null
): Parcelable {
    /**
     * True only when type is exactly "LineString"; a null type or any other value gives false.
     */
    fun isRoute(): Boolean {
        return type == "LineString"
    }

    // 优先使用路线坐标，其次是点坐标
    fun getCoordinate(): List<List<Double>> {
        // Each branch parses its string into the matching model and returns coordinate(); a point
        // string such as {"type":"Point","coordinates":[120.1,30.2]} gives [[120.1, 30.2]].
        if (!routeCoords.isNullOrEmpty()) {
            val coordinates = gson.fromJson(routeCoords, MapRouteCoordinateModel::class.java)
            return coordinates.coordinate()
        }
        if (!pointCoords.isNullOrEmpty()) {
            val coordinates = gson.fromJson(pointCoords, MapPointCoordinateModel::class.java)
            // If parsing yields null, this returns one empty vertex, [[]], rather than no
            // vertices.
            return coordinates?.coordinate() ?: listOf(listOf())
        }
        // When both strings are null or empty, the result is an empty list, unlike the [[]]
        // fallback above.
        return listOf()
    }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeLong cannot carry null, so a present value is written as 1 followed by the
            // value, and an absent one as a lone 0.
            if (patrolRouteID != null) {
                parcel.writeInt(1)
                parcel.writeLong(patrolRouteID)
            } else {
                parcel.writeInt(0)
            }
            if (patrolPointID != null) {
                parcel.writeInt(1)
                parcel.writeLong(patrolPointID)
            } else {
                parcel.writeInt(0)
            }
            // writeString accepts null itself, so the string fields need no presence flag.
            parcel.writeString(patrolRouteName)
            parcel.writeString(patrolPointName)
            parcel.writeString(remark)
            parcel.writeString(routeCoords)
            parcel.writeString(pointCoords)
            parcel.writeString(points)
            parcel.writeString(type)
            if (resourceType != null) {
                parcel.writeInt(1)
                parcel.writeInt(resourceType)
            } else {
                parcel.writeInt(0)
            }
            if(child != null) {
                parcel.writeInt(1)
                // Each child is written inline with its full layout, flags and its own children
                // included, before the next sibling.
                parcel.writeInt(child.size)
                child.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        /**
         * Naming the companion CREATOR makes it the static creator field that Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<ResourceModel> {
            override fun createFromParcel(parcel: Parcel): ResourceModel {
                // hasValue is reused for each presence flag, read just before the value it guards.
                var hasValue = parcel.readInt()
                val patrolRouteID = if (hasValue != 0) {
                    parcel.readLong()
                } else {
                    null
                }
                hasValue = parcel.readInt()
                val patrolPointID: Long? = if (hasValue != 0) {
                    parcel.readLong()
                } else {
                    null
                }
                val patrolRouteName = parcel.readString()
                val patrolPointName = parcel.readString()
                val remark = parcel.readString()
                val routeCoords = parcel.readString()
                val pointCoords = parcel.readString()
                val points = parcel.readString()
                val type = parcel.readString()
                hasValue = parcel.readInt()
                val resourceType: Int? = if (hasValue != 0) {
                    parcel.readInt()
                } else {
                    null
                }

                hasValue = parcel.readInt()
                var child: List<ResourceModel>? = null
                if (hasValue != 0) {
                    var size = parcel.readInt()
                    child = arrayListOf()
                    while (size != 0) {
                        // The recursive call consumes a whole child subtree, so the parcel
                        // position is correct for the next sibling.
                        child.add(ResourceModel.createFromParcel(parcel))
                        size--
                    }
                }

                // The arguments are positional and must follow the constructor's field order.
                return ResourceModel(patrolRouteID, patrolPointID, patrolRouteName, patrolPointName,
                remark, routeCoords, pointCoords, points, type, resourceType, child)
            }

            override fun newArray(size: Int): Array<ResourceModel?> {
                return arrayOfNulls(size)
            }
        }
}
