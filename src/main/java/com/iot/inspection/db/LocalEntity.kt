/*
 * A latitude and longitude point that is both a Room entity and a Parcelable, and each task keeps
 * a list of these points.
 */
package com.iot.inspection.db

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LocalEntity(var lat:Double,var lng:Double):Parcelable{
    @PrimaryKey(autoGenerate = true)
    var id:Long = 0

    /**
     * Only lat and lng pass through a parcel, in that order, so a point rebuilt from a parcel has
     * an id of 0.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalEntity> {
        override fun createFromParcel(parcel: Parcel): LocalEntity {
            return LocalEntity(parcel)
        }

        override fun newArray(size: Int): Array<LocalEntity?> {
            return arrayOfNulls(size)
        }
    }


}
