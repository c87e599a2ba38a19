/*
 * Holds one check item of a patrol point, filled by Gson from the JSON keys in the SerializedName
 * annotations and passed between Android components as a Parcelable.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PointCheckItemModel(@SerializedName("patrolPointID") val patrolPointID: Long,
                               @SerializedName("patrolCheckItemID") val patrolCheckItemID: Long,
                               @SerializedName("patrolCheckItemName") val patrolCheckItemName: String):Parcelable {

    /**
     * Reads the values in the order writeToParcel writes them (point ID, check item ID, name), so
     * a change to one side must be made to the other as well.
     */
    constructor(parcel: Parcel) : this(
    parcel.readLong(),
    parcel.readLong(),
    parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(patrolPointID)
        parcel.writeLong(patrolCheckItemID)
        parcel.writeString(patrolCheckItemName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the CREATOR name when it rebuilds instances, including
     * arrays, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PointCheckItemModel> {
        override fun createFromParcel(parcel: Parcel): PointCheckItemModel {
            return PointCheckItemModel(parcel)
        }

        override fun newArray(size: Int): Array<PointCheckItemModel?> {
            return arrayOfNulls(size)
        }
    }

}
