/*
 * Holds one patrol point as Gson builds it from JSON, using the names in the @SerializedName
 * annotations. getGcj02LatLng parses the coords string as JSON into a LatLngModel and turns it
 * into a map LatLng. writeToParcel and createFromParcel must handle the fields in the same order:
 * six scalar fields first, then the optional check item list. Each list item is written and read
 * by PointCheckItemModel, so that class's parcel layout becomes part of this one.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable

import com.amap.api.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson

/**
 * 电子巡更点
 * */
data class InspectionPointModel(
        @SerializedName("patrolPointID")
        val patrolPointID: Long,
        @SerializedName("patrolPointName")
        val patrolPointName: String,
        @SerializedName("remark")
        val remark : String,
        @SerializedName("coords")
        val coords: String,
        @SerializedName("staffName")
        val staffName: String,
        @SerializedName("checkItems")
        val checkItems: String?,
        @SerializedName("checkItemList")
        val checkItemList: List<PointCheckItemModel>?
) :Parcelable{
    /**
     * 获得 gcj02坐标 的点位置
     * */
    fun getGcj02LatLng()
            = gson
            .fromJson(coords,LatLngModel::class.java)
            .run {
                // coordinates are stored as [longitude, latitude]
                LatLng(coordinates[1],coordinates[0])
            }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(patrolPointID)
        parcel.writeString(patrolPointName)
        parcel.writeString(remark)
        parcel.writeString(coords)
        parcel.writeString(staffName)
        parcel.writeString(checkItems)
        // A leading int records whether the list is present: 1 is followed by the size and the
        // items, and 0 stands alone. A null list therefore comes back as null, not as an empty
        // list. For example, two items give 1, 2, item, item.
        if (checkItemList != null) {
            parcel.writeInt(1)
            parcel.writeInt(checkItemList.size)
            checkItemList.forEach {
                it.writeToParcel(parcel,0)
            }
        } else
            parcel.writeInt(0)
    }
    companion object CREATOR : Parcelable.Creator<InspectionPointModel> {
        override fun createFromParcel(parcel: Parcel): InspectionPointModel {
            val patrolPointID = parcel.readLong()
            val patrolPointName = parcel.readString()
            val remark = parcel.readString()
            val coords = parcel.readString()
            val staffName = parcel.readString()
            val checkItems = parcel.readString()
            val checkItemList = parcel.run {
                // This reads the presence flag that writeToParcel put after checkItems, so it must
                // come after the six earlier reads.
                if (parcel.readInt()!=0) {
                    var size = parcel.readInt()
                    ArrayList<PointCheckItemModel>(size).apply {
                        // Post-decrement loops exactly size times: with size 2 the test sees 2 and
                        // 1, then stops at 0.
                        while (size-- !=0)
                            add(PointCheckItemModel.createFromParcel(parcel))
                    }
                }else
                    null
            }
            return InspectionPointModel(patrolPointID,patrolPointName, remark,coords,staffName,checkItems,checkItemList)
        }

        override fun newArray(size: Int): Array<InspectionPointModel?> {
            return arrayOfNulls(size)
        }
    }
}
